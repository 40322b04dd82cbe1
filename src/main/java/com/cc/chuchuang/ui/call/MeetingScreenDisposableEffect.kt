/*
 * Tears down a multi-party meeting screen on disposal: it clears the three meeting signaling
 * callbacks, emits a meeting:leave event carrying roomId, then hangs up the engine.
 */
package com.cc.chuchuang.ui.call

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.webrtc.MeetingEngine

/** 多方会议页面退出时：清除信令回调，发 leave 并关闭 Engine */
class MeetingScreenDisposableEffect(private val roomId: String, private val engine: MutableState<MeetingEngine?>) : DisposableEffectResult {
    override fun dispose() {
        SocketManager.onMeetingPeerJoined = null
        SocketManager.onMeetingPeerLeft   = null
        SocketManager.onMeetingSignal     = null
        SocketManager.emitMeeting("meeting:leave", mapOf("roomId" to roomId))
        // Skipped when the engine state is still null.
        engine.value?.hangup()
    }
}
