/*
 * Toggles the post's repost through the matching request, then stores and reports a copy with
 * reposted flipped and the server's repost_count.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.apiCall

/** 根据当前转发状态调用转发或取消转发接口，并用最新转发数更新内存动态对象。 */
suspend fun toggleRepost(current: MutableState<Post>, busy: MutableState<Boolean>, onChanged: (Post) -> Unit) {
    val result = if (currentPost(current).reposted) apiCall { PostCardUnrepostCall(current)() } else apiCall { repostRequest(current) }
    if (result is ApiResult.Success) {
        // Only the count comes from the response, while reposted is flipped locally, so both
        // values reflect state before this call.
        val nextPost = currentPost(current).copy(
            reposted = !currentPost(current).reposted,
            repost_count = result.data.repost_count,
        )
        setDetailPost(current, nextPost)
        onChanged(nextPost)
    }
    setFlag(busy, false)
}
