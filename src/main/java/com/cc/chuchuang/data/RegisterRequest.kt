/*
 * Serializable registration payload; all four fields are required, non-null strings.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val phone: String,
    val code: String,
    val password: String,
    val role: String
)
