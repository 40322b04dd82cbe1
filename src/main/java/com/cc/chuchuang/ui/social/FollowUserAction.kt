/*
 * Follows a user as a suspending action: it passes FollowUserRequest to apiCall and increments the
 * shared refresh counter only on ApiResult.Success, so a failed call leaves it unchanged.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.runtime.MutableIntState
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.apiCall
import kotlinx.coroutines.CoroutineScope

internal class FollowUserAction(
    private val uid: String,
    private val refresh: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = apiCall(FollowUserRequest(uid))
        // Bumping the counter makes the profile reload.
        if (result is ApiResult.Success) refresh.intValue++
    }
}
