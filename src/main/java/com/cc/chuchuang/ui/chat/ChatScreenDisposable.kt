package com.cc.chuchuang.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import com.cc.chuchuang.data.SocketManager

/**
 * When disposed, clears the shared SocketManager.onChatNew callback, whichever screen had set it.
 */
internal val ChatScreenDisposable = object : DisposableEffectResult {
        override fun dispose() {
            SocketManager.onChatNew = null
        }
    }
