package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.Post

/** 发起点赞请求并返回最新点赞数。 */
suspend fun likeRequest(current: MutableState<Post>) = ApiClient.service.likePost(currentPost(current).id)
