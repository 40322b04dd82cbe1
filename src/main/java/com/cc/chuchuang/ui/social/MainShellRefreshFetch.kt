/*
 * Suspends on the shared service's notifications request and hands back its response as is.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.NotificationsResponse

class MainShellRefreshFetch {
    suspend operator fun invoke(): NotificationsResponse {
        return ApiClient.service.notifications()
    }
}
