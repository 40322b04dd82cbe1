/*
 * Serializable reply; fields absent from input decode as an empty message and null devCode.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class SendCodeResponse(
    val message: String = "",
    val devCode: String? = null
)
