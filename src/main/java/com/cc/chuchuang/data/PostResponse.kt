/*
 * Serializable wrapper pairing a post with a matched count; both fields fall back to defaults when
 * absent.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class PostResponse(
    val post: Post = Post("0", author = PostAuthor("0")),
    val matchedCount: Int = 0
)
