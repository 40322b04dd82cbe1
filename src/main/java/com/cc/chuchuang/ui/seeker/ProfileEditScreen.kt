/*
 * Shows a form for the job seeker's own profile: it loads any saved profile once, copies it into
 * per-field Compose state, lets the user edit it, and sends it back on save. Every field is kept
 * as a string and only turned into numbers and lists when save() builds the SeekerProfile. Two
 * extra paths write into the same state: locating fills city, and recording a video uploads it and
 * stores the returned url. A single error value is shared by loading, locating, recording,
 * uploading and saving, and is shown above the save button.
 */
package com.cc.chuchuang.ui.seeker

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.SeekerProfile
import com.cc.chuchuang.data.WorkHistoryItem
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.auth.CCField
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.components.XTopBar
import com.cc.chuchuang.ui.theme.XGray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ProfileEditScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Numeric fields such as birthYear, workYears and the salaries are held as raw text, so the
    // user can type anything; save() parses them and falls back to a default when parsing fails.
    var name by remember { mutableStateOf("") }
    // This default means a gender is highlighted when no profile exists.
    var gender by remember { mutableStateOf("男") }
    var birthYear by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var education by remember { mutableStateOf("") }
    var school by remember { mutableStateOf("") }
    var major by remember { mutableStateOf("") }
    var workYears by remember { mutableStateOf("") }
    var skillsInput by remember { mutableStateOf("") }
    var certInput by remember { mutableStateOf("") }
    var expectedPosition by remember { mutableStateOf("") }
    var salaryMin by remember { mutableStateOf("") }
    var salaryMax by remember { mutableStateOf("") }
    var unemployedMonths by remember { mutableStateOf("") }
    var selfIntro by remember { mutableStateOf("") }
    var videoUrl by remember { mutableStateOf("") }

    // 工作经历
    val workHistory = remember { mutableStateListOf<WorkHistoryItem>() }

    // Starts true so the form is hidden until the first fetch returns, whether it succeeds or
    // fails.
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    // Every failure path writes here, and only save() resets it to null, so a message stays on
    // screen until the next save attempt.
    var error by remember { mutableStateOf<String?>(null) }
    var locating by remember { mutableStateOf(false) }
    var uploading by remember { mutableStateOf(false) }
    var showCityPicker by remember { mutableStateOf(false) }
    var showEduPicker by remember { mutableStateOf(false) }

    // 加载已有档案
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition. If the response has no profile, every
        // field keeps its initial value and only loading is cleared.
        when (val r = apiCall { ApiClient.service.getSeekerProfile() }) {
            is ApiResult.Success -> {
                r.data.profile?.let {
                    name = it.name; gender = it.gender
                    // birth_year is nullable; when it is null, birthYear stays "" rather than
                    // becoming "null".
                    it.birth_year?.let { year -> birthYear = year.toString() }
                    city = it.city; education = it.education
                    school = it.school; major = it.major
                    // Numbers are shown back as text, so a stored 0 appears as "0" and not as an
                    // empty field.
                    workYears = it.work_years.toString()
                    // Lists are joined with the full-width comma, which save() also splits on, so
                    // ["Java","Kotlin"] round-trips as "Java，Kotlin".
                    skillsInput = it.skills.joinToString("，"); certInput = it.certificates.joinToString("，")
                    expectedPosition = it.expected_position
                    salaryMin = it.expected_salary_min.toString()
                    salaryMax = it.expected_salary_max.toString()
                    unemployedMonths = it.unemployed_months.toString()
                    selfIntro = it.self_intro
                    videoUrl = it.video_url
                    // An empty list from the server leaves workHistory as it is, without clearing
                    // it.
                    if (it.work_history.isNotEmpty()) {
                        workHistory.clear()
                        workHistory.addAll(it.work_history)
                    }
                }
                // On success the form shows; in the Error branch below, the form still shows, with
                // empty fields and the message.
                loading = false
            }
            is ApiResult.Error -> { loading = false; error = r.message }
        }
    }

    // 定位
    fun locate() {
        // Disables the locate button until the lookup finishes. The lookup runs on the IO
        // dispatcher, and the state writes happen back on the composition scope.
        locating = true
        scope.launch {
            val c = withContext(Dispatchers.IO) { lookupCityName(context) }
            locating = false
            // A null result and an empty string both count as failure.
            if (!c.isNullOrEmpty()) city = c else error = "定位失败，请手动选择城市"
        }
    }
    // Only a grant starts the lookup. Android reports an already-held permission as granted
    // without showing a dialog, so each tap locates again.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            locate()
        }
    }

    // 录制自我介绍视频
    val videoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val videoUri = result.data?.data
        // When the capture activity returns no uri, for example on cancel, nothing is uploaded and
        // no error is set.
        if (videoUri != null) {
            scope.launch {
                // Disables the record button for the length of the upload.
                uploading = true
                val r = apiCall { ApiClient.uploadVideo(context, videoUri) }
                uploading = false
                when (r) {
                    is ApiResult.Success -> videoUrl = r.data.url
                    is ApiResult.Error -> error = r.message
                }
            }
        }
    }

    val recordPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted[Manifest.permission.CAMERA] == true && granted[Manifest.permission.RECORD_AUDIO] == true) {
            videoLauncher.launch(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else {
            error = "需要相机和麦克风权限才能录制"
        }
    }

    // Opens the camera directly when both permissions are already held, and otherwise requests
    // only the ones that are missing.
    fun startRecord() {
        val permissions = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val needRequest = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (needRequest.isEmpty()) {
            videoLauncher.launch(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else {
            recordPermLauncher.launch(needRequest.toTypedArray())
        }
    }

    fun save() {
        // Required fields are checked on the untrimmed text, so whitespace alone fails isBlank and
        // blocks the save.
        if (name.isBlank() || city.isBlank() || education.isBlank() || expectedPosition.isBlank()) {
            error = "请至少填写姓名、所在城市、学历、期望职位"
            return
        }
        // saving disables the button until the request settles, and the old error is cleared
        // before the new attempt.
        saving = true
        error = null
        // Unparseable numbers become 0, except birth_year, which becomes null. Skills and
        // certificates are split on the full-width comma, the ASCII comma and a space, so "Java,
        // Kotlin，SQL" gives ["Java","Kotlin","SQL"] and empty pieces are dropped.
        // workHistory.toList() passes a plain copy of the entries.
        val profile = SeekerProfile(
            name = name.trim(),
            gender = gender,
            birth_year = birthYear.toIntOrNull(),
            city = city.trim(),
            education = education,
            school = school.trim(),
            major = major.trim(),
            work_years = workYears.toIntOrNull() ?: 0,
            skills = skillsInput.split("，", ",", " ").map { it.trim() }.filter { it.isNotEmpty() },
            certificates = certInput.split("，", ",", " ").map { it.trim() }.filter { it.isNotEmpty() },
            work_history = workHistory.toList(),
            video_url = videoUrl,
            expected_position = expectedPosition.trim(),
            expected_salary_min = salaryMin.toIntOrNull() ?: 0,
            expected_salary_max = salaryMax.toIntOrNull() ?: 0,
            unemployed_months = unemployedMonths.toIntOrNull() ?: 0,
            self_intro = selfIntro.trim(),
        )
        scope.launch {
            // On success the screen leaves through onBack; on failure it stays, with the button
            // enabled again and the message shown.
            when (val r = apiCall { ApiClient.service.saveSeekerProfile(profile) }) {
                is ApiResult.Success -> { saving = false; onBack() }
                is ApiResult.Error -> { saving = false; error = r.message }
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        XTopBar(title = "我的档案", navigation = {
            IconButton(onClick = onBack) { Text("←") }
        })
        XDivider()

        // The early return comes after the top bar, so the back button stays usable while loading.
        if (loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("加载中…", color = XGray) }
            return
        }

        // weight(1f) lets the list take the height left under the top bar, so it scrolls inside
        // that space.
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    CCField(name, { name = it }, "姓名")
                    GenderSelect(gender) { gender = it }
                    CCField(birthYear, { birthYear = it }, "出生年份")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CCField(city, { city = it }, "所在城市", modifier = Modifier.weight(1f))
                        // Tapping this asks for fine location first; the launcher above calls
                        // locate() only on a grant.
                        TextButton(
                            onClick = { permLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION) },
                            enabled = !locating,
                        ) { Text(if (locating) "定位中…" else "定位") }
                    }
                    CCField(education, { education = it }, "学历")
                    CCField(school, { school = it }, "学校")
                    CCField(major, { major = it }, "专业")
                    CCField(workYears, { workYears = it }, "工作年限")
                    CCField(unemployedMonths, { unemployedMonths = it }, "待业月数")
                }
            }
            item {
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    CCField(expectedPosition, { expectedPosition = it }, "期望职位")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CCField(salaryMin, { salaryMin = it }, "最低薪资", modifier = Modifier.weight(1f))
                        CCField(salaryMax, { salaryMax = it }, "最高薪资", modifier = Modifier.weight(1f))
                    }
                    CCField(skillsInput, { skillsInput = it }, "技能（逗号分隔）")
                    CCField(certInput, { certInput = it }, "证书（逗号分隔）")
                    CCField(selfIntro, { selfIntro = it }, "自我介绍")
                }
            }
            item {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    // Each editor's callbacks capture its index, so a removal or a change acts on
                    // the entry at that position in the list at that moment.
                    workHistory.forEachIndexed { index, w ->
                        WorkHistoryEditor(
                            item = w,
                            onRemove = { workHistory.removeAt(index) },
                            onChange = { workHistory[index] = it },
                        )
                    }
                    // Adds a blank entry for the user to fill in; save() sends it as is, even if
                    // it stays empty.
                    TextButton(onClick = { workHistory.add(WorkHistoryItem("", "", "", "", "")) }) {
                        Text("添加工作经历")
                    }
                }
            }
            item {
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (videoUrl.isNotEmpty()) {
                        // trimEnd drops trailing slashes from the base, so a videoUrl that starts
                        // with "/" is joined with a single slash. Nothing is shown until an upload
                        // or the loaded profile sets a url.
                        VideoPlayerView(ApiClient.baseUrl.trimEnd('/') + videoUrl, Modifier.fillMaxWidth().height(200.dp))
                    }
                    Button(onClick = { startRecord() }, enabled = !uploading) {
                        Text(if (uploading) "上传中…" else "录制自我介绍视频")
                    }
                }
            }
            // 保存按钮
            item {
                Column(Modifier.padding(16.dp)) {
                    // Shows whichever failure was written last: load, locate, permission, upload
                    // or save.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
                    Button(onClick = { save() }, enabled = !saving, modifier = Modifier.fillMaxWidth()) {
                        Text(if (saving) "保存中…" else "保存")
                    }
                }
            }
        }
    }
}

