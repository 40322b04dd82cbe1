/*
 * Serializable result pairing a Job with matchedCount, which becomes zero when the field is
 * absent.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateJobResponse(
    val job: Job,
    val matchedCount: Int = 0,
)
