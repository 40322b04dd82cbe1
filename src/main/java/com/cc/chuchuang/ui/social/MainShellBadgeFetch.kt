/*
 * Requests notifications from the shared API service and returns the response unchanged to the
 * suspending caller.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.NotificationsResponse

class MainShellBadgeFetch {
    suspend operator fun invoke(): NotificationsResponse {
        return ApiClient.service.notifications()
    }
}
