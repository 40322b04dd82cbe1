/*
 * AppRoot picks the composable for the current Nav screen and wires each screen's callbacks to
 * Nav.push, pop or replace, so every move between pages goes through those calls. It also keeps
 * the socket connected only while a user is logged in. From a chat, the meeting flow asks the
 * socket for a room, opens the meeting screen, then sends the room number to the peer as a chat
 * message over REST. When CallController holds an incoming call, it draws a dimmed
 * answer-or-reject overlay after the current screen's content.
 */
package com.cc.chuchuang.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.SendMessageRequest
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.ui.auth.LoginScreen
import com.cc.chuchuang.ui.auth.RegisterScreen
import com.cc.chuchuang.ui.call.CallController
import com.cc.chuchuang.ui.call.CallScreen
import com.cc.chuchuang.ui.call.MeetingScreen
import com.cc.chuchuang.ui.chat.ChatScreen
import com.cc.chuchuang.ui.employer.CandidateDetailScreen
import com.cc.chuchuang.ui.employer.CandidatesScreen
import com.cc.chuchuang.ui.employer.EmployerHome
import com.cc.chuchuang.ui.employer.JobPublishScreen
import com.cc.chuchuang.ui.seeker.JobDetailScreen
import com.cc.chuchuang.ui.seeker.ProfileEditScreen
import com.cc.chuchuang.ui.seeker.SeekerHome
import com.cc.chuchuang.ui.theme.XRed

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Recomposes whenever the state read inside it changes. This is Nav.current for the page and
 * CallController.incoming for the overlay.
 */
