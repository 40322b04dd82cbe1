/*
 * Renders the conversation at a given index of a lazy list as a row followed by a divider, and
 * turns a click into a call with that peer's id, name and job id.
 */
package com.cc.chuchuang.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cc.chuchuang.ui.components.XDivider

internal class ConversationListItem(
    private val items: List<Conversation>,
    private val onOpenChat: (String, String, String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside the bounds of items.
        val item = items[index]
        ConversationRow(
            item,
            { onOpenChat(item.peerId, item.name, item.jobId) }
        )
        XDivider()
    }
}
