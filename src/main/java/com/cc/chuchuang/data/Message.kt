/*
 * Holds one serializable message whose snake_case property names are the field names
 * kotlinx.serialization reads and writes.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * Only id and content lack defaults, so decoding requires just those two; type falls back to chat
 * and is_read to false.
 */
@Serializable
data class Message(
    val id: String,
    val sender_id: String? = null,
    val receiver_id: String? = null,
    val job_id: String? = null,
    val content: String,
    val type: String = "chat",
    val is_read: Boolean = false,
    val created_at: String? = null,
    // 扩展字段
    val job_title: String? = null,
    val sender_phone: String? = null,
    val sender_role: String? = null,
    val company_name: String? = null
)
