/*
 * Adds a single lazy-list item containing a profile edit form whose text fields read from and
 * write back to caller-owned MutableState holders. Each field shows its state's current value, and
 * its change callback assigns the new text, so the caller reads edits from those same states.
 * Nothing here parses or validates the input.
 */
package com.cc.chuchuang.ui.seeker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cc.chuchuang.ui.auth.CCField

/**
 * As a LazyListScope extension, this must be called inside a lazy list's content builder, where it
 * contributes exactly one item.
 */
fun LazyListScope.profileEditFormItem(
    expectedPosition: MutableState<String>,
    salaryMin: MutableState<String>,
    salaryMax: MutableState<String>,
    skillsInput: MutableState<String>,
    certInput: MutableState<String>,
    selfIntro: MutableState<String>
) = item {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp)
    ) {
        Text("求职要求", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        CCField(expectedPosition.value, { expectedPosition.value = it }, "期望职位")
        Spacer(Modifier.height(8.dp))
        // Both fields use weight(1f), so they split the row's width equally after the 10dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // The salary values stay Strings. Nothing here rejects non-numeric text or a minimum
            // above the maximum.
            CCField(salaryMin.value, { salaryMin.value = it }, "期望薪资下限", keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
            CCField(salaryMax.value, { salaryMax.value = it }, "期望薪资上限", keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        // The comma-separated text is kept as one raw string. Splitting is left to whoever reads
        // skillsInput.
        CCField(skillsInput.value, { skillsInput.value = it }, "技能/资质（逗号分隔）")
        Spacer(Modifier.height(8.dp))
        CCField(certInput.value, { certInput.value = it }, "证书（逗号分隔）")
        Spacer(Modifier.height(8.dp))
        CCField(selfIntro.value, { selfIntro.value = it }, "自我介绍")
    }
}
