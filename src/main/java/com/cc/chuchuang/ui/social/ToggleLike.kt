/*
 * Toggles the post's like through the matching request, then stores and reports a copy with liked
 * flipped and the server's like_count.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.apiCall

/** 根据当前点赞状态调用点赞或取消点赞接口，并用最新点赞数更新内存动态对象。 */
suspend fun toggleLike(current: MutableState<Post>, busy: MutableState<Boolean>, onChanged: (Post) -> Unit) {
    val result = if (currentPost(current).liked) apiCall { unlikeRequest(current) } else apiCall { likeRequest(current) }
    if (result is ApiResult.Success) {
        val nextPost = currentPost(current).copy(
            liked = !currentPost(current).liked,
            like_count = result.data.like_count,
        )
        setDetailPost(current, nextPost)
        onChanged(nextPost)
    }
    // Runs after success and failure alike, so busy is cleared either way.
    setFlag(busy, false)
}
