/*
 * Shared, stateless Compose building blocks for screens: pill-shaped buttons, tag chips,
 * label/value rows, a title bar, a divider, an empty-state message, a letter avatar and a small
 * icon set. Each one takes its text and callbacks as parameters and colours itself from
 * MaterialTheme or the theme's X colour constants, so it follows the active theme. Caller
 * modifiers come first in each chain, and the component's own size and padding are added after
 * them. TagChipRow builds its rows out of TagChip, and XIcon draws the XIcons vectors, tinted with
 * the ambient content colour unless a tint is given.
 */
package com.cc.chuchuang.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray
import com.cc.chuchuang.ui.theme.XLightGray
import com.cc.chuchuang.ui.theme.XWhite

// 通用 UI 组件，只使用本地依赖（无网络图片库）。

@Composable
fun XButton(
    text: String, onClick: () -> Unit, modifier: Modifier = Modifier,
    enabled: Boolean = true, containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary, loading: Boolean = false,
) = Surface(
    onClick = { if (enabled && !loading) onClick() }, modifier = modifier
        .fillMaxWidth()
        .height(48.dp), shape = RoundedCornerShape(24.dp),
    color = if (enabled) containerColor else MaterialTheme.colorScheme.surfaceVariant,
    contentColor = if (enabled) contentColor else MaterialTheme.colorScheme.onSurfaceVariant
) {
  // The Surface's click lambda drops taps while the button is disabled or loading. The fixed 48dp
  // height keeps the button the same size when the label is swapped for the spinner.
  Box(contentAlignment = Alignment.Center) {
    // The spinner uses the contentColor parameter directly rather than the Surface's disabled
    // content colour.
    if (loading) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = contentColor, strokeWidth = 2.dp)
    else Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
  }
}

/**
 * When disabled, this button keeps its transparent fill, primary border and primary text, and only
 * its clicks are dropped.
 */
@Composable
fun XOutlinedButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    Surface(
        onClick = { if (enabled) onClick() },
        modifier = modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp),
        color = Color.Transparent, border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) { Box(contentAlignment = Alignment.Center) { Text(text, color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) } }

/** 标签小块. */
@Composable
fun TagChip(text: String, modifier: Modifier = Modifier) = Surface(
    modifier = modifier,
    shape = RoundedCornerShape(6.dp),
    color = MaterialTheme.colorScheme.surfaceVariant
) {
  // The padding sits inside the Surface, so the rounded background reaches 10dp past the text on
  // each side and 5dp above and below it.
  Text(
      modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp), text = text,
      color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, fontWeight = FontWeight.Medium
  )
}

/** 将 tags 用 chunked(5) 拆成多行，每行最多 5 个 chip. */
@Composable
fun TagChipRow(tags: List<String>, modifier: Modifier = Modifier, maxCount: Int = Int.MAX_VALUE) = Column(
    modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start
) {
  // take runs before chunked, so maxCount caps the total before rows are formed. For example, 12
  // tags with maxCount 8 give one row of 5 and one of 3. An empty list gives an empty Column, and
  // a negative maxCount makes take throw IllegalArgumentException.
  tags.take(maxCount).chunked(5).forEach { list ->
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
      // The chips get no modifiers of their own, so the 6dp gaps come only from the Row's
      // arrangement.
      list.forEach { TagChip(it) }
    }
  }
}

/** 详情页信息行，label 占 88dp. */
@Composable
fun InfoRow(label: String, value: String, modifier: Modifier = Modifier) = Row(
    modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
) {
  // The fixed 88dp label width lines up the values of stacked InfoRows in one column, and long
  // labels wrap within that width.
  Text(
      modifier = Modifier.width(88.dp), text = label,
      color = MaterialTheme.colorScheme.secondary, fontSize = 14.sp
  )
  // Only an empty string becomes the dash. A value made only of spaces is not empty, so it is
  // shown as it is.
  Text(text = value.ifEmpty { "—" }, fontSize = 14.sp, fontWeight = FontWeight.Medium)
}

/** 顶部 hero bar，左大标题 + 可选右侧按钮. */
@Composable
fun XTopBar(title: String, modifier: Modifier = Modifier, navigation: (@Composable () -> Unit)? = null) = Row(
    modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
  // weight(1f) gives the title all the width left over, which pushes the navigation content to the
  // right end.
  Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
  // With no navigation slot, the row holds just the title.
  navigation?.invoke()
}

/** 1dp 高的分隔线，使用 colorScheme.outline. */
@Composable
fun XDivider(modifier: Modifier = Modifier) =
    Box(modifier = modifier
        .fillMaxWidth()
        .height(1.dp)
        .background(MaterialTheme.colorScheme.outline))

/** 空状态提示，居中显示的二级色文字. */
@Composable
fun EmptyState(text: String, modifier: Modifier = Modifier) = Column(
    modifier = modifier
        .fillMaxWidth()
        .padding(32.dp), verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
) {
  Text(text, color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp, textAlign = TextAlign.Center)
}

/**
 * 头像：纯色圆 + text 首字的灰色字母，text 为空时显示 "?"；
 * showBadge 时在右下角加一个强调色小圆点。
 */
@Composable
fun Avatar(text: String, modifier: Modifier = Modifier, size: Int = 48, showBadge: Boolean = false) = Box(
    modifier = modifier
        .size(size.dp)
        .background(XLightGray, CircleShape), contentAlignment = Alignment.Center
) {
  // The first character is taken, so "Lin" shows "L" and an empty text shows "?".
  val initial = text.take(1).ifEmpty { "?" }
  // The letter scales with the avatar: the default size of 48 gives 48 / 2.4 = 20sp.
  Text(
      text = initial, color = XGray, fontSize = (size / 2.4f).sp,
      fontWeight = FontWeight.Bold
  )
  // The badge is drawn after the letter, so it sits on top. It stays 14dp at every avatar size,
  // and its 2dp white ring sets it apart from the grey circle.
  if (showBadge) Box(
      modifier = Modifier
          .align(Alignment.BottomEnd)
          .size(14.dp)
          .background(XAccent, CircleShape)
          .border(2.dp, XWhite, CircleShape)
  )
}

/**
 * A 22dp radius on a 44dp height gives fully rounded ends. When disabled, only the fill changes to
 * light grey, and the text stays white.
 */
@Composable
fun XAccentButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    Surface(
        onClick = { if (enabled) onClick() },
        modifier = modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(22.dp),
        color = if (enabled) XAccent else XLightGray, contentColor = Color.White
    ) { Box(contentAlignment = Alignment.Center) { Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) } }

/** The app's named icons, drawn from Material icons. */
object XIcons {
    /**
     * The AutoMirrored icons (Back and Send) flip in right-to-left layouts, while Call, Video and
     * Target do not.
     */
    val Back = Icons.AutoMirrored.Filled.ArrowBack
    val Call = Icons.Filled.Call
    val Video = Icons.Filled.Videocam
    val Target = Icons.Filled.TrackChanges
    val Send = Icons.AutoMirrored.Filled.Send
}

/** An icon from XIcons; the tint defaults to the surrounding content colour. */
@Composable
fun XIcon(icon: ImageVector, contentDescription: String?, modifier: Modifier = Modifier,
          tint: Color = LocalContentColor.current) = Icon(icon, contentDescription, modifier, tint)
