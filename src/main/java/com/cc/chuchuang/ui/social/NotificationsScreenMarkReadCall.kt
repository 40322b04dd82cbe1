/*
 * Asks the shared service to mark notifications as read and returns its OK response.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.OkResponse

class NotificationsScreenMarkReadCall {
    suspend operator fun invoke(): OkResponse {
        return ApiClient.service.readNotifications()
    }
}
