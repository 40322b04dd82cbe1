/*
 * Describes a post's author for kotlinx serialization; only id is required, and the other fields
 * default to empty strings.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class PostAuthor(
    val id: String,
    val role: String = "",
    val name: String = "",
    val city: String = "",
    val education: String = "",
    val company_name: String = "",
)
