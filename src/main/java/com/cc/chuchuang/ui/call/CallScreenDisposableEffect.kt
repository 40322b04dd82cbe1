/*
 * Tears down a 1v1 call screen when its Compose effect is disposed: it nulls every SocketManager
 * signaling callback it sets, then hangs up the engine held in the shared MutableState.
 */
package com.cc.chuchuang.ui.call

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.webrtc.RtcEngine

/** 1v1 通话页面退出时：清除 Socket 信令回调并挂断 */
class CallScreenDisposableEffect(private val engine: MutableState<RtcEngine?>) : DisposableEffectResult {
    override fun dispose() {
        SocketManager.onRtcOffer    = null
        SocketManager.onRtcAnswer   = null
        SocketManager.onRtcIce      = null
        SocketManager.onRtcHangup   = null
        SocketManager.onRtcAccept   = null
        SocketManager.onRtcReject   = null
        SocketManager.onRtcOffline  = null
        SocketManager.onDisconnected = null
        // Skipped when the engine state is still null.
        engine.value?.hangup()
    }
}
