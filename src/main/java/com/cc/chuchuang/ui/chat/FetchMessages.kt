package com.cc.chuchuang.ui.chat

import com.cc.chuchuang.data.ApiClient

/**
 * Suspends while loading the message list from the shared API service.
 */
internal suspend fun fetchMessages() = ApiClient.service.messages()