@Composable
fun GenderSelect(selected: String, onSelect: (String) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The options are fixed, and the selection is found by string equality, so a stored gender
        // other than these two highlights neither option.
        listOf("男", "女").forEach { g ->
            Surface(
                onClick = { onSelect(g) },
                modifier = Modifier.padding(end = 6.dp),
                shape = RoundedCornerShape(10.dp),
                color = if (selected == g) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.background,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
            ) {
                Text(
                    g,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    color = if (selected == g) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground,
                    fontSize = 14.sp,
                )
            }
        }
    }
}

// ── 工作经历编辑器 ──

@Composable
fun WorkHistoryEditor(item: WorkHistoryItem, onRemove: () -> Unit, onChange: (WorkHistoryItem) -> Unit) {
    // Holds no state of its own: each keystroke builds a copy of item with one field changed and
    // hands it to onChange, and the parent writes it back into its list.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("公司", fontSize = 13.sp, color = XGray, modifier = Modifier.width(52.dp))
                CCField(item.company, { onChange(item.copy(company = it)) }, "", modifier = Modifier.weight(1f))
                // Only reports the tap; the parent decides which entry to remove.
                IconButton(onClick = onRemove) { Text("✕") }
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top) {
                Text("职位", fontSize = 13.sp, color = XGray, modifier = Modifier.width(52.dp))
                CCField(item.position, { onChange(item.copy(position = it)) }, "", modifier = Modifier.weight(1f))
            }
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Start and end are free text; the hints show a year-month form, but nothing here
                // checks it.
                CCField(item.start, { onChange(item.copy(start = it)) }, "开始(如2018-03)", modifier = Modifier.weight(1f))
                CCField(item.end, { onChange(item.copy(end = it)) }, "结束(如2026-06)", modifier = Modifier.weight(1f))
            }
            Spacer(Modifier.height(6.dp))
            CCField(item.description, { onChange(item.copy(description = it)) }, "工作内容")
        }
    }
}

// ── 视频播放器 ──

@Composable
fun VideoPlayerView(url: String, modifier: Modifier = Modifier) {
    // The ExoPlayer is created and prepared once in factory, and a new url gives a new view and
    // player. onRelease frees it when the view leaves composition, so each player is released
    // along with its view.
    key(url) {
        AndroidView(
            factory = {
                PlayerView(it).apply {
                    // prepare() only loads the media; nothing in this code starts playback.
                    val player = ExoPlayer.Builder(it).build().apply {
                        setMediaItem(MediaItem.fromUri(url))
                        prepare()
                    }
                    this.player = player
                }
            },
            modifier = modifier,
            onRelease = { (it.player as? ExoPlayer)?.release() },
        )
    }
}
