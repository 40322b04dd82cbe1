/*
 * Builds two parts of a profile-edit list: a private composable for the basic-information form,
 * and a class whose invoke renders the video self-introduction section. Neither part keeps its own
 * data. Every value lives in MutableState holders or launchers that the caller creates and passes
 * in, so these composables only read and write them. The location button sets locating to true
 * before it asks for the fine-location permission, and nothing here sets it back to false. The
 * video section chooses its layout by whether videoUrl holds a path, and both layouts start
 * recording through the same startRecord call.
 */
package com.cc.chuchuang.ui.seeker

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cc.chuchuang.ui.auth.CCField

/**
 * Declared on LazyItemScope so it can be placed inside a lazy list item. Each field writes its
 * text straight into its holder on every change, with no trimming or checks. Birth year, work
 * years and unemployed months can therefore hold any text, because KeyboardType.Number only
 * changes which soft keyboard appears.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LazyItemScope.ProfileEditItemContent(
    name: MutableState<String>,
    gender: MutableState<String>,
    birthYear: MutableState<String>,
    locLauncher: ManagedActivityResultLauncher<String, Boolean>,
    cityExpanded: MutableState<Boolean>,
    city: MutableState<String>,
    locating: MutableState<Boolean>,
    eduExpanded: MutableState<Boolean>,
    education: MutableState<String>,
    school: MutableState<String>,
    major: MutableState<String>,
    workYears: MutableState<String>,
    unemployedMonths: MutableState<String>
) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
        Text("基本信息", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        CCField(name.value, onValueChange = { name.value = it }, label = "姓名")
        Spacer(Modifier.height(8.dp))
        // Spaced 10dp apart, the birth-year field takes weight 1f, so it fills whatever width
        // GenderSelect leaves in the row.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            GenderSelect(gender.value, { gender.value = it })
            CCField(birthYear.value, onValueChange = { birthYear.value = it }, label = "出生年份", modifier = Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
        Spacer(Modifier.height(8.dp))
        // 城市下拉 + 定位按钮
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The menu's open state is driven only by cityExpanded. CityDropdownContent gets both
            // city and cityExpanded, so it can read and change the selection and the open state.
            ExposedDropdownMenuBox(expanded = cityExpanded.value, onExpandedChange = { cityExpanded.value = it }) {
                CityDropdownContent(city, cityExpanded)
            }
            Spacer(Modifier.width(8.dp))
            // locating is set to true before launch, so the button content can show the
            // in-progress state on the next recomposition. This launcher takes one permission
            // string and returns one Boolean.
            Surface(
                onClick = {
                    locating.value = true
                    locLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                },
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                LocatingButtonContent(locating)
            }
        }
        Spacer(Modifier.height(8.dp))
        // Follows the city pattern: eduExpanded controls the menu, and EducationDropdownContent
        // gets both holders.
        ExposedDropdownMenuBox(expanded = eduExpanded.value, onExpandedChange = { eduExpanded.value = it }) {
            EducationDropdownContent(education, eduExpanded)
        }
        Spacer(Modifier.height(8.dp))
        CCField(school.value, onValueChange = { school.value = it }, label = "毕业学校（可选）")
        Spacer(Modifier.height(8.dp))
        CCField(major.value, onValueChange = { major.value = it }, label = "专业（可选）")
        Spacer(Modifier.height(8.dp))
        CCField(workYears.value, onValueChange = { workYears.value = it }, label = "工作年限", keyboardType = KeyboardType.Number)
        Spacer(Modifier.height(8.dp))
        CCField(unemployedMonths.value, onValueChange = { unemployedMonths.value = it }, label = "失业时长（月）", keyboardType = KeyboardType.Number)
    }
}

/**
 * Holds a context, the video-capture and camera-permission launchers, and two state holders, all
 * owned by the caller. The operator invoke lets the section be called as a member extension inside
 * a lazy item.
 */
class ProfileEditItemContent(
    private val context: Context,
    private val takeVideoLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val camPermLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val videoUrl: MutableState<String>,
    private val uploading: MutableState<Boolean>,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Text(
                text = "视频自我介绍",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A non-empty path shows a player beside a small record button. An empty path shows
            // one full-width surface whose content reads uploading.
            if(videoUrl.value.isNotEmpty()){
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ){
                    // The stored video path is relative to the media host.
                    VideoPlayerView(
                        videoUrl = "https://media.example" + videoUrl.value,
                        modifier = Modifier
                            .weight(1f)
                            .height(140.dp)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // Keyed on the context and both launchers, the lambda is reused across
                    // recompositions. It is rebuilt only when one of those three changes.
                    val onClick = remember(context, takeVideoLauncher, camPermLauncher) {
                        {
                            startRecord(takeVideoLauncher, camPermLauncher, context)
                        }
                    }
                    Surface(
                        onClick = onClick,
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant
                    ) {

                    }
                }
            }else {
                // This branch remembers its own copy of the same lambda with the same keys,
                // because each branch has its own remember call site.
                Surface(
                    onClick = remember(context, takeVideoLauncher, camPermLauncher) {
                        {
                            startRecord(takeVideoLauncher, camPermLauncher, context)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    // Gets the uploading holder itself rather than its value, so the content reads
                    // the current state each time it recomposes.
                    ProfileEditScreenUploadingContent(uploading)
                }
            }
        }
    }
}
