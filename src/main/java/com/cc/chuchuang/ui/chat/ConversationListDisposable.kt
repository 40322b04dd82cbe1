package com.cc.chuchuang.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import com.cc.chuchuang.data.SocketManager

/**
 * When disposed, nulls SocketManager.onChatNew, the same field ChatScreenDisposable clears, so
 * either one drops the other's handler.
 */
internal val ConversationListDisposable = object : DisposableEffectResult {
        override fun dispose() {
            SocketManager.onChatNew = null
        }
    }
