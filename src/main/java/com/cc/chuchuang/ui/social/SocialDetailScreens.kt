/*
 * Builds the screen for writing a social post and the screen for reading one post with its
 * comments, plus small state getters and setters. ComposePostScreen keeps each form field in its
 * own remembered MutableState and passes those state objects, not their values, to top-level
 * helpers such as locate, handleRecordResult and publish. Those helpers can then write back into
 * the form after a coroutine or activity result finishes. Location and video capture each go
 * through a permission launcher before the real work starts. PostDetailScreen loads the post and
 * then its comments in one effect, and sendComment launches sendCommentRequest, which holds the
 * sending flag so the button stays disabled until the request and reload end.
 */
package com.cc.chuchuang.ui.social

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.Comment
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.UserProfileResponse
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.components.XTopBar
import com.cc.chuchuang.ui.seeker.VideoPlayerView
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray
import com.cc.chuchuang.ui.theme.XRed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Borderless text field used across the social screens. Both container colours are transparent and
 * only the focused indicator shows, in the accent colour. It always applies fillMaxWidth on top of
 * the given modifier, so callers inside a Row pass Modifier.weight(1f) to share the space. single
 * and minLines go straight to TextField; the salary and comment inputs pass single = true to keep
 * one line.
 */
@Composable
fun SocialField(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    single: Boolean = false,
    minLines: Int = 1,
) {
    TextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = TextStyle(fontSize = 16.sp),
        placeholder = { Text(hint, color = XGray, fontSize = 15.sp) },
        singleLine = single,
        minLines = minLines,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = XAccent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

/**
 * Form for a new post. The starting type follows AuthStore.role: an employer starts on "job" and
 * every other role on "seeker", and only an admin gets chips to switch. Each field is a named
 * state object plus a delegated var. The var drives the UI, and the state object is handed to the
 * helpers that update it later.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComposePostScreen(onBack: () -> Unit, onPosted: (Post) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The role is read on every composition, but typeState uses it only as its remembered initial
    // value, so a later role change does not reset the type of a post already being edited.
    val isEmp = AuthStore.role == "employer"
    val typeState = remember { mutableStateOf(if (isEmp) "job" else "seeker") }
    var type by typeState
    val descState = remember { mutableStateOf("") }
    var desc by descState
    val titleState = remember { mutableStateOf("") }
    var title by titleState
    val cityState = remember { mutableStateOf("") }
    var city by cityState
    val salaryMinState = remember { mutableStateOf("") }
    var salaryMin by salaryMinState
    val salaryMaxState = remember { mutableStateOf("") }
    var salaryMax by salaryMaxState
    val categoryState = remember { mutableStateOf("") }
    var category by categoryState
    val skillState = remember { mutableStateOf("") }
    var skill by skillState
    val countState = remember { mutableStateOf("") }
    var count by countState
    val videoState = remember { mutableStateOf("") }
    var video by videoState
    val publishingState = remember { mutableStateOf(false) }
    val publishing by publishingState
    val recordingState = remember { mutableStateOf(false) }
    val recording by recordingState
    val locatingState = remember { mutableStateOf(false) }
    val locating by locatingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // The open flags of the two dropdowns stay plain local vars because no helper is given them.
    var cityExpanded by remember { mutableStateOf(false) }
    var categoryExpanded by remember { mutableStateOf(false) }

    // 自动定位
    val locationPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) locate(scope, locatingState, ctx, cityState, errorState)
        else error = "需要定位权限才能自动获取所在城市"
    }

    // The camera activity's result goes to handleRecordResult together with the recording flag and
    // the video and error states, so that helper decides what ends up in the video field.
    val recordLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        handleRecordResult(scope, recordingState, ctx, videoState, errorState, res)
    }
    // Recording starts only when both CAMERA and RECORD_AUDIO map to true. A key missing from the
    // result map reads as null, which fails the == true check just like a denial and sets the
    // error text.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
        if (perms[Manifest.permission.CAMERA] == true && perms[Manifest.permission.RECORD_AUDIO] == true)
            // ACTION_VIDEO_CAPTURE hands capture to the camera app that answers the intent, and
            // its result comes back through recordLauncher.
            recordLauncher.launch(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        else error = "需要相机和麦克风权限才能录制"
    }

    // 进入页面时：已有定位权限则直接定位，否则先申请权限
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this check runs once each time the screen enters composition and not
        // on recomposition. A denial is handled in locationPermLauncher's callback, which sets the
        // error text.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) locate(scope, locatingState, ctx, cityState, errorState)
        else locationPermLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    Column(Modifier.fillMaxSize()) {
        XTopBar(title = "发帖") {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
        }
        XDivider()
        // The top bar and divider stay fixed while this column takes the remaining height through
        // weight(1f) and scrolls on its own.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            // Only the admin role can switch the type. Every other role sees a one-line notice
            // that matches the type fixed at the start.
            if (AuthStore.role == "admin") {
                Row(verticalAlignment = Alignment.Top) {
                    // Each pair is the stored type value and its label. The chip for the current
                    // type is filled with the primary colour and uses onPrimary text, and the
                    // other chip stays transparent inside an outline border.
                    for ((t, label) in listOf("seeker" to "求职帖", "job" to "招工帖")) {
                        Surface(
                            onClick = { type = t },
                            shape = RoundedCornerShape(999.dp),
                            color = if (type == t) MaterialTheme.colorScheme.primary else Color.Transparent,
                            border  = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                        ) {
                            Text(
                                label,
                                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                color = if (type == t) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.secondary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                    }
                }
                Spacer(Modifier.height(14.dp))
            } else {
                Text(
                    text = if (isEmp) "发布招工帖（面向所有求职者公开）" else "发布求职帖（公开介绍自己，企业能看到）",
                    color = XGray,
                    fontSize = 14.sp
                )
                Spacer(Modifier.height(10.dp))
            }

            // 职位名称（仅招工帖）
            if (type == "job") {
                // The title field shows only for job posts, but titleState is never cleared here.
                // If an admin switches back to seeker, the typed title is still held and is still
                // passed to publish.
                SocialField(title, { title = it }, "职位名称（如：食品厂普工）")
                Spacer(Modifier.height(4.dp))
            }

            // One field serves both types, and only the hint changes with type. minLines = 3 gives
            // the description room before it grows.
            SocialField(
                value = desc, hint = if (type == "seeker")
                    "介绍一下自己：求职意向、能做什么、多久能到岗…" else "招工意向说明：薪资结构、食宿、班次、福利…",
                onChange = { desc = it }, minLines = 3
            )
            Spacer(Modifier.height(10.dp))

            // 城市：自动定位 + 下拉
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The menu box wraps only the text field, and menuAnchor ties that field to the
                // box's expand and collapse. The city can also be typed freely through
                // onValueChange.
                ExposedDropdownMenuBox(
                    expanded = cityExpanded, onExpandedChange = { cityExpanded = it },
                ) {
                    OutlinedTextField(
                        value = city,
                        onValueChange = { city = it },
                        label = { Text("城市（默认本市，可改）") },
                        modifier = Modifier.weight(1f).menuAnchor(),
                        singleLine = true,
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(
                                expanded = cityExpanded
                            )
                        }
                    )
                }
                Spacer(Modifier.width(8.dp))
                // A tap runs startLocate with the same permission launcher and states used on
                // entry. The label reads 定位中… for as long as locatingState is true.
                Surface(
                    onClick = { startLocate(ctx, locationPermLauncher, scope, locatingState, cityState, errorState) },
                    shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    Row(Modifier.padding(horizontal = 12.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.MyLocation, null, modifier = Modifier.size(16.dp), tint = XAccent)
                        Text(if (locating) "定位中…" else "定位", Modifier.padding(start = 4.dp), color = XAccent, fontSize = 13.sp)
                    }
                }
            }
            Spacer(Modifier.height(4.dp))

            // 薪资区间
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both salary bounds are kept as raw strings. The positional true sets single, and
                // each side takes half of the row left after the dash through weight(1f).
                SocialField(salaryMin, { salaryMin = it }, "最低薪资", Modifier.weight(1f), true)
                Spacer(Modifier.width(10.dp))
                Text("—", color = XGray)
                Spacer(Modifier.width(10.dp))
                SocialField(salaryMax, { salaryMax = it }, "最高薪资", Modifier.weight(1f), true)
            }
            Spacer(Modifier.height(4.dp))

            // Category and head count exist only on job posts. Like the title, their states keep
            // their values while hidden.
            if (type == "job") {
                ExposedDropdownMenuBox(
                    expanded = categoryExpanded, onExpandedChange = { categoryExpanded = it },
                ) {
                    OutlinedTextField(
                        value = category,
                        onValueChange = { category = it },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        singleLine = true,
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(
                                expanded = categoryExpanded
                            )
                        }
                    )
                }
                Spacer(Modifier.height(4.dp))
                SocialField(count, { count = it }, "招聘人数", single = true)
                Spacer(Modifier.height(4.dp))
            }

            // The hint asks for comma-separated skills, but the text is stored exactly as typed
            // and passed whole to publish.
            SocialField(
                skill, { skill = it },
                if (type == "seeker") "技能（逗号分隔，如：普工，搬运）" else "技能要求（逗号分隔，如：普工，搬运）",
                single = true
            )
            Spacer(Modifier.height(14.dp))

            // 短视频 + 录制 + 缩略图
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("短视频", Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The status text and the remove link appear only once the video state holds a
                // non-blank value. 移除 sets the state to an empty string, which also hides the
                // player below.
                if (video.isNotBlank()) {
                    Text(
                        text = "已上传 ✓",
                        modifier = Modifier.padding(end = 10.dp),
                        color = Color(0xFF00BA7C),
                        fontSize = 13.sp
                    )
                    Text(
                        text = "移除",
                        modifier = Modifier.clickable { video = "" },
                        color = XRed,
                        fontSize = 13.sp
                    )
                    Spacer(Modifier.width(12.dp))
                }
                // The fixed 130dp width stops the button from taking the whole row. The button is
                // disabled while recording is true, and its label then reads 上传中….
                Box(Modifier.width(130.dp)) {
                    // startRecord receives both launchers and the context, so it can choose
                    // between requesting permissions and launching capture directly.
                    XButton(
                        if (recording) "上传中…" else "录制/上传",
                        { startRecord(recordLauncher, permLauncher, ctx) }, enabled = !recording
                    )
                }
            }
            // The player gets the stored video string as is and is shown only while that string is
            // non-blank.
            if (video.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                VideoPlayerView(
                    video,
                    Modifier.fillMaxWidth().height(180.dp)
                )
            }
            Spacer(Modifier.height(20.dp))

            // An error from permissions, locating, recording or publishing shows here above the
            // button. It stays until some callback or helper writes errorState again.
            error?.let { Text(it, color = XRed, fontSize = 14.sp); Spacer(Modifier.height(8.dp)) }
            XButton(
                if (publishing) "发布中…" else "发布",
                {
                    // publish gets every field state, publishingState and onPosted. The button is
                    // disabled while publishing or recording is true, so no post goes out while
                    // the video field may still change.
                    publish(
                        scope, cityState, errorState, typeState, descState, videoState, titleState,
                        publishingState, salaryMinState, salaryMaxState, skillState, categoryState, countState,
                        ctx, onPosted
                    )
                },
                enabled = !publishing && !recording
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Shows one post, its comments and an input row. It starts from the post passed in and swaps in
 * the refreshed copy only when the detail call succeeds. Any other result leaves the current
 * values on screen.
 */
@Composable
fun PostDetailScreen(
    post: Post,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onChat: (String, String) -> Unit,
) {
    val postState = remember { mutableStateOf(post) }
    val commentsState = remember { mutableStateOf<List<Comment>>(emptyList()) }
    val commentText = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Refresh the post, then load its comments.
    LaunchedEffect(post.id) {
        // Keyed on post.id, so opening a different post reruns both loads. The two calls run one
        // after the other in the same coroutine, and a failed detail call is ignored so the
        // comments still load.
        when (val result = apiCall { fetchPostDetail(post) }) {
            is ApiResult.Success -> postState.value = result.data.post
            else -> { }
        }
        when (val comments = apiCall { fetchComments(post) }) {
            is ApiResult.Success -> commentsState.value = comments.data.comments
            else -> { }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        XTopBar(
            title = "帖子",
            navigation = {
                IconButton(onClick = onBack) { }
            },
        )
        XDivider()
        // weight(1f) lets the list take all the height between the top bar and the input row.
        LazyColumn(modifier = Modifier.weight(1f)) {
            item {
                // PostDetailItemContent returns a function that is invoked right away with this
                // item scope. It receives the post and comments states rather than their values,
                // so it reads them as they change.
                PostDetailItemContent(onOpenUser, postState, onChat, commentsState)(this)
            }

            // Reading commentsState.value inside the list builder makes the list rebuild whenever
            // the whole comments list is replaced.
            val comments = commentsState.value
            if (comments.isEmpty()) {
                item { }
            } else {
                // Comment ids are used as item keys, so they must be unique within the list;
                // LazyColumn throws on a duplicate key.
                items(comments, key = { it.id }) { comment ->
                    CommentItem(comment, onOpenUser)
                }
            }
        }

        XDivider()
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SocialField(commentText.value, { commentText.value = it }, "写下你的评论…", Modifier.weight(1f), true)
            Spacer(Modifier.width(8.dp))
            Box(modifier = Modifier.width(96.dp), contentAlignment = Alignment.TopStart) {
                // Disabled while sending is true. sendComment sets the flag before launching, and
                // sendCommentRequest clears it when it ends.
                XButton(
                    text = "发送",
                    onClick = { sendComment(scope, commentText, sending, postState, commentsState) },
                    enabled = !sending.value,
                )
            }
        }
    }
}

/**
 * Text that is empty or only whitespace returns at once and leaves the sending flag untouched.
 * Otherwise sending is set before the coroutine starts, so the button is disabled from the next
 * recomposition, even before the request begins.
 */
private fun sendComment(
    scope: CoroutineScope,
    commentText: MutableState<String>,
    sending: MutableState<Boolean>,
    postState: MutableState<Post>,
    commentsState: MutableState<List<Comment>>,
) {
    val content = commentText.value
    if (content.isBlank()) {
        return
    }
    sending.value = true
    scope.launch {
        sendCommentRequest(postState, commentText, commentsState, sending)
    }
}

/** Posts the comment; on success clears the input and reloads the comments. Always ends sending. */
private suspend fun sendCommentRequest(
    postState: MutableState<Post>,
    commentText: MutableState<String>,
    commentsState: MutableState<List<Comment>>,
    sending: MutableState<Boolean>,
) {
    // On any result other than Success, the input keeps its text so it can be sent again. If the
    // post succeeds but the reload fails, the input is already cleared and the old list stays.
    if (apiCall { postComment(postState, commentText) } is ApiResult.Success) {
        setDetailText(commentText, "")
        val r = apiCall { loadComments(postState) }
        if (r is ApiResult.Success) setDetailComments(commentsState, r.data.comments)
    }
    // The flag is cleared only after the reload has finished, so the button stays disabled until
    // the new list is in place.
    setFlag(sending, false)
}

// State accessors shared by the user profile, compose post and post detail screens.

private fun readProfile(state: MutableState<UserProfileResponse>): UserProfileResponse = state.value

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Each of these accessors only reads or writes .value of the state it is handed, without checks.
 * When two writers get the same state, the last write wins.
 */
internal fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * MutableIntState is read through intValue, which keeps the value as a primitive Int.
 */
internal fun readProfileIndex(state: MutableIntState): Int = state.intValue

/**
 * All the numbered setters share one body: each replaces the whole string of whatever state is
 * passed in. Which form field changes depends only on the argument, not on the number in the name.
 */
private fun setComposeField1(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField3(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField4(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField5(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField6(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setComposeField7(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField8(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField9(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setComposeField10(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setComposeField11(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Replaces the whole post held by the detail state, so readers of postState see the new object on
 * their next read.
 */
internal fun setDetailPost(state: MutableState<Post>, post: Post) {
    state.value = post
}

internal fun currentPost(state: MutableState<Post>): Post = state.value

/**
 * Replaces the list outright rather than merging. For example, a reload returning two comments
 * leaves exactly those two.
 */
internal fun setDetailComments(state: MutableState<List<Comment>>, comments: List<Comment>) {
    state.value = comments
}

internal fun setDetailText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setProfile(state: MutableState<UserProfileResponse>, response: UserProfileResponse) {
    state.value = response
}

/**
 * Writes through intValue, the primitive counterpart of readProfileIndex.
 */
internal fun setProfileIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

// Restart entry points: re-run each screen with the same arguments when its scope recomposes.

@Composable
private fun restartComposePostScreen(onBack: () -> Unit, onPosted: (Post) -> Unit) {
    // Forwards both callbacks unchanged.
    ComposePostScreen(onBack, onPosted)
}

/**
 * Its onAction argument lands on PostDetailScreen's onChat parameter.
 */
@Composable
private fun restartPostDetailScreen(
    post: Post,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onAction: (String, String) -> Unit,
) {
    PostDetailScreen(post, onBack, onOpenUser, onAction)
}

@Composable
private fun restartSocialField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    modifier: Modifier,
    singleLine: Boolean,
    lines: Int,
) {
    // The positional order matches SocialField, so singleLine lands on single and lines on
    // minLines. Unlike SocialField, the modifier has no default here.
    SocialField(value, onValueChange, hint, modifier, singleLine, lines)
}

@Composable
private fun restartUserProfileScreen(
    userId: String,
    onBack: () -> Unit,
    onOpenPost: (Post) -> Unit,
    onAction: (String, String) -> Unit,
) {
    // Forwards the four arguments to UserProfileScreen in the same order.
    UserProfileScreen(userId, onBack, onOpenPost, onAction)
}
