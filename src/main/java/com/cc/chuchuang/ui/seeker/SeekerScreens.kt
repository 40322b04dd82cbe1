/*
 * Renders the job seeker's side of the app: a three-tab shell, a recommended-job feed loaded from
 * the API, a summary card for each feed entry, and a job detail screen with contact actions. The
 * shell keeps the selected tab as an integer and swaps the feed, conversation list and personal
 * screen above a navigation bar. The feed fetches on entry and again whenever its refresh counter
 * changes, then shows loading text, an empty state or a list of cards. Tapping a card passes the
 * Job to the caller. The detail screen takes a Job and reports contact and video-call requests
 * back through callbacks.
 */
package com.cc.chuchuang.ui.seeker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.Job
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.chat.ConversationListScreen
import com.cc.chuchuang.ui.components.EmptyState
import com.cc.chuchuang.ui.components.InfoRow
import com.cc.chuchuang.ui.components.TagChipRow
import com.cc.chuchuang.ui.components.XAccentButton
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.components.XTopBar
import com.cc.chuchuang.ui.me.MeScreen
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray
import com.cc.chuchuang.util.salaryText

// 求职者端首页（3 个 Tab）+ 职位列表/详情。
@Composable
fun SeekerHome(
    onOpenJob: (Job) -> Unit,
    onEditProfile: () -> Unit,
    onOpenChat: (userId: String, userName: String, orderId: String) -> Unit,
    onBackToLogin: () -> Unit,
) {
    // The index maps 0 to the feed, 1 to the conversation list and 2 to the personal screen. A
    // value outside 0..2 renders nothing above the bar.
    var tab by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        // Weight 1f gives the tab content all the height the navigation bar leaves free, which
        // keeps the bar at the bottom.
        Box(Modifier.weight(1f)) {
            when (tab) {
                0 -> JobFeedScreen(onOpenJob = onOpenJob)
                1 -> ConversationListScreen(onOpenChat = onOpenChat)
                // Falls back to the seeker role when AuthStore holds no role.
                2 -> MeScreen(AuthStore.role ?: "seeker", onEditProfile = onEditProfile, onBackToLogin = onBackToLogin)
            }
        }
        // Each item both compares against and writes the same tab index, so the highlighted item
        // matches the content shown.
        NavigationBar {
            NavigationBarItem(selected = tab == 0, onClick = { tab = 0 },
                icon = { Icon(Icons.Outlined.Search, null) }, label = { Text("推荐职位") })
            NavigationBarItem(selected = tab == 1, onClick = { tab = 1 },
                icon = { Icon(Icons.Outlined.Chat, null) }, label = { Text("消息") })
            NavigationBarItem(selected = tab == 2, onClick = { tab = 2 },
                icon = { Icon(Icons.Outlined.Person, null) }, label = { Text("我的") })
        }
    }
}

@Composable
fun JobFeedScreen(onOpenJob: (Job) -> Unit) {
    var jobs by remember { mutableStateOf(listOf<Job>()) }
    var note by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // The refresh button increments this key. Each new value cancels any load still running in the
    // LaunchedEffect and starts a fresh one.
    var refreshKey by remember { mutableIntStateOf(0) }

    // On error the previous jobs and note are kept. A failed first load therefore ends in the
    // empty state with the default hint, and a failed refresh leaves the old list in place.
    LaunchedEffect(refreshKey) {
        when (val r = apiCall { ApiClient.service.recommendedJobs() }) {
            is ApiResult.Success -> { jobs = r.data.jobs; note = r.data.note }
            is ApiResult.Error -> {}
        }
        // loading starts true and is only ever set to false. After the first load, a refresh keeps
        // the current list on screen rather than showing the loading text.
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        XTopBar("推荐职位", navigation = {
            IconButton(onClick = { refreshKey++ }) { Icon(Icons.Outlined.Refresh, null) }
        })
        XDivider()
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("加载中…", color = XGray)
            }
            // When there are no jobs, a note returned by the server takes priority over the
            // built-in hint.
            jobs.isEmpty() -> EmptyState(
                note ?: "暂无可推荐职位\n完善学历、技能、期望职位档案后，系统会为您匹配"
            )
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                // Job ids serve as item keys, so the list must not hold two jobs with the same id.
                items(jobs, key = { it.id }) { job -> JobCard(job) { onOpenJob(job) } }
            }
        }
    }
}

/**
 * Shows a compact summary of one job for the feed. The match score, education, skills and
 * description parts are left out when their values are null or empty, so a sparse job gives a
 * shorter card.
 */
@Composable
fun JobCard(job: Job, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(job.title, Modifier.weight(1f), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Shown only when the API supplied a score; for example, 87 renders as 匹配 87%.
            job.match_score?.let {
                Text("匹配 $it%", color = XAccent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(job.company_name.orEmpty(), color = XGray, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        Row {
            Text(salaryText(job.min_salary, job.max_salary), color = XAccent,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(12.dp))
            Text(job.city, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp)
            if (job.education_required.isNotEmpty()) {
                Spacer(Modifier.width(12.dp))
                Text(job.education_required, color = XGray, fontSize = 14.sp)
            }
        }
        if (job.skills_required.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            // The card passes maxCount = 8, while the detail body passes no limit.
            TagChipRow(job.skills_required, maxCount = 8)
        }
        if (job.description.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // The text is clipped to two lines with an ellipsis, whereas the detail body shows it
            // in full.
            Text(job.description, color = XGray, fontSize = 14.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Shows one job with a fixed header, a scrollable body and an action row at the bottom. It loads
 * nothing itself and uses only the Job passed in.
 */
@Composable
fun JobDetailScreen(
    job: Job,
    onBack: () -> Unit,
    onContact: (userId: String, userName: String) -> Unit,
    onCall: (targetUserId: String, targetName: String, callType: String) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, null)
            }
            Text("职位详情", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        XDivider()
        // A single-item LazyColumn lets a long body scroll, and weight 1f keeps the action row
        // visible below it.
        LazyColumn(Modifier.weight(1f)) {
            item { JobDetailBody(job) }
        }
        // 底部双动作：联系企业 / 视频面试
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Copying the id to a local val lets the null check smart-cast it. Without an employer
            // id, the action row stays empty and neither contact nor call is offered.
            val employerId = job.employer_user_id
            if (employerId != null) {
                // A missing company name falls back to a generic label, which both the chat and
                // the call receive.
                val employerName = job.company_name ?: "企业"
                XButton("联系企业", onClick = { onContact(employerId, employerName) },
                    modifier = Modifier.weight(1f))
                XAccentButton("视频面试",
                    onClick = { onCall(employerId, employerName, "video") },
                    modifier = Modifier.weight(1f))
            }
        }
    }
}

/** Full job information shown above the detail screen's action row. */
@Composable
fun JobDetailBody(job: Job) {
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(job.title, Modifier.weight(1f), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            job.match_score?.let {
                Text("匹配 $it%", color = XAccent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(job.company_name.orEmpty(), color = XGray, fontSize = 15.sp)
        Spacer(Modifier.height(8.dp))
        Text(salaryText(job.min_salary, job.max_salary), color = XAccent,
            fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // Unlike on the card, these rows show even when a value is empty. Headcount is shown as
        // the number followed by 人.
        InfoRow("工作城市", job.city)
        InfoRow("学历要求", job.education_required)
        InfoRow("招聘人数", "${job.headcount} 人")
        if (job.skills_required.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text("技能要求", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            TagChipRow(job.skills_required)
        }
        if (job.description.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text("职位描述", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            Text(job.description, fontSize = 14.sp)
        }
    }
}
