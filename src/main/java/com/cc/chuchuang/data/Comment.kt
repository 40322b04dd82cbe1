/*
 * Serializable comment record; every field but id has a default, so sparse JSON still decodes.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class Comment(
    val id: String,
    val content: String = "",
    val created_at: String? = null,
    val author: PostAuthor = PostAuthor("0")
)
