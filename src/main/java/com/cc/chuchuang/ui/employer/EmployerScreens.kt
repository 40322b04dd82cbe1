package com.cc.chuchuang.ui.employer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Work
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.Candidate
import com.cc.chuchuang.data.CreateJobRequest
import com.cc.chuchuang.data.Job
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.chat.ConversationListScreen
import com.cc.chuchuang.ui.components.EmptyState
import com.cc.chuchuang.ui.components.XAccentButton
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.components.XTopBar
import com.cc.chuchuang.ui.me.MeScreen
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray
import com.cc.chuchuang.util.EDUCATION_OPTIONS
import com.cc.chuchuang.util.salaryText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 企业端首页（3 个 Tab）+ 发布职位 / 候选人列表 / 候选人详情。
@Composable
fun EmployerHome(
    onCandidates: (jobId: String, jobTitle: String) -> Unit,
    onPublishJob: () -> Unit,
    onChat: (userId: String, userName: String, jobId: String) -> Unit,
    onLogout: () -> Unit,
) {
    // Tab indices 0..2 match the when branches and the NavigationBar items below.
    var tab by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            when (tab) {
                0 -> EmployerJobsScreen(onCandidates = onCandidates, onPublishJob = onPublishJob)
                1 -> ConversationListScreen(onOpenChat = onChat)
                2 -> MeScreen("employer", onEditProfile = {}, onBackToLogin = onLogout)
            }
        }
        NavigationBar {
            NavigationBarItem(selected = tab == 0, onClick = { tab = 0 },
                icon = { Icon(Icons.Outlined.Work, null) }, label = { Text("我的职位") })
            NavigationBarItem(selected = tab == 1, onClick = { tab = 1 },
                icon = { Icon(Icons.AutoMirrored.Outlined.Chat, null) }, label = { Text("消息") })
            NavigationBarItem(selected = tab == 2, onClick = { tab = 2 },
                icon = { Icon(Icons.Outlined.Person, null) }, label = { Text("我的") })
        }
    }
}

/** The employer's own jobs, newest first as the server sends them; a tap opens the job's candidates. */
@Composable
fun EmployerJobsScreen(onCandidates: (jobId: String, jobTitle: String) -> Unit, onPublishJob: () -> Unit) {
    var jobs by remember { mutableStateOf(listOf<Job>()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        when (val r = apiCall { ApiClient.service.employerJobs() }) {
            is ApiResult.Success -> jobs = r.data.jobs
            is ApiResult.Error -> error = r.message
        }
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        XTopBar("我的职位", navigation = {
            TextButton(onClick = onPublishJob) { Text("发布职位") }
        })
        XDivider()
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("加载中…", color = XGray)
            }
            jobs.isEmpty() -> EmptyState(error ?: "还没有发布职位\n发布后系统会自动为您匹配候选人")
            else -> LazyColumn {
                items(jobs, key = { it.id }) { job ->
                    EmployerJobCard(job) { onCandidates(job.id, job.title) }
                    XDivider()
                }
            }
        }
    }
}

@Composable
fun EmployerJobCard(job: Job, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp)) {
        Text(job.title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Row {
            Text(salaryText(job.min_salary, job.max_salary), color = XAccent,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(12.dp))
            Text(job.city, fontSize = 14.sp)
        }
        Spacer(Modifier.height(6.dp))
        // The counts come as strings; a missing one shows as 0.
        Text("匹配 ${job.match_count ?: "0"} 人 · 已沟通 ${job.contacted_count ?: "0"} 人",
            color = XGray, fontSize = 13.sp)
    }
}

/** A screen title row with a back arrow, as on JobDetailScreen. */
@Composable
private fun BackTopBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null) }
        Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun JobPublishScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf("") }
    val minSalary = remember { mutableStateOf("") }
    val maxSalary = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val headcount = remember { mutableStateOf("1") }
    val education = remember { mutableStateOf("") }
    val eduExpanded = remember { mutableStateOf(false) }
    val skills = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }

    val form = JobPublishFormItem(scope, onBack, title, minSalary, maxSalary, city, headcount,
        education, eduExpanded, skills, description, error, saving)
    Column(Modifier.fillMaxSize()) {
        BackTopBar("发布职位", onBack)
        XDivider()
        LazyColumn(Modifier.weight(1f)) { item(content = form) }
    }
}

