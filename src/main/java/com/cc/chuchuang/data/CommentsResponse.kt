/*
 * Serializable wrapper for a comment list; a missing list decodes as empty.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class CommentsResponse(val comments: List<Comment> = emptyList())