@Composable
fun AppRoot() {
    // This value is read again on each composition. It only serves as the LaunchedEffect key, so
    // the effect restarts whenever the value differs from the previous composition.
    val loggedIn = AuthStore.isLoggedIn()
    // The scope is tied to AppRoot's place in the composition. Work launched in it, such as the
    // meeting invite send, is cancelled if AppRoot leaves the composition.
    val scope = rememberCoroutineScope()

    // 登录态变化时维护 socket 连接
    LaunchedEffect(loggedIn) {
        // The effect re-reads the login state when it runs instead of using the captured key. It
        // then connects or disconnects to match the current value.
        if (AuthStore.isLoggedIn()) SocketManager.connect() else SocketManager.disconnect()
    }

    // Binding the screen to s lets each branch read its smart-cast fields. The lambdas capture
    // that instance, so a callback always refers to the screen that built it. On login or
    // registration, any role other than "seeker", including an unknown one, lands on EmployerHome.
    when (val s = Nav.current) {
        is Screen.Login -> LoginScreen(
            onLoginSuccess = { role ->
                if (role == "seeker") Nav.replace(Screen.SeekerHome)
                else Nav.replace(Screen.EmployerHome)
            },
            onGoRegister = { Nav.push(Screen.Register) }
        )
        is Screen.Register -> RegisterScreen(
            onRegistered = { role ->
                if (role == "seeker") Nav.replace(Screen.SeekerHome)
                else Nav.replace(Screen.EmployerHome)
            },
            onBack = { Nav.pop() }
        )
        is Screen.SeekerHome -> SeekerHome(
            onOpenJob = { job -> Nav.push(Screen.JobDetail(job)) },
            onEditProfile = { Nav.push(Screen.ProfileEdit) },
            onOpenChat = { uid, name, jid -> Nav.push(Screen.Chat(uid, name, jid)) },
            onBackToLogin = { Nav.replace(Screen.Login) }
        )
        is Screen.EmployerHome -> EmployerHome(
            onCandidates = { jid, jt -> Nav.push(Screen.Candidates(jid, jt)) },
            onPublishJob = { Nav.push(Screen.JobPublish) },
            onChat = { uid, name, jid -> Nav.push(Screen.Chat(uid, name, jid)) },
            onLogout = { Nav.replace(Screen.Login) }
        )
        is Screen.ProfileEdit -> ProfileEditScreen(
            onBack = { Nav.pop() }
        )
        is Screen.JobDetail -> JobDetailScreen(
            job = s.job,
            onBack = { Nav.pop() },
            onContact = { uid, name -> Nav.push(Screen.Chat(uid, name, s.job.id)) },
            onCall = { uid, name, type -> Nav.push(Screen.Call(uid, name, type, isInitiator = true)) }
        )
        is Screen.JobPublish -> JobPublishScreen(
            onBack = { Nav.pop() }
        )
        is Screen.Candidates -> CandidatesScreen(
            jobId = s.jobId,
            jobTitle = s.jobTitle,
            onBack = { Nav.pop() },
            onDetail = { c -> Nav.push(Screen.CandidateDetail(c, s.jobId)) }
        )
        is Screen.CandidateDetail -> CandidateDetailScreen(
            candidate = s.candidate,
            jobId = s.jobId,
            onBack = { Nav.pop() },
            onChat = { Nav.push(Screen.Chat(s.candidate.user_id, s.candidate.name, s.jobId)) },
            onCall = { type -> Nav.push(Screen.Call(s.candidate.user_id, s.candidate.name, type, isInitiator = true)) }
        )
        is Screen.Chat -> ChatScreen(
            peerId = s.peerId,
            peerName = s.peerName,
            initialJobId = s.jobId,
            onBack = { Nav.pop() },
            onCall = { type -> Nav.push(Screen.Call(s.peerId, s.peerName, type, isInitiator = true)) },
            onMeeting = {
                // 拿到 roomId 后进入会议并把邀请发到聊天
                SocketManager.emitMeeting("meeting:create", emptyMap()) { ack ->
                    val roomId = (ack[0] as? JSONObject)?.optString("roomId")
                    // An ack whose first element is {"roomId":"r7"} yields "r7". If the element is
                    // not a JSONObject, roomId is null. If the key is missing, optString gives an
                    // empty string. In either of those cases nothing is pushed and no invite is
                    // sent.
                    if (!roomId.isNullOrEmpty()) {
                        // The meeting opens before the invite is attempted. The send's outcome
                        // therefore never blocks or undoes entering the room.
                        Nav.push(Screen.Meeting(roomId))
                        // 把会议邀请作为消息发给对方
                        scope.launch {
                            // A failed send is swallowed. The meeting stays open, but the peer
                            // gets no invite. The send runs in AppRoot's scope, so the ack
                            // callback returns at once and other socket events are not held up.
                            runCatching {
                                // The invite text embeds roomId. It is addressed to the chat's
                                // peerId with the chat's jobId, both taken from the captured Chat
                                // screen.
                                ApiClient.service.sendMessageRest(
                                    SendMessageRequest(
                                        s.peerId,
                                        "【会议邀请】房间号：$roomId，点击聊天窗口中的加入会议按钮进入",
                                        s.jobId
                                    )
                                )
                            }
                        }
                    }
                }
            }
        )
        is Screen.Call -> CallScreen(
            peerUid = s.peerUid,
            peerName = s.peerName,
            type = s.type,
            isInitiator = s.isInitiator,
            onExit = { Nav.pop() }
        )
        is Screen.Meeting -> MeetingScreen(
            roomId = s.roomId,
            onExit = { Nav.pop() }
        )
    }

    // 来电全局浮层：在任意页面都能接听/拒绝
    CallController.incoming?.let { ic ->
        IncomingCallOverlay(
            type = ic.type,
            onAccept = {
                CallController.clearIncoming()
                val role = if (ic.fromRole == "employer") "企业" else "求职者"
                Nav.push(Screen.Call(ic.fromUid, "用户${ic.fromUid} ($role)", ic.type, isInitiator = false))
            },
            onReject = {
                CallController.clearIncoming()
                SocketManager.emitRtc("rtc:reject", mapOf("to" to ic.fromUid))
            }
        )
    }
}

/**
 * The accept path clears the incoming call first, which removes the overlay. It then opens a
 * non-initiator call labelled with the caller's uid; any fromRole other than "employer" is shown
 * as a seeker. The reject path clears the call and emits rtc:reject to the caller's uid.
 */
@Composable
private fun IncomingCallOverlay(type: String, onAccept: () -> Unit, onReject: () -> Unit) {
    // Fills the whole area with 85% black, so the page underneath stays faintly visible behind the
    // prompt.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("来电", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 26.sp)
            Spacer(Modifier.height(8.dp))
            // Any type other than "video" shows the voice-call label.
            Text(
                if (type == "video") "视频通话邀请" else "语音通话邀请",
                color = Color.White.copy(alpha = 0.8f), fontSize = 15.sp
            )
            Spacer(Modifier.height(40.dp))
            // The buttons carry no text or icon, so colour alone tells them apart: red reject on
            // the left, green accept on the right.
            Row(verticalAlignment = Alignment.Top) {
                Surface(onClick = onReject, shape = CircleShape,
                    color = XRed, modifier = Modifier.size(64.dp)) {}
                // Inside the Row, this square spacer gives a 40dp horizontal gap between the two
                // 64dp buttons.
                Spacer(Modifier.size(40.dp))
                Surface(onClick = onAccept, shape = CircleShape,
                    color = Color(0xFF00BA7C), modifier = Modifier.size(64.dp)) {}
            }
        }
    }
}