/** The education choices of the publish form; picking one sets it and closes the menu. */
internal fun JobPublishEducationMenu(
    education: MutableState<String>,
    eduExpanded: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    EDUCATION_OPTIONS.forEach { opt ->
        DropdownMenuItem(text = { Text(opt) }, onClick = {
            education.value = opt
            eduExpanded.value = false
        })
    }
}

internal val descriptionLabel: @Composable () -> Unit = { Text("职位描述") }

/**
 * Validates the title, builds the request (blank or non-numeric salaries become 0 and headcount 1;
 * skills are split on "," and "，"), creates the job and goes back on success, else shows the error.
 */
internal fun jobPublish(
    scope: CoroutineScope,
    title: MutableState<String>,
    error: MutableState<String>,
    description: MutableState<String>,
    saving: MutableState<Boolean>,
    onBack: () -> Unit,
    city: MutableState<String>,
    minSalary: MutableState<String>,
    maxSalary: MutableState<String>,
    education: MutableState<String>,
    skills: MutableState<String>,
    headcount: MutableState<String>,
) {
    if (title.value.isBlank()) {
        error.value = "请填写职位名称"
        return
    }
    error.value = ""
    saving.value = true
    val request = CreateJobRequest(
        title = title.value.trim(),
        city = city.value.trim(),
        min_salary = minSalary.value.trim().toIntOrNull() ?: 0,
        max_salary = maxSalary.value.trim().toIntOrNull() ?: 0,
        education_required = education.value,
        skills_required = skills.value.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() },
        description = description.value.trim(),
        headcount = headcount.value.trim().toIntOrNull() ?: 1,
    )
    scope.launch {
        when (val r = apiCall { ApiClient.service.createJob(request) }) {
            is ApiResult.Success -> { saving.value = false; onBack() }
            is ApiResult.Error -> { saving.value = false; error.value = r.message }
        }
    }
}

@Composable
fun CandidatesScreen(
    jobId: String,
    jobTitle: String,
    onBack: () -> Unit,
    onDetail: (Candidate) -> Unit,
) {
    var candidates by remember { mutableStateOf(listOf<Candidate>()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(jobId) {
        when (val r = apiCall { requestCandidates(jobId) }) {
            is ApiResult.Success -> candidates = r.data.candidates
            is ApiResult.Error -> error = r.message
        }
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        BackTopBar("候选人 · $jobTitle", onBack)
        XDivider()
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("加载中…", color = XGray)
            }
            candidates.isEmpty() -> EmptyState(error ?: "暂无匹配的候选人")
            else -> LazyColumn {
                items(candidates, key = { it.match_id }) { c ->
                    CandidateRow(c, CandidateOpenAction(onDetail, c))
                    XDivider()
                }
            }
        }
    }
}

@Composable
fun CandidateRow(c: Candidate, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(c.name.ifEmpty { "求职者" }, Modifier.weight(1f), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text("匹配 ${c.score}%", color = XAccent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(4.dp))
        Text(listOf(c.education, c.city, c.expected_position).filter { it.isNotEmpty() }.joinToString(" · "),
            color = XGray, fontSize = 14.sp)
    }
}

@Composable
fun CandidateDetailScreen(
    candidate: Candidate,
    jobId: String,
    onBack: () -> Unit,
    onChat: () -> Unit,
    onCall: (type: String) -> Unit,
) {
    val detail = remember(candidate) { CandidateDetailItem(candidate) }
    Column(Modifier.fillMaxSize()) {
        BackTopBar("候选人详情", onBack)
        XDivider()
        LazyColumn(Modifier.weight(1f)) {
            item { with(detail) { invoke() } }
        }
        // 底部动作：发消息 / 语音 / 视频面试
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            XButton("发消息", onClick = onChat, modifier = Modifier.weight(1f))
            XAccentButton("语音通话", onClick = { onCall("voice") }, modifier = Modifier.weight(1f))
            XAccentButton("视频面试", onClick = { onCall("video") }, modifier = Modifier.weight(1f))
        }
    }
}
