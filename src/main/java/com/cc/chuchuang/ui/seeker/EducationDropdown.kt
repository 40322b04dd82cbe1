/*
 * Renders an education picker in an exposed dropdown box, showing the caller-owned choice in a
 * field and listing each EDUCATION_OPTIONS entry in a menu.
 */
package com.cc.chuchuang.ui.seeker

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.cc.chuchuang.ui.auth.CCField
import com.cc.chuchuang.util.EDUCATION_OPTIONS

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.EducationDropdown(
    education: MutableState<String>,
    eduExpanded: MutableState<Boolean>,
) {
    // The no-op onValueChange means typing never changes the value, and menuAnchor positions the
    // menu under this field.
    CCField(
        value = education.value,
        onValueChange = {},
        label = "学历",
        modifier = Modifier.fillMaxWidth().menuAnchor(),
    )
    // Dismissing closes the menu without touching the current selection.
    ExposedDropdownMenu(expanded = eduExpanded.value, onDismissRequest = { eduExpanded.value = false }) {
        // Picking an option stores its text and then closes the menu.
        EDUCATION_OPTIONS.forEach { opt ->
            DropdownMenuItem(
                text = { Text(opt) },
                onClick = {
                    education.value = opt
                    eduExpanded.value = false
                },
            )
        }
    }
}
