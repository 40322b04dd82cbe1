package com.cc.chuchuang.ui.chat

/**
 * Returns a click handler. The "__sys__" thread opens nothing; others pass peerId, name and jobId.
 */
internal fun openAction(
    conv: Conversation,
    onOpenChat: (String, String, String) -> Unit,
): () -> Unit = openAction@{
                if (conv.peerId == "__sys__") {
                    // System notification thread: no real peer to chat with.
                    return@openAction
                }
                onOpenChat(conv.peerId, conv.name, conv.jobId.orEmpty())
            }
