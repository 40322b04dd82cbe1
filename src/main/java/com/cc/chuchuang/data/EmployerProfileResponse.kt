/*
 * Wraps one EmployerProfile under a profile key, which has no default, so decoding requires it.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class EmployerProfileResponse(
    val profile: EmployerProfile
)
