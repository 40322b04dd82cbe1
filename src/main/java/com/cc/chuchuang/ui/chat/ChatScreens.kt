/*
 * Turns the server's message list into one row per chat partner plus a system-notice row, and
 * renders both that list and a one-to-one chat with bubbles and a send bar. Both screens reload by
 * bumping a tick counter that a LaunchedEffect is keyed on. The socket's onChatNew handler bumps
 * that tick, and each screen overwrites the handler when it enters, so the screen that registered
 * last is the one that reacts. After each history load, the chat fires one mark-read call per
 * unread incoming message. Sending hands the input, sending-flag and tick holders to
 * sendChatMessage.
 */
package com.cc.chuchuang.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.Message
import com.cc.chuchuang.data.MessagesResponse
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.components.Avatar
import com.cc.chuchuang.ui.components.EmptyState
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.components.XIcon
import com.cc.chuchuang.ui.components.XIcons
import com.cc.chuchuang.ui.components.XTopBar
import com.cc.chuchuang.ui.navigation.Nav
import com.cc.chuchuang.ui.navigation.Screen
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray
import com.cc.chuchuang.util.formatDateTime
import kotlinx.coroutines.launch

/**
 * Groups messages by the other participant and keeps first-seen order, with the system row first
 * if it exists. Each row's text and time come from that peer's last message in response order, and
 * its badge counts unread messages the peer sent. Example: [A→me unread "hi", me→A "ok", A→me
 * unread "?"] yields one row for A showing "?" with unread 2.
 */
private fun buildConversations(resp: MessagesResponse): List<Conversation> {
    // Without a logged-in user a message's direction can't be decided, so the list is empty.
    val me = AuthStore.userId ?: return emptyList()
    // Messages with a sender whose type is neither "system" nor "chat" fall into neither list and
    // are dropped.
    val sysMsgs = resp.messages.filter { it.type == "system" || it.sender_id == null }
    val chatMsgs = resp.messages.filter { it.type == "chat" && it.sender_id != null }
    val convMap = LinkedHashMap<String, Conversation>()
    if (sysMsgs.isNotEmpty()) {
        // Like each chat row, the system row shows the last (newest) system message in response
        // order.
        val last = sysMsgs.last()
        convMap["__sys__"] = Conversation("__sys__", "系统通知", last.content,
            formatDateTime(last.created_at), sysMsgs.count { !it.is_read }, null)
    }
    for (msg in chatMsgs) {
        // For my own messages the peer is the receiver, otherwise it is the sender; a message with
        // no resolvable peer is skipped.
        val peer = (if (msg.sender_id == me) msg.receiver_id else msg.sender_id) ?: continue
        // The display name is fixed by the peer's first message, because the copy below never
        // changes it.
        val name = msg.company_name ?: msg.sender_phone ?: "用户$peer"
        val ex = convMap[peer]
        if (ex == null) {
            convMap[peer] = Conversation(peer, name, msg.content, formatDateTime(msg.created_at),
                if (msg.sender_id != me && !msg.is_read) 1 else 0, msg.job_id)
        } else {
            // jobId follows the newest message that carries one, so a later message without a job
            // keeps the earlier job.
            convMap[peer] = ex.copy(
                lastContent = msg.content,
                lastTime = formatDateTime(msg.created_at),
                unread = ex.unread + (if (msg.sender_id != me && !msg.is_read) 1 else 0),
                jobId = msg.job_id ?: ex.jobId
            )
        }
    }
    return convMap.values.toList()
}

// 会话列表
@Composable
fun ConversationListScreen(onOpenChat: (peerId: String, peerName: String, jobId: String) -> Unit) {
    var conversations by remember { mutableStateOf<List<Conversation>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var tick by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Keyed on tick, so each increment cancels any running fetch and starts a new one. On error
    // the previous list stays and only the loading flag is cleared.
    LaunchedEffect(tick) {
        when (val r = apiCall { fetchMessages() }) {
            is ApiResult.Success -> { conversations = buildConversations(r.data); loading = false }
            is ApiResult.Error -> { loading = false }
        }
    }
    DisposableEffect(Unit) {
        // onChatNew is one shared slot that ChatScreen also assigns, so events reach whichever
        // screen ran its effect last. Here every new chat message, for any peer, triggers a full
        // refetch.
        SocketManager.onChatNew = { tick++ }
        ConversationListDisposable
    }

    Column(Modifier.fillMaxSize()) {
        XTopBar("消息")
        XDivider()
        // loading is true only before the first result, so later refreshes keep showing the
        // current list instead of the loading text.
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("加载中…", color = XGray) }
            conversations.isEmpty() -> EmptyState("暂无消息\n企业联系您或您主动联系企业后，会显示在这里")
            else -> LazyColumn {
                // Keys are unique because buildConversations stores one entry per peer id.
                items(conversations, key = { it.peerId }) { c ->
                    ConversationRow(c, openAction(c, onOpenChat))
                }
            }
        }
    }
}

@Composable
fun ConversationRow(conv: Conversation, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The system row has no person's name, so it gets a fixed avatar character.
        Avatar(if (conv.peerId == "__sys__") "通" else conv.name)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(conv.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f))
                Text(conv.lastTime, fontSize = 12.sp, color = XGray)
            }
            Spacer(Modifier.height(4.dp))
            Text(conv.lastContent, fontSize = 14.sp, color = XGray, maxLines = 1)
        }
        // The badge appears only for a positive count, and tapping it runs the same action as the
        // row.
        if (conv.unread > 0) {
            Spacer(Modifier.width(10.dp))
            Box(Modifier.size(20.dp).clickable { onClick() }.background(XAccent, CircleShape),
                contentAlignment = Alignment.Center) {
                Text(conv.unread.toString(), color = Color.White, fontSize = 11.sp) }
        }
    }
}

