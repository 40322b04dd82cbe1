/*
 * Decoded notification record; only id must appear in the JSON, and every other field defaults to
 * empty, false or null.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationItem(
    val id: String,
    val type: String = "",
    val content: String = "",
    val is_read: Boolean = false,
    val created_at: String? = null,
    val post_id: String? = null,
    val job_id: String? = null,
    val actor: PostAuthor? = null,
)
