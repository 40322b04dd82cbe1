/*
 * Fetches the comments for whichever post the state holds at call time, through the shared API
 * service.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CommentsResponse
import com.cc.chuchuang.data.Post

suspend fun loadComments(
    current: MutableState<Post>,
): CommentsResponse {
    val id = current.value.id
    return ApiClient.service.comments(id)
}
