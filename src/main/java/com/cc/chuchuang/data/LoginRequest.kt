/*
 * Serializable phone-and-password pair; both fields are required because neither has a default.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val phone: String,
    val password: String
)