// 聊天页
@Composable
fun ChatScreen(peerId: String, peerName: String, initialJobId: String?,
               onBack: () -> Unit, onCall: (type: String) -> Unit, onMeeting: () -> Unit) {
    // With no user id, me is an empty string, and only a message whose sender_id equals it is
    // drawn as mine.
    val me = AuthStore.userId ?: ""
    var messages by remember { mutableStateOf<List<Message>>(emptyList()) }
    // These three are held as MutableState objects rather than only delegated vars because the
    // holders themselves are passed to sendChatMessage.
    val inputState = remember { mutableStateOf("") }; var input by inputState
    val sendingState = remember { mutableStateOf(false) }; var sending by sendingState
    val tickState = remember { mutableIntStateOf(0) }; var tick by tickState
    val scope = rememberCoroutineScope()

    // This runs in the tick effect below, so a new tick cancels an earlier fetch still in flight
    // and an older history never replaces a newer one.
    suspend fun load() {
        when (val r = apiCall { fetchChatHistory(peerId) }) {
            is ApiResult.Success -> {
                messages = r.data.messages
                // The history is replaced wholesale. Each unread message from the peer is marked
                // read in its own coroutine on the screen scope, not the effect's, so a newer tick
                // does not cancel marking already started; results of these calls are ignored.
                r.data.messages.filter { it.sender_id == peerId && !it.is_read }
                    .forEach { m -> scope.launch {
                        // 标记已读
                        apiCall { markMessageRead(m) }
                    } }
            }
            is ApiResult.Error -> {}
        }
    }
    LaunchedEffect(tick) { load() }
    DisposableEffect(Unit) {
        SocketManager.onChatNew = { m ->
            if (m.sender_id == peerId || (m.receiver_id == peerId && m.sender_id == me)) tick++
        }
        ChatScreenDisposable
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { XIcon(XIcons.Back, "返回") }
            Text(peerName, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f))
            IconButton(onClick = { onCall("voice") }) { XIcon(XIcons.Call, "语音") }
            IconButton(onClick = { onCall("video") }) { XIcon(XIcons.Video, "视频") }
            IconButton(onClick = onMeeting) { XIcon(XIcons.Target, "会谈") }
        }
        XDivider()

        LazyColumn(Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Bubbles appear in the order the history returns them, keyed by message id.
            items(messages, key = { it.id }) { m ->
                MessageBubble(m, mine = m.sender_id == me)
            }
        }
        XDivider()

        // 输入框
        Row(
            Modifier.fillMaxWidth().imePadding().padding(8.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            OutlinedTextField(
                value = input, onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("输入消息") },
                maxLines = 4,
                shape = RoundedCornerShape(22.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = XAccent,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                )
            )
            Spacer(Modifier.width(8.dp))
            // sending is set before launching, so a second tap before the coroutine runs is
            // rejected. A blank job id is passed as null.
            IconButton(
                onClick = {
                    val content = input.trim()
                    if (content.isEmpty() || sending) return@IconButton
                    sending = true
                    scope.launch {
                        sendChatMessage(peerId, content, initialJobId?.ifBlank { null },
                            inputState, sendingState, tickState)
                    }
                },
                enabled = input.isNotBlank()
            ) { XIcon(XIcons.Send, "发送", tint = XAccent) }
        }
    }
}

/**
 * Aligns my messages to the end and others to the start, with the small corner on the sender's
 * side. It adds a join button for meeting invites, the job title when present, and the timestamp.
 */
@Composable
fun MessageBubble(m: Message, mine: Boolean) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Surface(
            shape = RoundedCornerShape(
                topStart = 18.dp, topEnd = 18.dp,
                bottomEnd = if (mine) 4.dp else 18.dp,
                bottomStart = if (mine) 18.dp else 4.dp
            ),
            color = if (mine) XAccent else MaterialTheme.colorScheme.surfaceVariant,
            contentColor = if (mine) Color.White else MaterialTheme.colorScheme.onSurface
        ) {
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(m.content, fontSize = 15.sp)
                // A meeting invite (sent by AppRoot) names its room; the button opens that meeting.
                if (m.content.startsWith("【会议邀请】房间号：")) {
                    // The room number is the text between "房间号：" and the next "，". For
                    // "【会议邀请】房间号：123，…" it is "123"; with no "，" the whole remainder is used.
                    TextButton(onClick = {
                        Nav.push(Screen.Meeting(m.content.substringAfter("房间号：").substringBefore("，")))
                    }) { Text("加入会议", color = if (mine) Color.White else XAccent) }
                }
                // The job title shows only when both the job id and the title are present.
                if (m.job_id != null && m.job_title != null) {
                    Text(m.job_title.orEmpty(), fontSize = 11.sp,
                        color = if (mine) Color.White.copy(alpha = 0.8f) else XGray)
                }
                Text(formatDateTime(m.created_at), fontSize = 10.sp,
                    color = if (mine) Color.White.copy(alpha = 0.7f) else XGray)
            }
        }
    }
}
