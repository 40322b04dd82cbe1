/*
 * Serializable upload result whose url and size fall back to their defaults when absent from
 * decoded input.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class UploadResponse(
    val url: String = "",
    val size: Long = 0
)
