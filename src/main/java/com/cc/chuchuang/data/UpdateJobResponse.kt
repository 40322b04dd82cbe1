/*
 * Serializable response wrapper holding exactly one Job, with no other fields.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateJobResponse(
    val job: Job
)
