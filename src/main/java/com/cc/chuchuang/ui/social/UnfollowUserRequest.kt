/*
 * Wraps ApiClient.service.unfollowUser for one user id as a suspending function, which
 * UnfollowUserAction passes to apiCall.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.FollowResponse

internal class UnfollowUserRequest(private val uid: String) : suspend () -> FollowResponse {
    override suspend fun invoke() = ApiClient.service.unfollowUser(uid)
}
