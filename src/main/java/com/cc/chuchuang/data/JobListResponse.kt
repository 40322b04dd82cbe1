/*
 * Serializable job list with an optional note; absent fields decode as an empty list and null.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class JobListResponse(
    val jobs: List<Job> = emptyList(),
    val note: String? = null
)
