/*
 * Draws a full-width, centered, semibold label in the theme's error color with fixed vertical
 * padding, and adds no click handling, so any action on it comes from whatever wraps it.
 */
package com.cc.chuchuang.ui.me

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LogoutLabel() {
    // Callers cannot pass a modifier, so the width and padding set here always apply.
    Text(
        text = "\u9000\u51fa\u767b\u5f55",
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        color = MaterialTheme.colorScheme.error,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center
    )
}
