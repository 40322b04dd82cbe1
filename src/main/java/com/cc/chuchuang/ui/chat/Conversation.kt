/*
 * Holds one chat conversation's peer, latest message, unread count and optional job.
 */
package com.cc.chuchuang.ui.chat

data class Conversation(
    val peerId: String,
    val name: String,
    val lastContent: String,
    val lastTime: String,
    val unread: Int,
    val jobId: String?
)
