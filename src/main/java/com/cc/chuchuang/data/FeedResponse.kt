/*
 * Holds one serializable feed page; fields missing from the input default to no posts, tab
 * "for_you" and page 1.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class FeedResponse(
    val posts: List<Post> = emptyList(),
    val tab: String = "for_you",
    val page: Int = 1,
)
