package com.cc.chuchuang.ui.chat

import com.cc.chuchuang.data.ApiClient

/**
 * Suspends while requesting the chat history with one peer from the API.
 */
internal suspend fun fetchChatHistory(peerId: String) = ApiClient.service.chatHistory(peerId)
