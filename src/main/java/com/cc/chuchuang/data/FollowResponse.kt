/*
 * Holds a serializable follow result; fields missing from the input default to false, false and
 * zero followers.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class FollowResponse(
    val ok: Boolean = false,
    val followed: Boolean = false,
    val followers: Int = 0,
)
