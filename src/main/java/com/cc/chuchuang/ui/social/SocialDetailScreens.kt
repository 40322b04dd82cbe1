package com.cc.chuchuang.ui.social

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray

/**
 * Stateless field: the caller holds the text, so onChange must write the new value back or typing
 * never appears. Width always fills the parent, whatever the caller's modifier says.
 */
@Composable
fun SocialField(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    single: Boolean = false,
    minLines: Int = 1,
) {
    // Both backgrounds are transparent and the underline stays hidden until focus, so only the
    // focused field shows the accent line.
    TextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = TextStyle(fontSize = 16.sp),
        placeholder = { Text(hint, color = XGray, fontSize = 15.sp) },
        singleLine = single,
        minLines = minLines,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = XAccent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}
