/*
 * Serializable request body holding a single phone string, with no default value.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class SendCodeRequest(
    val phone: String
)
