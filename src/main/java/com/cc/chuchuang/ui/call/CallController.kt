/*
 * Holds one pending incoming call in Compose state; composables reading incoming recompose
 * whenever showIncoming or clearIncoming replace it.
 */
package com.cc.chuchuang.ui.call

import androidx.compose.runtime.mutableStateOf

/** 1v1 通话状态控制器（全局单例） */
object CallController {
    private val incomingState = mutableStateOf<IncomingCall?>(null)

    val incoming: IncomingCall? get() = incomingState.value

    fun showIncoming(call: IncomingCall) { incomingState.value = call }
    fun clearIncoming()                  { incomingState.value = null }
}
