/*
 * Holds a profile reply; user must be present when decoding, while missing posts decode as an
 * empty list.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileResponse(
    val user: UserProfileData,
    val posts: List<Post> = emptyList()
)
