package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.Post

/** 发起转发请求并返回最新转发数，后续由调用方更新动态状态。 */
suspend fun repostRequest(current: MutableState<Post>) = ApiClient.service.repostPost(currentPost(current).id)
