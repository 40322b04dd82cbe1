/*
 * Serializable payload whose only field is the comment text.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class CommentRequest(val content: String)
