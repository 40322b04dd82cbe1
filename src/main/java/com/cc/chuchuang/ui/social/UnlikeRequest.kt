package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.Post

/** 发起取消点赞请求并返回最新点赞数。 */
suspend fun unlikeRequest(current: MutableState<Post>) = ApiClient.service.unlikePost(currentPost(current).id)
