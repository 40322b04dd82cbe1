/*
 * Wraps a seeker profile; profile is null when the payload omits it.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class SeekerProfileResponse(
    val profile: SeekerProfile? = null,
)
