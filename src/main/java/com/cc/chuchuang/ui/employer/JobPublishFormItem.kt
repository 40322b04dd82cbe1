/*
 * Builds the job-posting form as a lazy-list item whose fields each read and write a MutableState
 * owned by the caller, so the typed values outlive recomposition of the item. On click, the
 * publish button hands every one of those states, plus scope and onBack, to jobPublish. The
 * education field ignores typing; a transparent cover sets eduExpanded so its dropdown shows.
 * saving drives the button's loading look and is also passed to jobPublish, while error is shown
 * just above the button.
 */
package com.cc.chuchuang.ui.employer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.cc.chuchuang.ui.auth.CCField
import com.cc.chuchuang.ui.auth.ErrorText
import com.cc.chuchuang.ui.components.XButton

import kotlinx.coroutines.CoroutineScope

/**
 * Returns a composable lambda instead of drawing directly, so a caller can pass it to a LazyColumn
 * item; nothing is composed until it runs inside a LazyItemScope. scope plays no part in layout
 * and is only forwarded to jobPublish.
 */
@Composable
internal fun JobPublishFormItem(
    scope: CoroutineScope,
    onBack:      () -> Unit,
    title:       MutableState<String>,
    minSalary:   MutableState<String>,
    maxSalary:   MutableState<String>,
    city:        MutableState<String>,
    headcount:   MutableState<String>,
    education:   MutableState<String>,
    eduExpanded: MutableState<Boolean>,
    skills:      MutableState<String>,
    description: MutableState<String>,
    error:       MutableState<String>,
    saving:      MutableState<Boolean>,
): @Composable (LazyItemScope.() -> Unit) {
    // Each change handler writes the new text straight into the caller's state, so no separate
    // copy of the values is kept here.
    return {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            CCField(title.value, { title.value = it }, "职位名称 *")
            Spacer(Modifier.height(8.dp))
            // weight(1f) on both fields splits the row's width equally once the 10.dp gap is taken
            // out.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                CCField(minSalary.value, { minSalary.value = it },
                    "月薪下限", Modifier.weight(1f), keyboardType = KeyboardType.Number)
                CCField(maxSalary.value, { maxSalary.value = it },
                    "月薪上限", Modifier.weight(1f), keyboardType = KeyboardType.Number)
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                CCField(city.value, { city.value = it }, "工作地点",
                    Modifier.weight(1f))
                CCField(headcount.value, { headcount.value = it },
                    "招工人数", Modifier.weight(1f), keyboardType = KeyboardType.Number)
            }
            Spacer(Modifier.height(8.dp))
            Box(contentAlignment = Alignment.TopStart) {
                // Typing is ignored; the value is picked from the dropdown opened by a click
                CCField(education.value, { }, "学历要求",
                    Modifier.fillMaxWidth())
                // The text field takes taps itself, so a clear cover on top of it opens the menu.
                Box(Modifier.matchParentSize().clickable { eduExpanded.value = true })
                // The menu opens only when eduExpanded is true: the cover sets it true and
                // dismissing sets it false. The menu content also receives both education and
                // eduExpanded.
                DropdownMenu(expanded = eduExpanded.value,
                    onDismissRequest = { eduExpanded.value = false },
                    content = JobPublishEducationMenu(education, eduExpanded))
            }
            Spacer(Modifier.height(8.dp))
            CCField(skills.value, { skills.value = it }, "技能要求（逗号分隔）")
            Spacer(Modifier.height(8.dp))
            // OutlinedTextField is used here instead of CCField so the description gets a fixed
            // 140.dp height and its own border colours from the theme.
            OutlinedTextField(value = description.value,
                onValueChange = { description.value = it },
                label = descriptionLabel,
                modifier = Modifier.fillMaxWidth().height(140.dp),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                ))
            Spacer(Modifier.height(12.dp))
            // error.value is read on every recomposition, so any message written into error shows
            // up here.
            ErrorText(error.value)
            // The states go to jobPublish by position, in an order unlike this function's
            // parameter list, so changing either signature needs care.
            XButton("发布并自动匹配候选人",
                onClick = { jobPublish(scope, title, error, description, saving, onBack, city, minSalary,
                    maxSalary, education, skills, headcount) }, loading = saving.value)
            Spacer(Modifier.height(16.dp))
        }
    }
}
