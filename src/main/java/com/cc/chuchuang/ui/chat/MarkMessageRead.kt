package com.cc.chuchuang.ui.chat

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.Message

/**
 * Marks one message as read by its id, catching and discarding any failure.
 */
internal suspend fun markMessageRead(msg: Message) {
                    runCatching { ApiClient.service.markRead(msg.id) }
                }
