/*
 * Serializable request body that carries a single status string for a job.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateJobRequest(
    val status: String
)
