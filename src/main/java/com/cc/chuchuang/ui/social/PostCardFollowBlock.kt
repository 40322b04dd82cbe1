/*
 * Follows a post's author. On success, it stores a copy of the post marked as followed and passes
 * that copy to onChanged. The post and busy flag delegate to caller-owned MutableStates, so writes
 * here update whoever reads those states.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.apiCall
import kotlinx.coroutines.CoroutineScope

class PostCardFollowBlock(
    private val onChanged: (Post) -> Unit,
    currentState: MutableState<Post>,
    busyState: MutableState<Boolean>,
) {

    private var current by currentState

    private var busy by busyState

    suspend fun run(scope: CoroutineScope) {
        when (val r = apiCall {
            ApiClient.service.followUser(current.author.id)
        }) {
            is ApiResult.Success -> {
                // The copy keeps every other field, and onChanged receives the same value that the
                // state now holds.
                val updated = current.copy(followed = true)
                current = updated
                onChanged(updated)
            }
            is ApiResult.Error -> {}
        }
        // Runs after both the success and error branches, so an ApiResult of either kind leaves
        // busy false.
        busy = false
    }
}
