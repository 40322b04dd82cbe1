/*
 * Draws two call screens, a one-to-one call and a multi-party meeting. Each renders local and
 * remote WebRTC streams and wires socket signalling callbacks to an engine kept in Compose state.
 * On first composition each screen checks microphone and camera permissions and then either starts
 * right away or asks for the missing ones and starts from the permission callback. The engine is
 * created lazily by ensureEngine or startMeeting. The socket handlers forward offers, answers, ICE
 * and membership events to that engine for as long as the screen stays composed.
 */
package com.cc.chuchuang.ui.call

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.webrtc.MeetingEngine
import com.cc.chuchuang.webrtc.RtcEngine
import com.cc.chuchuang.webrtc.RtcFactory
import org.json.JSONObject
import org.webrtc.MediaStream
import org.webrtc.SurfaceViewRenderer

// WebRTC 通话界面

@Composable
fun CallScreen(
    peerUid: String,
    peerName: String,
    type: String,            // "video" 为视频通话
    isInitiator: Boolean,
    onExit: () -> Unit,
) {
    val context = LocalContext.current
    // Both streams stay null until the engine reports them through its callbacks. VideoSurface
    // then rebuilds its renderer when either value changes.
    val localStream = remember { mutableStateOf<MediaStream?>(null) }
    val remoteStream = remember { mutableStateOf<MediaStream?>(null) }
    var micOn by remember { mutableStateOf(true) }
    // The camera starts enabled only for a "video" call. For any other type the camera button is
    // not shown at all.
    var cameraOn by remember { mutableStateOf(type == "video") }
    // This text is shown under the peer name and is overwritten by every socket and engine
    // callback below, so the latest event wins.
    var callState by remember { mutableStateOf("连接中…") }

    // 引擎需要跨回调访问，这里用可空变量持有
    val engine = remember { mutableStateOf<RtcEngine?>(null) }

    // Runs only when some permission was missing at launch. It repeats the start sequence of the
    // LaunchedEffect below, so both paths send the same rtc:call or rtc:accept.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        // Only the missing permissions are in results. Without the microphone nothing starts; a
        // video call without the camera goes on with audio alone (LocalMedia checks the camera).
        if (results[Manifest.permission.RECORD_AUDIO] == false) {
            // A null result means the permission was already granted and never requested. Only an
            // explicit false stops here, for example results of {CAMERA=false} still start an
            // audio-only call.
            callState = "未获得麦克风权限"
            return@rememberLauncherForActivityResult
        }
        // ensureEngine builds the engine only if none exists yet, so reaching this after the
        // LaunchedEffect path cannot create a second engine.
        ensureEngine(context, peerUid, type, engine, localStream, remoteStream) { callState = it }
        engine.value?.start()
        if (isInitiator) SocketManager.emitRtc("rtc:call", mapOf("to" to peerUid, "type" to type))
        else SocketManager.emitRtc("rtc:accept", mapOf("to" to peerUid))
    }

    // Each assignment replaces whatever handler SocketManager held before, so only the screen
    // composed most recently receives RTC events. Every handler drops signals whose sender is not
    // peerUid.
    DisposableEffect(Unit) {
        // Signals that arrive before the engine exists are lost, because engine.value is still
        // null and the safe call does nothing.
        SocketManager.onRtcOffer = { sig -> if (sig.from == peerUid) sig.sdp?.let { engine.value?.handleOffer(it) } }
        SocketManager.onRtcAnswer = { sig -> if (sig.from == peerUid) sig.sdp?.let { engine.value?.handleAnswer(it) } }
        SocketManager.onRtcIce = { sig -> if (sig.from == peerUid) sig.candidate?.let { engine.value?.handleIce(it) } }
        // A remote hang-up only updates the text and tears down the engine. The screen stays open
        // until the user presses the end button.
        SocketManager.onRtcHangup = { sig ->
            if (sig.from == peerUid) {
                callState = "对方已挂断"
                engine.value?.hangup()
            }
        }
        // The callee's rtc:accept makes the caller send its offer.
        SocketManager.onRtcAccept = { sig -> if (sig.from == peerUid) engine.value?.createOffer() }
        SocketManager.onRtcReject = { sig -> if (sig.from == peerUid) callState = "对方已拒绝" }
        SocketManager.onRtcOffline = { sig -> if (sig.from == peerUid) callState = "对方不在线" }
        // Unlike the handlers above, this one has no sender check, because a socket disconnect
        // affects every call.
        SocketManager.onDisconnected = { callState = "连接中断" }

        // The DisposableEffect lambda must end with a DisposableEffectResult, so this call's
        // return value decides what runs when the screen leaves composition.
        CallScreenDisposableEffect(engine)
    }

    // 首次进入：申请权限并发起
    LaunchedEffect(Unit) {
        // For "video" this is [RECORD_AUDIO, CAMERA]; otherwise it is just [RECORD_AUDIO].
        val perms = needPermissions(type)
        val missing = perms.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            ensureEngine(context, peerUid, type, engine, localStream, remoteStream) { callState = it }
            engine.value?.start()
            // The initiator rings the peer; its offer follows the peer's rtc:accept. The callee
            // accepts once its engine is ready and responds through handleOffer when the offer
            // arrives.
            if (isInitiator) SocketManager.emitRtc("rtc:call", mapOf("to" to peerUid, "type" to type))
            else SocketManager.emitRtc("rtc:accept", mapOf("to" to peerUid))
        } else {
            // Only the missing permissions are requested. That is why the launcher callback treats
            // an absent key as already granted.
            permLauncher.launch(missing.toTypedArray())
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // For video, the remote stream fills the screen and the mirrored local preview sits in a
        // 120×180 dp box in the top-end corner. Audio calls show no video surface.
        if (type == "video") {
            VideoSurface(remoteStream.value, modifier = Modifier.fillMaxSize())
            Box(
                modifier = Modifier.align(Alignment.TopEnd).padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                VideoSurface(localStream.value, modifier = Modifier.size(120.dp, 180.dp), mirror = true)
            }
        }

        Column(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(callState, color = Color.White, fontSize = 14.sp)
            Spacer(Modifier.height(20.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
                // The MicOff icon is always shown. The on/off state is carried by the button
                // colour through active, and the first audio track is enabled or disabled to
                // match.
                RoundAction(icon = Icons.Default.MicOff, active = micOn, onClick = {
                    micOn = !micOn
                    localStream.value?.audioTracks?.firstOrNull()?.setEnabled(micOn)
                })
                if (type == "video") {
                    RoundAction(icon = Icons.Default.VideocamOff, active = cameraOn, onClick = {
                        cameraOn = !cameraOn
                        localStream.value?.videoTracks?.firstOrNull()?.setEnabled(cameraOn)
                    })
                }
                // Hanging up tells the peer first, then closes the local engine, then leaves the
                // screen.
                RoundAction(icon = Icons.Default.CallEnd, active = false, danger = true, onClick = {
                    SocketManager.emitRtc("rtc:hangup", mapOf("to" to peerUid))
                    engine.value?.hangup()
                    onExit()
                })
            }
        }

        Text(peerName, modifier = Modifier.align(Alignment.TopCenter).padding(top = 60.dp), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun RoundAction(
    icon: ImageVector,
    active: Boolean,
    danger: Boolean = false,
    onClick: () -> Unit,
) {
    // The colour is chosen in priority order: danger beats active. For example, the end button
    // passes active=false and danger=true and is always red, while the mic button is
    // accent-coloured when on and grey when off.
    Surface(
        onClick = onClick,
        shape = CircleShape,
        color = when {
            danger -> Color(0xFFE0245E)
            active -> XAccent
            else -> Color(0xFF38444D)
        },
        contentColor = Color.White,
        modifier = Modifier.size(58.dp),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(26.dp))
        }
    }
}

/**
 * Renders the first video track of a stream, or stays black when the stream is null or has no
 * video track.
 */
@Composable
fun VideoSurface(stream: MediaStream?, modifier: Modifier = Modifier, mirror: Boolean = false) {
    // 流变化时重建渲染器
    key(stream) {
        // key(stream) disposes this AndroidView and builds a new one whenever the stream instance
        // changes. A new stream therefore runs factory again instead of reusing a renderer bound
        // to the old track.
        AndroidView(
            modifier = modifier,
            factory = { ctx ->
                SurfaceViewRenderer(ctx).apply {
                    // All renderers share the EGL context from RtcFactory, which lets decoded
                    // frames be drawn on each surface.
                    init(RtcFactory.eglBase.eglBaseContext, null)
                    setMirror(mirror)
                    // Places the renderer's surface above a regular SurfaceView in the same window
                    // but still behind the window itself, which is how the small preview can draw
                    // over the full-screen remote view.
                    setZOrderMediaOverlay(true)
                    // The renderer becomes a sink of the track here, and onRelease removes that
                    // sink before releasing the renderer, so a disposed view no longer receives
                    // frames.
                    stream?.videoTracks?.firstOrNull()?.addSink(this)
                }
            },
            update = { view ->
                view.setMirror(mirror)
            },
            onRelease = { view -> stream?.videoTracks?.firstOrNull()?.removeSink(view); view.release() },
        )
    }
}

// ---------------------------------------------------------------------------
// 会议室
// ---------------------------------------------------------------------------

@Composable
fun MeetingScreen(roomId: String, onExit: () -> Unit) {
    val context = LocalContext.current
    val localStream = remember { mutableStateOf<MediaStream?>(null) }
    // A snapshot map, so adding or removing a peer's stream recomposes the grid.
    val remoteStreams = remember { mutableStateMapOf<String, MediaStream>() }
    val engine = remember { mutableStateOf<MeetingEngine?>(null) }
    var micOn by remember { mutableStateOf(true) }
    var cameraOn by remember { mutableStateOf(true) }
    // Starts at 1 to count this user. The join acknowledgement in startMeeting replaces it, and
    // peer events adjust it by one.
    var memberCount by remember { mutableIntStateOf(1) }

    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results: Map<String, Boolean> ->
        // As for a call: without the microphone the meeting is left before it starts.
        if (results[Manifest.permission.RECORD_AUDIO] == false) onExit()
        else startMeeting(context, roomId, engine, localStream, remoteStreams, { memberCount = it })
    }

    // As in CallScreen, these assignments replace any earlier SocketManager handlers for the
    // lifetime of this screen.
    DisposableEffect(Unit) {
        SocketManager.onMeetingPeerJoined = setOnMeetingPeerJoined@{ ev ->
            // 有人加入：成员数 +1 并与其建立连接
            // The newcomer offers to everyone present (startMeeting), so this side only opens the
            // connection and answers that offer.
            val uid = ev.uid ?: return@setOnMeetingPeerJoined
            // The user's own join is ignored, so it is not counted twice. When AuthStore.userId is
            // null, it is compared with an empty string.
            if (uid == (AuthStore.userId ?: "")) return@setOnMeetingPeerJoined
            memberCount += 1
            engine.value?.connectTo(uid, offer = false)
        }
        SocketManager.onMeetingPeerLeft = setOnMeetingPeerLeft@{ ev ->
            val uid = ev.uid ?: return@setOnMeetingPeerLeft
            // A leave is not filtered by own uid or roomId. Each event lowers the count by one and
            // drops that peer's tile and connection.
            memberCount -= 1
            remoteStreams.remove(uid)
            engine.value?.leavePeer(uid)
        }
        // Signals are passed to the engine only when they belong to this room and carry both a
        // sender and a payload.
        SocketManager.onMeetingSignal = { sig ->
            if (sig.roomId == roomId && sig.from != null && sig.data != null) {
                engine.value?.handleSignal(sig.from, sig.data)
            }
        }

        // Supplies this effect's disposal result, as CallScreenDisposableEffect does for a call.
        MeetingScreenDisposableEffect(roomId, engine)
    }

    // A meeting always asks for both microphone and camera, whatever the call type elsewhere.
    LaunchedEffect(Unit) {
        val perms = listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val missing = perms.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) startMeeting(context, roomId, engine, localStream, remoteStreams, { memberCount = it })
        else permLauncher.launch(missing.toTypedArray())
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        // 简单的网格：把 local + 各个远端排开，只有本地时 1 列，否则 2 列
        val all = listOf<Pair<String, MediaStream?>>("__local__" to localStream.value) +
            remoteStreams.map { it.key to it.value }
        // Example: local plus three remotes gives four entries, so two rows of two. Local plus two
        // remotes gives [local, first] and then the last tile alone in its row.
        val cols = if (all.size == 1) 1 else 2
        Column(
            modifier = Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The "__local__" key marks the first entry as the user's own preview, which is the
            // only tile drawn mirrored. Each tile is 240 dp high and splits the row width by
            // weight.
            all.chunked(cols).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { (uid, s) ->
                        if (uid == "__local__") VideoSurface(s, mirror = true, modifier = Modifier.weight(1f).height(240.dp))
                        else VideoSurface(s, modifier = Modifier.weight(1f).height(240.dp))
                    }
                }
            }
        }

        // Shows memberCount as it is, including any drift from unmatched join and leave events.
        Text("会议室 · $memberCount 人", modifier = Modifier.align(Alignment.TopCenter).padding(top = 12.dp), color = Color.White, fontSize = 15.sp)

        Row(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 36.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RoundAction(icon = Icons.Default.MicOff, active = micOn) {
                micOn = !micOn; localStream.value?.audioTracks?.firstOrNull()?.setEnabled(micOn)
            }
            RoundAction(icon = Icons.Default.VideocamOff, active = cameraOn) {
                cameraOn = !cameraOn; localStream.value?.videoTracks?.firstOrNull()?.setEnabled(cameraOn)
            }
            // The end button here only calls onExit. It sends no socket event of its own.
            RoundAction(icon = Icons.Default.CallEnd, active = false, danger = true) { onExit() }
        }
    }
}

