/*
 * Adds one MessageBubble per message to a lazy list, flagging it as own when its sender_id equals
 * myId.
 */
package com.cc.chuchuang.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.cc.chuchuang.data.Message

private fun LazyListScope.ChatMessageItems(messages: List<Message>, myId: String) {
    items(messages) { message ->
        MessageBubble(message, message.sender_id == myId)
    }
}
