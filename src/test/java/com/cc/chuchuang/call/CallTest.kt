/*
 * Exercises one-to-one calls and multi-party meetings from the app's side, with each remote party
 * played by a Peer: a plain socket.io client signed in with a stub-server token that records every
 * rtc and meeting event it receives. The rule chain resets the backend, registers a seeker (me)
 * and an employer (boss), posts four jobs as boss, signs in as the seeker and grants microphone
 * and camera before the activity starts. Each test then pushes a call or meeting screen, emits
 * signalling as a peer, and uses await to take the app's replies out of got, checking that each
 * reply came from me.
 */
package com.cc.chuchuang.call

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cc.chuchuang.MainActivity
import com.cc.chuchuang.TestBackend
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CreateJobRequest
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.ui.navigation.Nav
import com.cc.chuchuang.ui.navigation.Screen
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.webrtc.SurfaceViewRenderer

/**
 * Calls and meetings from MainActivity (signed in as a seeker, on the seeker home) on the WebRTC
 * stand-in, against the stub server's relay; the other side is a plain socket.io client.
 */
@RunWith(AndroidJUnit4::class)
class CallTest {
    /** The other side, signed in as [account]; keeps what it receives until [await] takes it. */
    class Peer(val account: TestBackend.Account) {
        val id: String get() = account.user.id
        /**
         * Written on the socket's event thread and read or removed on the test thread, so the list
         * must tolerate concurrent access.
         */
        val got = CopyOnWriteArrayList<Pair<String, JSONObject>>()
        /**
         * Connects over websocket only and passes the account's token in the handshake auth map.
         */
        val socket: Socket = IO.socket(System.getProperty("chuchuang.socket"), IO.Options().apply {
            transports = arrayOf("websocket"); auth = mapOf("token" to account.token)
        }).apply {
            for (e in listOf("rtc:call", "rtc:accept", "rtc:reject", "rtc:offer", "rtc:answer", "rtc:ice", "rtc:hangup", "meeting:signal", "meeting:peer-left"))
                // Every listener is registered before connect(), so no event that arrives after
                // connecting is lost; each payload's first argument is cast to a JSONObject.
                on(e) { a -> got += e to a[0] as JSONObject }
            connect()
        }
        fun emit(event: String, vararg kv: Pair<String, Any>) { socket.emit(event, JSONObject(mapOf(*kv))) }
        /**
         * Emits with an acknowledgement and blocks for up to 10 s. If no ack arrives, poll returns
         * null and the !! throws.
         */
        fun ack(event: String, vararg kv: Pair<String, Any>): JSONObject {
            val q = ArrayBlockingQueue<JSONObject>(1)
            socket.emit(event, JSONObject(mapOf(*kv)), Ack { q += it[0] as JSONObject })
            return q.poll(10, TimeUnit.SECONDS)!!
        }
    }