/**
 * Audio is always required. The camera is added only for type "video".
 */
private fun needPermissions(type: String): Array<String> {
    val list = mutableListOf(Manifest.permission.RECORD_AUDIO)
    if (type == "video") list.add(Manifest.permission.CAMERA)
    return list.toTypedArray()
}

private fun ensureEngine(
    context: Context,
    peerUid: String,
    type: String,
    engine: MutableState<RtcEngine?>,
    localStream: MutableState<MediaStream?>,
    remoteStream: MutableState<MediaStream?>,
    onState: (String) -> Unit,
) {
    // The null check keeps a single engine per screen even though both the LaunchedEffect and the
    // permission callback call this function. Each callback relays one engine event to peerUid as
    // the matching rtc:* socket event.
    if (engine.value == null) {
        engine.value = RtcEngine(
            context = context,
            peerUid = peerUid,
            video = type == "video",
            onLocalStream = { localStream.value = it },
            onRemoteStream = { remoteStream.value = it; onState("通话中") },
            onIceCandidate = { c -> SocketManager.emitRtc("rtc:ice", mapOf("to" to peerUid, "candidate" to c)) },
            onOfferCreated = { sdp -> SocketManager.emitRtc("rtc:offer", mapOf("to" to peerUid, "sdp" to sdp)) },
            onAnswerCreated = { sdp -> SocketManager.emitRtc("rtc:answer", mapOf("to" to peerUid, "sdp" to sdp)) },
            onDisconnected = { onState("连接中断") },
        )
    }
}

