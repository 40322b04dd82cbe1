/*
 * Holds a rematch result; missing fields decode as false and zero.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class RematchResponse(
    val ok: Boolean = false,
    val matchedCount: Int = 0,
)
