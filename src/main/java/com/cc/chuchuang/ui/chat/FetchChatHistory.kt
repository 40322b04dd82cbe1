package com.cc.chuchuang.ui.chat

import com.cc.chuchuang.data.ApiClient

/**
 * Nothing is caught here, so exceptions from the service call reach the caller.
 */
private suspend fun fetchChatHistory(peerId: String) = ApiClient.service.chatHistory(peerId)
