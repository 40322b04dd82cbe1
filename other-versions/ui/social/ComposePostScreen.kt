/*
 * Renders a job-post form where the user picks a role, fills the fields for that role plus a
 * shared city, and submits a create-post request. Every field lives in remembered local state. The
 * role decides which fields are shown and which request shape publish builds. Location lookup and
 * video capture each check permissions first, then run through an activity-result launcher, and
 * their results are written back into the same state. Publishing validates the input, sets the
 * posting flag, calls the API in a coroutine, and then either hands the created post to onPosted
 * or shows the error message.
 */
package com.cc.chuchuang.ui.social

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.CreatePostRequest
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.apiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
@Suppress("UNUSED_PARAMETER")
fun ComposePostScreen(
    defaultRole: String,
    posterName: String?,
    posterPhone: String?,
    onPosted: (Post) -> Unit,
    onLogin: () -> Unit,
) {
    // The context is read once per composition and used for permission checks, the location
    // lookup, video processing and toasts.
    val context = LocalContext.current
    // This scope is tied to the composition, so coroutines started by locate, the video result and
    // publish are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // remember has no key, so defaultRole only sets the first value; a later change to defaultRole
    // does not reset the chosen role.
    val (role, setRole) = remember { mutableStateOf(defaultRole) } // "seeker"（找活）/"job"（招工）
    // 求职者字段
    val (title, setTitle) = remember { mutableStateOf("") }
    // Both role branches bind this same description state, so switching role keeps the text, and
    // both request shapes send it.
    val (description, setDescription) = remember { mutableStateOf("") }
    // 招工者字段
    val (jobTitle, setJobTitle) = remember { mutableStateOf("") }
    // The salary fields are also shared by both branches; at submit time toIntOrNull turns blank
    // or non-numeric text into 0, for example "5000元" becomes 0.
    val (salaryMin, setSalaryMin) = remember { mutableStateOf("") }
    val (salaryMax, setSalaryMax) = remember { mutableStateOf("") }
    // Holds the key of the selected pay-type chip; the empty string is the "不限" option and is sent
    // unchanged.
    val (jobType, setJobType) = remember { mutableStateOf("") }
    // Kept as one string; splitSkills turns it into a list only when the request is built.
    val (skills, setSkills) = remember { mutableStateOf("") }
    // Kept as text; a blank or non-numeric value is sent as requiredCount 1.
    val (headcount, setHeadcount) = remember { mutableStateOf("") }
    // 共用：城市（必填，默认为空，需定位或手选）
    val (city, setCity) = remember { mutableStateOf("") }
    // While true, the submit button is disabled, so repeated taps cannot send a second request
    // while one is in flight.
    val (posting, setPosting) = remember { mutableStateOf(false) }
    val (recording, setRecording) = remember { mutableStateOf(false) }
    // Only switches the locate link's label to "定位中…" while a lookup runs.
    val (locating, setLocating) = remember { mutableStateOf(false) }
    val (cityPickerOpen, setCityPickerOpen) = remember { mutableStateOf(false) }
    val (skillsOpen, setSkillsOpen) = remember { mutableStateOf(false) }
    // A null or blank value hides the red message; it is set by validation, a failed location
    // lookup, a failed API call and by processVideo.
    val (errorMsg, setError) = remember { mutableStateOf<String?>(null) }

    // Used as the city sheet's onPick, so a pick both stores the city and closes the sheet.
    fun pickCity(c: String) {
        setCity(c)
        setCityPickerOpen(false)
    }

    // 触发定位（封装以便从权限授予后再次调用）
    fun locate() {
        // The flag is set before launching, so the label changes at once; cityName runs on the IO
        // dispatcher.
        setLocating(true)
        scope.launch {
            val detected = withContext(Dispatchers.IO) { cityName(context) }
            // The flag is cleared before the result is checked, so the label resets on success and
            // on failure alike.
            setLocating(false)
            if (!detected.isNullOrEmpty()) {
                setCity(detected) // 只在有结果时写回
            } else {
                setError("定位失败，请手动选择城市") // 定位失败时城市保持原值
            }
        }
    }

    // 定位权限请求器：授予后开始定位
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) locate()
    }

    // 有定位权限直接定位，否则先请求权限
    fun startLocate() {
        // The permission is checked on every call, so a grant made since the last call is used
        // without prompting again.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            locate()
            return
        }
        // If the user denies, the callback receives false and nothing further happens; no error is
        // shown.
        permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
    }

    // 拍摄完成后处理返回的视频
    val takeVideoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val videoUri = result.data?.data
        // The URI is null when the capture returns no data, and in that case title and error stay
        // untouched.
        if (videoUri != null) {
            scope.launch {
                // The setters are passed in rather than the values, so processVideo can write the
                // title and the error from its coroutine.
                processVideo(context, videoUri, setTitle, setError)
            }
        }
    }
    // 录像需要相机和麦克风两个权限
    val micPermission = "android.permission.RECORD_AUDIO"
    // The result map holds only the permissions that were requested, and startRecord asks only for
    // missing ones. An absent entry therefore means it was already granted, so only an explicit
    // false blocks recording.
    val permissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result["android.permission.CAMERA"] != false &&
            (result[micPermission] != false)
        ) {
            // Example: camera already granted and microphone requested and granted gives
            // {RECORD_AUDIO: true}; the camera lookup yields null, null != false holds, so capture
            // starts.
            takeVideoLauncher.launch(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        }
    }
    // 对于“立即拍摄视频”：有权限直接录像，权限不足则显示系统授权框
    fun startRecord() {
        // Only the permissions not yet granted are requested, which is why the result callback
        // must treat an absent entry as granted.
        val missing = listOfNotNull(
            "android.permission.CAMERA",
            micPermission,
        ).filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        // The list is empty only when both camera and microphone are already granted.
        if (missing.isEmpty()) {
            takeVideoLauncher.launch(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else {
            permissionsLauncher.launch(missing.toTypedArray())
        }
    }

    // Splits on the full-width comma, the ASCII comma and the space, then trims and drops empty
    // items: "保安，开车, 搬运" gives [保安, 开车, 搬运]. Duplicates are kept.
    fun splitSkills(): List<String> = skills.split("，", ",", " ").map { item -> item.trim() }.filter { item -> !item.isEmpty() }

    fun publish() {
        // The checks run in order and only the first failing one shows its message, so a missing
        // city is reported before any missing role field.
        when {
            city.isBlank() -> setError("请先定位或选择所在城市")
            // A seeker needs only one of title or description to be non-blank.
            role == "seeker" && title.isBlank() && description.isBlank() -> setError("写点什么或录个短视频吧")
            // Any role other than "seeker" counts as the job role here, matching the form branch
            // below.
            role != "seeker" && jobTitle.isBlank() -> setError("请填写职位名称")
            else -> {
                // Clearing the error before the request removes any stale message from an earlier
                // attempt.
                setPosting(true)
                setError(null)
                // The request is a snapshot of the state at tap time. The seeker shape sends title
                // and tags; the job shape sends jobTitle and skills, an empty company and
                // requiredCount defaulting to 1. Titles and city are trimmed, but description is
                // sent as typed.
                val req = if (role == "seeker") CreatePostRequest(role = "seeker", title = title.trim(), city = city.trim(), salaryMin = salaryMin.toIntOrNull() ?: 0, salaryMax = salaryMax.toIntOrNull() ?: 0, description = description, tags = splitSkills()) else CreatePostRequest(role = "job", city = city.trim(), company = "", jobTitle = jobTitle.trim(), jobSalaryMin = salaryMin.toIntOrNull() ?: 0, jobSalaryMax = salaryMax.toIntOrNull() ?: 0, jobType = jobType, skills = splitSkills(), requiredCount = headcount.toIntOrNull() ?: 1, description = description)
                scope.launch {
                    // Both branches reset posting, so the button is enabled again whatever the
                    // outcome.
                    when (val r = apiCall { createPost(req) }) {
                        is ApiResult.Success -> {
                            setPosting(false)
                            // A "pending" audit status shows a long toast first; onPosted is still
                            // called with the post afterwards.
                            if (r.data.post.audit_status == "pending") {
                                Toast.makeText(context, "视频已提交审核，审核通过后展示", Toast.LENGTH_LONG).show()
                            }
                            onPosted(r.data.post)
                        }
                        is ApiResult.Error -> {
                            setPosting(false)
                            setError(r.message)
                        }
                    }
                }
            }
        }
    }

    // The sheet returns the selection as one string, which replaces skills entirely and then
    // closes the sheet.
    val handleSkillsConfirm: (String) -> Unit = { selected ->
        setSkills(selected)
        setSkillsOpen(false)
    }

    // take cuts pasted text as well; the seeker title field passes no maxLength to BioField, so
    // this truncation is what bounds it there.
    val handleTitleChange: (String) -> Unit = { value ->
        setTitle(value.take(MAX_POST_TITLE_LEN))
    }

    val handleJobTitleChange: (String) -> Unit = { value ->
        setJobTitle(value.take(MAX_POST_TITLE_LEN))
    }

    // One handler serves both role branches, since they share the description state.
    val handleDescriptionChange: (String) -> Unit = { value ->
        setDescription(value.take(MAX_POST_DESC_LEN))
    }

    PageFrame(statusBarHeight = statusBarHeight) {
        // 标题栏
        Row(modifier = Modifier.background(Color.White).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text = "发布招聘/找活", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        }
        // weight(1f) makes the scrolling body fill the height left under the title bar.
        Column(modifier = Modifier.weight(1f).background(ColorsF5F7FA).padding(horizontal = 12.dp, vertical = 8.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // 视频入口：拍摄视频
            EntryCard {
                CardTitle("用视频告诉客户你的能力")
                Text(text = "直接拍摄 15 秒以内的视频，AI 将自动分析你的能力并生成简历内容。", fontSize = 12.sp, color = Color(0xFF888888))
                // 行动区：直接触发录像。相机/麦克风会同时走系统授权框。
                Button(enabled = !recording, shape = RoundedCornerShape(10.dp), onClick = ::startRecord, colors = ButtonDefaults.buttonColors(containerColor = ColorsF5F7FA, contentColor = ColorsE63946), modifier = Modifier.fillMaxWidth()) { Text(if (recording) "拍摄中…" else "拍摄视频（约15秒）", fontWeight = FontWeight.SemiBold) }
            }
            // 身份切换：选找活者 / 招工商户（决定填哪种表）
            EntryCard {
                CardTitle("你是")
                // setRole is passed directly; switching role keeps every typed value and changes
                // only the visible fields and the request that publish builds.
                TabChips(options = listOf("seeker" to "我是找活者", "job" to "我是招工商户"), selected = role, onSelect = setRole, selectedColor = ColorsE63946)
            }
            // 表单区（结构化）
            EntryCard {
                CardTitle("信息录入")
                // Any role other than "seeker" shows the merchant form.
                when (role) {
                    "seeker" -> {
                        // —— 找活者 ——
                        BioField(value = title, onChange = handleTitleChange, label = "职位名称", placeholder = "例如 保安/家政/装卸工")
                        BioField(value = description, onChange = handleDescriptionChange, label = "求职描述", placeholder = "吃苦耐劳，有经验…", maxLength = MAX_POST_DESC_LEN)
                        // 期望薪资一起填到这里
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                            EntryField(value = salaryMin, onChange = setSalaryMin, label = "期望月薪（元）", placeholder = "最低", keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
                            EntryField(value = salaryMax, onChange = setSalaryMax, label = "～最高", placeholder = "可不填", keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
                        }
                        // 所在城市：点击打开城市抽屉
                        FieldBlock(label = "所在城市") {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ColorsF5F7FA).clickable { setCityPickerOpen(true) }.padding(12.dp)) {
                                Text(if (city.isBlank()) "选择城市（默认定位）" else city, modifier = Modifier.weight(1f), fontSize = 15.sp, color = if (city.isBlank()) Color(0xFF999999) else Color(0xFF333333))
                                // The locate text has its own clickable inside the row, so a tap
                                // on it starts location instead of opening the city sheet.
                                Text(if (locating) "定位中…" else "切换", fontSize = 12.sp, color = ColorsE63946, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { startLocate() })
                            }
                        }
                        // 技能标签（求职附加项）：点击打开多选抽屉
                        FieldBlock(label = "技能标签") {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ColorsF5F7FA).clickable { setSkillsOpen(true) }.padding(12.dp)) {
                                Text(if (skills.isBlank()) "买卖技能（可多选，如保安/开车/搬运）" else skills, modifier = Modifier.weight(1f), fontSize = 15.sp, color = if (skills.isBlank()) Color(0xFF999999) else Color(0xFF333333))
                            }
                        }
                    }
                    else -> {
                        // —— 招工商户 ——
                        BioField(value = jobTitle, onChange = handleJobTitleChange, label = "职位名称", placeholder = "例如 保安/搬运工/仓库管理员", maxLength = MAX_POST_TITLE_LEN)
                        BioField(value = description, onChange = handleDescriptionChange, label = "要求 / 介绍", placeholder = "技能要求、学历要求、工作内容…", maxLength = MAX_POST_DESC_LEN)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                            EntryField(value = salaryMin, onChange = setSalaryMin, label = "薪酬（元）", placeholder = "最低", keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
                            EntryField(value = salaryMax, onChange = setSalaryMax, label = "～最高", placeholder = "可不填", keyboardType = KeyboardType.Number, modifier = Modifier.weight(1f))
                        }
                        // 计薪方式 + 招聘人数
                        FieldBlock(label = "计薪方式") {
                            Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ColorsF5F7FA).padding(12.dp)) {
                                // The "" key matches jobType's initial value, so "不限" starts
                                // selected.
                                TabChips(options = listOf("" to "不限", "hourly" to "时薪", "daily" to "日薪", "monthly" to "月薪"), selected = jobType, onSelect = setJobType, selectedColor = ColorsE63946, modifier = Modifier.fillMaxWidth())
                            }
                        }
                        // The placeholder "1" matches the default that publish uses when this
                        // field is blank.
                        EntryField(value = headcount, onChange = setHeadcount, label = "招聘人数", placeholder = "1", keyboardType = KeyboardType.Number, modifier = Modifier.fillMaxWidth())
                        // 技能标签：点击打开多选抽屉
                        FieldBlock(label = "技能标签") {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ColorsF5F7FA).clickable { setSkillsOpen(true) }.padding(12.dp)) {
                                Text(if (skills.isBlank()) "如保安/搬运/司机…（可多选）" else skills, modifier = Modifier.weight(1f), fontSize = 15.sp, color = if (skills.isBlank()) Color(0xFF999999) else Color(0xFF333333))
                            }
                        }
                        // 城市：点击打开城市抽屉
                        FieldBlock(label = "所在城市") {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ColorsF5F7FA).clickable { setCityPickerOpen(true) }.padding(12.dp)) {
                                Text(if (city.isBlank()) "选择城市（默认定位）" else city, modifier = Modifier.weight(1f), fontSize = 15.sp, color = if (city.isBlank()) Color(0xFF999999) else Color(0xFF333333))
                                Text(if (locating) "定位中…" else "切换", fontSize = 12.sp, color = ColorsE63946, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { startLocate() })
                            }
                        }
                    }
                }
            }
            // A null errorMsg makes the comparison false, so the !! runs only on a non-null value.
            if (errorMsg?.isBlank() == false) Text(errorMsg!!, color = Color.Red, fontSize = 12.sp)
            // The button stays disabled until the API call returns either Success or Error.
            Button(enabled = !posting, shape = RoundedCornerShape(10.dp), onClick = ::publish, colors = ButtonDefaults.buttonColors(containerColor = ColorsE63946, contentColor = Color.White), modifier = Modifier.fillMaxWidth()) { Text(if (posting) "发布中…" else "提交招聘/找活", fontWeight = FontWeight.SemiBold) }
        }
    }

    // 城市选择抽屉
    if (cityPickerOpen) {
        // An empty city is passed as null; the sheet's realtime request goes through the same
        // permission path as the locate link.
        CityPickerSheet(
            current = city.ifEmpty { null },
            onPick = ::pickCity,
            onClose = { setCityPickerOpen(false) },
            onRequestRealtime = {
                startLocate()
            },
        )
    }
    // 技能选择抽屉：选择结果回写 skills
    if (skillsOpen) {
        // An empty skills string is passed as null; closing the sheet without confirming leaves
        // skills unchanged.
        SkillsPickerSheet(current = skills.ifEmpty { null }, onConfirm = handleSkillsConfirm, onClose = { setSkillsOpen(false) })
    }
}
