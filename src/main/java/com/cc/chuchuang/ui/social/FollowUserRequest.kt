/*
 * Wraps ApiClient.service.followUser for one user id as a suspending function, which
 * FollowUserAction passes to apiCall.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.FollowResponse

internal class FollowUserRequest(private val uid: String) : suspend () -> FollowResponse {
    override suspend fun invoke() = ApiClient.service.followUser(uid)
}
