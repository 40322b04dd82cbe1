/*
 * Sends the typed comment to the post currently held in state and returns the server's response.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CommentRequest
import com.cc.chuchuang.data.OkResponse
import com.cc.chuchuang.data.Post

suspend fun postComment(
    current: MutableState<Post>,
    commentInput: MutableState<String>,
): OkResponse {
    val id = current.value.id
    // Only the sent copy is trimmed of surrounding whitespace; the input state keeps its raw text.
    return ApiClient.service.addComment(id, CommentRequest(content = commentInput.value.trim()))
}
