/*
 * Requests a post's comments using only its id; errors reach the caller unwrapped.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CommentsResponse
import com.cc.chuchuang.data.Post

internal suspend fun fetchComments(post: Post): CommentsResponse =
    ApiClient.service.comments(post.id)
