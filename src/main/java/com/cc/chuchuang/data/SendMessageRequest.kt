/*
 * Serializable payload of recipient and content; job_id may be omitted and then defaults to null.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequest(
    val to: String,
    val content: String,
    val job_id: String? = null
)
