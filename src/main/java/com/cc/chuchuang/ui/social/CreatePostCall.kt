/*
 * Passes a new-post request to the shared API service and returns its response, letting failures
 * propagate unwrapped.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CreatePostRequest
import com.cc.chuchuang.data.PostResponse

internal suspend fun createPostCall(request: CreatePostRequest): PostResponse =
    ApiClient.service.createPost(request)
