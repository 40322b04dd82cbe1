/*
 * Decoded like result; missing JSON fields default to false or zero.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class LikeResponse(
    val ok: Boolean = false,
    val liked: Boolean = false,
    val like_count: Int = 0,
)