    private val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var me: TestBackend.Account
    private lateinit var boss: TestBackend.Account
    /**
     * Every peer created in a test is kept here so that tearDown can disconnect it.
     */
    private val peers = mutableListOf<Peer>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        TestBackend.reset()
        me = TestBackend.register("seeker")
        boss = TestBackend.register("employer")
        TestBackend.signIn(boss) // jobs fill the seeker home under the call overlay
        runBlocking { repeat(4) { ApiClient.service.createJob(CreateJobRequest("通话岗$it", "通话市")) } }
        TestBackend.signIn(me)
        // Replaces the stack, so the activity, which is launched after this rule body, opens on
        // the seeker home.
        Nav.replace(Screen.SeekerHome)
        // Grants both permissions on the Robolectric application shadow;
        // deniedMicrophoneStartsNeitherCallNorMeeting withdraws audio itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        base
    }.around(rule)

    /**
     * Disconnects each peer's socket once the test ends.
     */
    @After fun tearDown() = peers.forEach { it.socket.disconnect() }

    private fun peer(account: TestBackend.Account) = Peer(account).also { p ->
        peers += p
        // Waits until both the app's socket and the peer's are connected, so that neither side
        // misses events emitted right afterwards.
        rule.waitUntil(10_000) { SocketManager.isConnected && p.socket.connected() }
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun Peer.await(event: String, type: String? = null): JSONObject {
        // An event matches by name and, when a type is given, by data.type; meeting:signal carries
        // offer, answer and ice under data.
        fun find() = got.firstOrNull { (e, o) -> e == event && (type == null || o.getJSONObject("data").getString("type") == type) }
        rule.waitUntil(10_000) { rule.waitForIdle(); find() != null } // the app's effects run while waiting
        // Removes the match from got, so a second await for the same event waits for a new one.
        // Any payload that has a from field must have been sent by me.
        return find()!!.also { got.remove(it) }.second.also { if (it.has("from")) assertEquals(me.user.id, it.getString("from")) }
    }

    /** After the screen before it has left (the same screen type would otherwise be reused). */
    private fun push(s: Screen) { rule.waitForIdle(); rule.runOnUiThread { Nav.push(s) } }
    /** The overlay's 64dp circles, no text: 0 = reject (left), 1 = accept (right). */
    private fun overlayButton(i: Int) {
        val all = rule.onAllNodes(hasClickAction())
        // The size is converted to pixels at the test density, because semantics sizes are
        // reported in pixels.
        val px = with(rule.density) { 64.dp.roundToPx() }
        // Keeps only clickable nodes that are exactly 64dp square, sorts them by left edge and
        // clicks the i-th. With the reject circle left of accept, index 1 clicks accept.
        all[all.fetchSemanticsNodes().withIndex().filter { it.value.size.width == px && it.value.size.height == px }
            .sortedBy { it.value.boundsInRoot.left }[i].index].performClick()
    }
    /**
     * Relies on the hangup button being the last clickable node in the tree.
     */
    private fun clickHangup() = rule.onAllNodes(hasClickAction()).onLast().performClick()
    /**
     * Counts SurfaceViewRenderer views recursively, including renderers nested inside ViewGroups.
     */
    private fun renderers(v: View): Int = (if (v is SurfaceViewRenderer) 1 else 0) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).sumOf { renderers(g.getChildAt(it)) } } ?: 0)

    /**
     * Covers three cases in order. First, calling an employer whose socket never connected shows
     * the offline state. Second, calling boss rings, sends the offer only after the accept,
     * reaches the in-call state after the answer, and sends ICE. Third, a voice call that the peer
     * rejects shows the refusal.
     */
    @Test fun outgoingCallRingsOffersOnAcceptAndShowsStates() {
        val away = TestBackend.register("employer")
        val peer = peer(boss)
        // away is registered but never connects a socket, so nobody can receive this call.
        push(Screen.Call(away.user.id, "不在线", "video", isInitiator = true))
        waitFor("对方不在线")
        clickHangup()

        push(Screen.Call(peer.id, "企业", "video", isInitiator = true))
        // The rtc:call payload carries the call type that was given to the Call screen.
        assertEquals("video", peer.await("rtc:call").getString("type"))
        peer.emit("rtc:accept", "to" to me.user.id)
        // The offer arrives only after rtc:accept, and its SDP must contain the expected offer
        // text.
        assertTrue("stand-in offer" in peer.await("rtc:offer").getString("sdp"))
        peer.emit("rtc:answer", "to" to me.user.id, "sdp" to "v=0 answer")
        waitFor("通话中")
        // ICE goes out nested under candidate, as the three-key map that RtcEngine's observer
        // builds from each IceCandidate.
        assertTrue(peer.await("rtc:ice").getJSONObject("candidate").getString("candidate").startsWith("candidate:"))
        clickHangup()
        peer.await("rtc:hangup")
        // Hanging up sends rtc:hangup and leaves the call screen, returning to the seeker home.
        rule.waitUntil { Nav.current == Screen.SeekerHome }

        push(Screen.Call(peer.id, "企业", "voice", isInitiator = true))
        peer.await("rtc:call")
        peer.emit("rtc:reject", "to" to me.user.id)
        waitFor("对方已拒绝")
    }

    /**
     * An incoming video call shows the overlay. Accepting sends rtc:accept and opens a
     * non-initiator Call screen titled from the peer's id and role, which answers the peer's offer
     * and applies its ICE. A second call, a voice call, is rejected from the overlay, which then
     * closes without any navigation.
     */
    @Test fun incomingCallShowsOverlayAcceptAnswersOfferRejectRefuses() {
        val peer = peer(boss)
        // Waiting for the last posted job shows that the seeker home has loaded before the call
        // arrives.
        waitFor("通话岗3")
        peer.emit("rtc:call", "to" to me.user.id, "type" to "video")
        waitFor("视频通话邀请")
        overlayButton(1)
        peer.await("rtc:accept")
        assertEquals(Screen.Call(peer.id, "用户${peer.id} (企业)", "video", isInitiator = false), Nav.current)
        peer.emit("rtc:offer", "to" to me.user.id, "sdp" to "v=0 offer")
        assertTrue("stand-in answer" in peer.await("rtc:answer").getString("sdp"))
        // Sent in the same three-key shape that RtcEngine.handleIce reads.
        peer.emit("rtc:ice", "to" to me.user.id, "candidate" to mapOf("candidate" to "candidate:9", "sdpMid" to "0", "sdpMLineIndex" to 0))
        waitFor("通话中")
        peer.emit("rtc:hangup", "to" to me.user.id)
        waitFor("对方已挂断")
        // After the remote hangup, the screen stays with its message until the local hangup button
        // is pressed.
        clickHangup()

        peer.emit("rtc:call", "to" to me.user.id, "type" to "voice")
        waitFor("语音通话邀请")
        overlayButton(0)
        peer.await("rtc:reject")
        // Rejecting removes the overlay, and the seeker home stays on top.
        rule.waitUntil { rule.onAllNodesWithText("来电").fetchSemanticsNodes().isEmpty() }
        assertEquals(Screen.SeekerHome, Nav.current)
    }

    /**
     * With RECORD_AUDIO denied, a voice call must show the microphone message and never send
     * rtc:call, and a meeting must close back to the seeker home.
     */
    @Test fun deniedMicrophoneStartsNeitherCallNorMeeting() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        fun deny() { // answers the permission dialog as the system does
            rule.waitForIdle()
            val activity = shadowOf(rule.activity)
            // The permission request is the next activity started for a result; its extras list
            // the permission names being asked for.
            val request = activity.nextStartedActivityForResult.intent
            val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            activity.receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
        }
        val peer = peer(boss)
        push(Screen.Call(peer.id, "企业", "voice", isInitiator = true))
        deny()
        waitFor("未获得麦克风权限")
        clickHangup()
        peer.await("rtc:hangup")
        // got keeps every event that await has not taken, so an rtc:call sent at any point would
        // still be present here.
        assertTrue(peer.got.none { it.first == "rtc:call" })

        push(Screen.Meeting("room1"))
        deny()
        rule.waitUntil(10_000) { Nav.current == Screen.SeekerHome }
    }

    /**
     * Two connect calls made while a connection is already in progress must leave only one socket.
     * The wrapped onRtcCall counts deliveries, and one incoming call must be counted exactly once.
     */
    @Test fun connectingAgainWhileConnectingKeepsOneSocket() {
        val peer = peer(boss)
        val calls = AtomicInteger()
        val show = SocketManager.onRtcCall
        // Wraps the existing handler, so the overlay still appears while deliveries are counted.
        SocketManager.onRtcCall = { calls.incrementAndGet(); show?.invoke(it) }
        SocketManager.disconnect()
        SocketManager.connect()
        SocketManager.connect()
        rule.waitUntil(10_000) { SocketManager.isConnected }
        Thread.sleep(500) // a second socket would be connected by now
        peer.emit("rtc:call", "to" to me.user.id, "type" to "voice")
        waitFor("语音通话邀请")
        // Gives any duplicate delivery time to arrive before the count is checked.
        Thread.sleep(500)
        assertEquals(1, calls.get())
    }

    /**
     * Tests the meeting flow. When the app joins a room with one member, it offers to that member,
     * exchanges answer and ICE, shows both videos, and answers a renegotiation offer. Peers who
     * join later, and a peer that is not a known member, offer to the app and receive answers,
     * never offers.
     */
    @Test fun meetingConnectsToMembersAndLaterPeersRelaysSignalsAndLeaves() {
        val first = peer(boss)
        // first creates the room and joins it, so the app finds one member already present when it
        // opens the meeting.
        val room = first.ack("meeting:create").getString("roomId")
        first.ack("meeting:join", "roomId" to room)
        push(Screen.Meeting(room))
        // As the newcomer, the app sends the offer to the member who is already there.
        val offer = first.await("meeting:signal", "offer")
        assertEquals(room, offer.getString("roomId"))
        waitFor("会议室 · 2 人")
        // Builds signal data; for example, data("answer") gives type answer and sdp "v=0 answer".
        val data = { type: String -> mapOf("type" to type, "sdp" to "v=0 $type") }
        first.emit("meeting:signal", "roomId" to room, "to" to me.user.id, "data" to data("answer"))
        first.await("meeting:signal", "ice")
        rule.waitUntil(10_000) { renderers(rule.activity.window.decorView) == 2 } // local + first
        first.emit("meeting:signal", "roomId" to room, "to" to me.user.id, "data" to data("offer"))
        first.await("meeting:signal", "answer")

        // A later arrival offers to those present, who answer; so is an offer from a peer not yet known.
        val later = peer(TestBackend.register("seeker"))
        later.ack("meeting:join", "roomId" to room)
        // The header count includes the app's own user, so the later arrival brings it to three.
        waitFor("会议室 · 3 人")
        later.emit("meeting:signal", "roomId" to room, "to" to me.user.id, "data" to data("offer"))
        later.await("meeting:signal", "answer")
        val unknown = peer(TestBackend.register("seeker"))
        unknown.emit("meeting:signal", "roomId" to room, "to" to me.user.id, "data" to data("offer"))
        unknown.await("meeting:signal", "answer")
        // Because got still holds every signal that was not awaited, this checks that the app sent
        // these two peers only answers.
        assertTrue((later.got + unknown.got).none { (e, o) -> e == "meeting:signal" && o.getJSONObject("data").getString("type") == "offer" })
        clickHangup()
        // Leaving tells the remaining member through meeting:peer-left, with the app user's uid.
        first.await("meeting:peer-left").let { assertEquals(me.user.id, it.getString("uid")) }
        assertEquals(Screen.SeekerHome, Nav.current)
    }
}
