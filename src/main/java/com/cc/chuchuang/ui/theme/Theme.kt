/*
 * Defines a fixed color palette and builds a light and a dark Material 3 color scheme from it.
 * ChuChuangTheme picks one of the two and passes it, with the caller's content, to MaterialTheme.
 * Roles not set in either scheme keep the library's default values.
 */
package com.cc.chuchuang.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 主色（黑 —— 用于按钮背景 / 选中态 / 前景文字）
val XBlack = Color(0xFF000000)

// 中性灰（正文 / 图标）
val XGray = Color(0xFF536471)

// 浅灰
val XLightGray = Color(0xFFEFF3F4)

// 描边 / 分割线
val XBorder = Color(0xFFEFF3F4)

// 纯白（页面底 / 卡片表面）
val XWhite = Color(0xFFFFFFFF)

// 强调蓝
val XAccent = Color(0xFF1D9BF0)

// 错误色（红）
val XRed = Color(0xFFF4212E)

// 深色主题
val XDarkBg = Color(0xFF000000)
val XDarkSurface = Color(0xFF16181C)
val XDarkBorder = Color(0xFF2F3336)
val XDarkText = Color(0xFF8B98A5)

/**
 * Filled primary elements are black with white text. surfaceVariant and outline share one value,
 * because XLightGray and XBorder are the same color.
 */
private val LightColors = lightColorScheme(
    primary = XBlack,                 // 主按钮 / 选中态：黑
    onPrimary = XWhite,               // 主按钮文字：白
    secondary = XGray,
    error = XRed,
    background = XWhite,              // 页面底：白
    onBackground = XBlack,
    surface = XWhite,                 // 卡片：白
    onSurface = XBlack,
    surfaceVariant = XLightGray,
    onSurfaceVariant = XGray,
    outline = XBorder                 // 描边
)

/**
 * Inverts the light primary pair, so buttons are white with black text. background and surface
 * both use XDarkBg, so cards stand out only through surfaceVariant or outline.
 */
private val DarkColors = darkColorScheme(
    primary = XWhite,                 // 主按钮：白
    onPrimary = XBlack,               // 主按钮文字：黑
    secondary = XDarkText,
    error = XRed,
    background = XDarkBg,
    onBackground = XWhite,
    surface = XDarkBg,
    onSurface = XWhite,
    surfaceVariant = XDarkSurface,
    onSurfaceVariant = XDarkText,
    outline = XDarkBorder
)

/**
 * darkTheme follows the system setting unless the caller passes a value. Passing true or false
 * forces that scheme whatever the device uses.
 */
@Composable
fun ChuChuangTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
