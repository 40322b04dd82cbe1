/*
 * Fetches one post's details using only its id; errors propagate uncaught.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.PostResponse

internal suspend fun fetchPostDetail(post: Post): PostResponse =
    ApiClient.service.postDetail(post.id)
