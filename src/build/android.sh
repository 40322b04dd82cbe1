#!/bin/sh
# Build step for Android libraries under Maven (called from pom.xml, phase generate-sources / generate-test-sources).
#   android.sh main|test <basedir> <target-dir>
# 1. unzips every AAR that maven-dependency-plugin copied to target/aars/<mode>/ and puts its
#    classes.jar (+ libs/*.jar) onto the class path (target/classes or target/test-classes);
# 2. (main) packages res/ of the app and of the AARs with Debian's aapt into target/resources.ap_
#    (read by Robolectric via test_config.properties) and generates the libraries' R classes
#    (an AAR's classes.jar has none).  Needs: apt-get install aapt android-framework-res unzip
set -eu
mode=$1; base=$2; out=$3
classes=$out/classes; [ "$mode" = main ] || classes=$out/test-classes
mkdir -p "$classes"; cd "$out/aars/$mode"
for a in *.aar; do
  d=${a%.aar}
  [ -d "$d" ] && continue
  unzip -qo "$a" -d "$d"
  # aapt 1 (Debian, Android 10) lacks <id/> shorthand and API 31+ framework attrs (android:lStar)
  find "$d" -path '*/res/values*/*.xml' -exec sed -i -e 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' -e '/<attr name="android:lStar"/d' {} +
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes"; done
done
[ "$mode" = main ] || exit 0

fw=/usr/share/android-framework-res/framework-res.apk
S=""; P=""
for d in */; do
  [ -d "${d}res" ] && S="$S -S $PWD/${d}res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && P="$P:$p"
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $S -I $fw \
  -F "$out/resources.ap_" -J "$out/generated-sources/r" --extra-packages "${P#:}"
# the app's own R is committed in src/main/java with the ids pinned by res/values/public.xml
rm -f "$out/generated-sources/r/com/cc/chuchuang/R.java"
