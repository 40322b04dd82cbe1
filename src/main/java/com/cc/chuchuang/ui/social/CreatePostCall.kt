package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient

/**
 * Not wrapped in apiCall, so anything createPost throws reaches the caller.
 */
internal suspend fun createPostCall(request: com.cc.chuchuang.data.CreatePostRequest): com.cc.chuchuang.data.PostResponse =
    ApiClient.service.createPost(request)
