/*
 * Holds an employer's company and contact details; every field has a default, so input with
 * missing keys still decodes.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys equal these snake_case property names.
 */
@Serializable
data class EmployerProfile(
    val id: String? = null,
    val user_id: String? = null,
    val company_name: String = "",
    val industry: String = "",
    val scale: String = "",
    val contact_name: String = "",
    val contact_phone: String = "",
    val description: String = "",
    val status: String = "approved"
)
