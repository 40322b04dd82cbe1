package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

// ─── 通知 API 响应 ───────────────────────────────────────────

@Serializable
data class NotificationsResponse(
    val notifications: List<NotificationItem> = emptyList(),
    val unread: Int = 0
)
