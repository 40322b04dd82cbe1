/*
 * Unreposts the post held in the given state and returns the service's repost response.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.RepostResponse

class PostCardUnrepostCall(currentState: MutableState<Post>) {

    /**
     * A read-only delegate, so invoke reads the id from the state's current value on each call and
     * sees later updates to the post.
     */
    private val current by currentState

    suspend operator fun invoke(): RepostResponse =
        ApiClient.service.unrepostPost(current.id)
}
