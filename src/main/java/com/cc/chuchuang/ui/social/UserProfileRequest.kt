/*
 * Wraps ApiClient.service.userProfile for one user id as a suspending function returning
 * UserProfileResponse.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.UserProfileResponse

internal class UserProfileRequest(private val uid: String) : suspend () -> UserProfileResponse {
    override suspend fun invoke() = ApiClient.service.userProfile(uid)
}
