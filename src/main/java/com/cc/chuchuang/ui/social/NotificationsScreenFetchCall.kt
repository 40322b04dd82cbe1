/*
 * Suspends on the shared service's notifications request and returns its response to the caller.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.NotificationsResponse

class NotificationsScreenFetchCall {
    suspend operator fun invoke(): NotificationsResponse {
        return ApiClient.service.notifications()
    }
}