private fun startMeeting(
    context: Context,
    roomId: String,
    engine: MutableState<MeetingEngine?>,
    localStream: MutableState<MediaStream?>,
    remoteStreams: MutableMap<String, MediaStream>,
    setMemberCount: (Int) -> Unit,
) {
    // An engine already in state is reused. start and the join request still run on every call to
    // this function.
    val me = engine.value ?: run {
        // Every outgoing signal is wrapped as meeting:signal with roomId and target uid. For ICE,
        // the candidate map is merged with {"type": "ice"}, and because the right-hand map wins in
        // Kotlin's map plus, an existing "type" key in the candidate is overwritten.
        val e = MeetingEngine(
            context = context,
            myUid = AuthStore.userId ?: "",
            onLocalStream = { localStream.value = it },
            onRemoteStream = { uid, s -> remoteStreams[uid] = s },
            onPeerLeft = { uid -> remoteStreams.remove(uid) },
            onIceCandidate = { to, c -> SocketManager.emitMeeting("meeting:signal", mapOf("roomId" to roomId, "to" to to, "data" to (c + mapOf("type" to "ice")))) },
            onOfferCreated = { to, sdp -> SocketManager.emitMeeting("meeting:signal", mapOf("roomId" to roomId, "to" to to, "data" to mapOf("type" to "offer", "sdp" to sdp))) },
            onAnswerCreated = { to, sdp -> SocketManager.emitMeeting("meeting:signal", mapOf("roomId" to roomId, "to" to to, "data" to mapOf("type" to "answer", "sdp" to sdp))) },
        )
        engine.value = e
        e
    }
    // The local stream is started before joining, so the tracks exist before connections to other
    // members are opened.
    me.start(useVideo = true)
    // The acknowledgement's first argument is expected to be a JSON object with a "members" array.
    // Any other shape leaves the member count and connections unchanged.
    SocketManager.emitMeeting("meeting:join", mapOf("roomId" to roomId)) { args ->
        val body = args[0] as? JSONObject
        val arr = body?.optJSONArray("members")
        if (arr != null) {
            // Example: members [A, me, B] gives others [A, B], so the count becomes 3 and
            // connections to A and B are opened.
            val others = (0 until arr.length())
                .map { arr.getJSONObject(it).optString("uid") }
                .filter { it != (AuthStore.userId ?: "") }
            setMemberCount(others.size + 1)
            // Here the joiner connects to and offers everyone already present. Later arrivals
            // offer in turn, and the peer-joined handler opens their connections.
            others.forEach { me.connectTo(it) }
        }
    }
}
