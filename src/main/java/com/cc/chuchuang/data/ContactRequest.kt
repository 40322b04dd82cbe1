/*
 * Serializable record of three required strings with no defaults: job_id, seeker_id and content.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class ContactRequest(
    val job_id: String,
    val seeker_id: String,
    val content: String
)
