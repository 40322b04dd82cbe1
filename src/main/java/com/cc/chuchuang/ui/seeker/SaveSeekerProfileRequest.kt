/*
 * Sends a seeker profile to the backend through the shared API service and returns its reply.
 */
package com.cc.chuchuang.ui.seeker

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.OkResponse
import com.cc.chuchuang.data.SeekerProfile

suspend fun saveSeekerProfileRequest(profile: SeekerProfile): OkResponse {
    return ApiClient.service.saveSeekerProfile(profile)
}
