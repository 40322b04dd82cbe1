/*
 * Serializable pairing of a required User with an optional ProfileSummary that defaults to null.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: User,
    val profile: ProfileSummary? = null
)
