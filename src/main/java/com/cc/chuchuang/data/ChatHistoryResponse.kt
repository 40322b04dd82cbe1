/*
 * Deserializes a messages list, which defaults to empty when the input omits it.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatHistoryResponse(
    val messages: List<Message> = emptyList()
)
