/*
 * Draws the save section at the end of a job seeker's profile edit list: an error line, a save
 * button and spacing. The class keeps no state of its own. It holds the caller's state holders for
 * every profile field, the work history list, the error message and the saving flag. Invoking an
 * instance inside a lazy list item draws the section, and a click passes the scope, the back
 * callback and all of the holders to saveProfile. The error text and the button's loading state
 * read errorState and savingState during composition, so any write to either one redraws them.
 */
package com.cc.chuchuang.ui.seeker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cc.chuchuang.data.WorkHistoryItem
import com.cc.chuchuang.ui.auth.ErrorText
import com.cc.chuchuang.ui.components.XButton

import kotlinx.coroutines.CoroutineScope

/* ========== 保存按钮 ========== */

class ProfileEditSaveItem(
    private val scope: CoroutineScope,
    private val onBack: () -> Unit,
    private val errorState: MutableState<String>,
    private val savingState: MutableState<Boolean>,
    private val workHistory: SnapshotStateList<WorkHistoryItem>,
    private val nameState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val educationState: MutableState<String>,
    private val expectedPositionState: MutableState<String>,
    private val genderState: MutableState<String>,
    private val birthYearState: MutableState<String>,
    private val schoolState: MutableState<String>,
    private val majorState: MutableState<String>,
    private val workYearsState: MutableState<String>,
    private val skillsInputState: MutableState<String>,
    private val certInputState: MutableState<String>,
    private val videoUrlState: MutableState<String>,
    private val salaryMinState: MutableState<String>,
    private val salaryMaxState: MutableState<String>,
    private val unemployedMonthsState: MutableState<String>,
    private val selfIntroState: MutableState<String>
) {
    /**
     * Call this from a lazy list item. It draws a padded column that holds the error text, the
     * button and the trailing space, and the itemScope argument is never read.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A new message written to errorState, for example by saveProfile, recomposes
                    // this text.
                    ErrorText(errorState.value)
                    Spacer(Modifier.height(8.dp))

                    // The loading flag follows savingState. What loading does to clicks and to the
                    // button's look is up to XButton.
                    XButton(
                        text = "保存档案",
                        loading = savingState.value,
                        onClick = remember(scope, onBack) {
                            {
                                // The click lambda is remembered and is rebuilt only when scope or
                                // onBack change. It passes the MutableState holders and not their
                                // current values, so saveProfile reads every field as it stands at
                                // click time and can write the error and saving flags back through
                                // setError and setSaving.
                                saveProfile(
                                    scope = scope,
                                    name = nameState,
                        city = cityState,
                                    education = educationState,
                        expectedPosition = expectedPositionState,
                        onBack = onBack,
                                    setError = errorState,
                        setSaving = savingState,
                        workHistory = workHistory,
                                    gender = genderState,
                                    birthYear = birthYearState,
                                    school = schoolState,
                                    major = majorState,
                                    workYears = workYearsState,
                                    skillsInput = skillsInputState,
                                    certInput = certInputState,
                                    videoUrl = videoUrlState,
                                    salaryMin = salaryMinState,
                                    salaryMax = salaryMaxState,
                                    unemployedMonths = unemployedMonthsState,
                                    selfIntro = selfIntroState
                                )
                            }
                        }
                    )

                    // This space keeps the button from sitting against the bottom edge of the
                    // list.
                    Spacer(Modifier.height(20.dp))
                }
    }
}
