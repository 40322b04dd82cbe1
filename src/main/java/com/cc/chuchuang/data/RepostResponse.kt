/*
 * Holds a repost reply; absent JSON keys decode as false, false and zero.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class RepostResponse(
    val ok: Boolean = false,
    val reposted: Boolean = false,
    val repost_count: Int = 0
)
