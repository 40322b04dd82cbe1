/*
 * Renders one candidate's profile as a single column: a header with name and match score, labeled
 * info rows, then optional skills, certificates, work history and video sections. All data comes
 * from the Candidate given to the constructor, and nothing is fetched or stored here. Each
 * optional section appears only when its field is non-empty, so a sparse profile shrinks to the
 * header and the fixed rows.
 */
package com.cc.chuchuang.ui.employer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.Candidate
import com.cc.chuchuang.ui.components.InfoRow
import com.cc.chuchuang.ui.components.TagChipRow
import com.cc.chuchuang.ui.seeker.VideoPlayerView
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.util.salaryText

internal class CandidateDetailItem(private val candidate: Candidate) {
    @Composable
    operator fun LazyItemScope.invoke() {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // An empty name falls back to the generic "求职者" label so the header is never
                    // blank.
                    Text(candidate.name.ifEmpty { "求职者" }, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.width(10.dp))
                    Text("匹配 ${candidate.score}%", color = XAccent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(8.dp))
                InfoRow("学历", candidate.education)
                InfoRow("所在城市", candidate.city)
                // The birth year row is left out entirely when the value is null.
                candidate.birth_year?.let { InfoRow("出生年份", "$it 年") }
                // Work years and unemployed months rows always show, even when the value is zero.
                InfoRow("工作年限", "${candidate.work_years} 年")
                InfoRow("失业时长", "${candidate.unemployed_months} 个月")
                InfoRow("期望职位", candidate.expected_position)
                InfoRow("期望薪资", salaryText(candidate.expected_salary_min, candidate.expected_salary_max))
                // The combined row is skipped only when both school and major are empty.
                if (candidate.school.isNotEmpty() || candidate.major.isNotEmpty())
                    // trim drops the joining space when one part is empty, e.g. school "A" with
                    // major "" gives "A " trimmed to "A".
                    InfoRow("学校/专业", "${candidate.school} ${candidate.major}".trim())
                if (candidate.self_intro.isNotEmpty())
                    InfoRow("自我介绍", candidate.self_intro)
                if (candidate.skills.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    Text("技能资质", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    TagChipRow(candidate.skills)
                }
                if (candidate.certificates.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    Text("证书", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    TagChipRow(candidate.certificates)
                }
                if (candidate.work_history.isNotEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    Text("工作履历", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    // Each history entry becomes its own rounded card with an 8 dp gap below it.
                    candidate.work_history.forEach { h ->
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                            shape = RoundedCornerShape(10.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Row {
                                    // weight(1f) gives the title all remaining width, pushing the
                                    // start date to the right edge.
                                    Text("${h.position}  ${h.company}", fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                    Text(h.start, fontSize = 11.sp, color = Color.Gray)
                                }
                                // The end value is printed as it stands after the "结束：" prefix,
                                // with no check for an empty value.
                                Text("结束：${h.end}", fontSize = 11.sp, color = Color.Gray)
                                if (h.description.isNotEmpty())
                                    Text(h.description, fontSize = 12.sp, color = Color.DarkGray, modifier = Modifier.padding(top = 4.dp))
                            }
                        }
                    }
                }
                // The video player is built only when a video path is present.
                if (candidate.video_url.isNotEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    Text("视频自我介绍", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    // Trailing slashes are trimmed from the base URL so that a path beginning with
                    // "/" does not produce a double slash.
                    VideoPlayerView("${ApiClient.baseUrl.trimEnd('/')}${candidate.video_url}", Modifier.fillMaxWidth().height(200.dp))
                }
            }
    }
}
