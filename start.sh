#!/usr/bin/env bash
# Starts the stub server on 127.0.0.1:${PORT:-8787} and launches MainActivity under Robolectric
# against it: prints the texts on screen and saves target/screenshots/launch.png.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8787}
[ -d stubs/server/node_modules ] || (cd stubs/server && npm ci)
(cd stubs/server && PORT=$PORT exec node server.js) &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=AppLaunchTest -Drun.args="-Dchuchuang.api=http://127.0.0.1:$PORT/ -Dchuchuang.socket=http://127.0.0.1:$PORT"
