/*
 * Sends a chat message over REST and updates the caller's Compose state from the result: success
 * clears the input and ends sending, while an error only ends sending.
 */
package com.cc.chuchuang.ui.chat

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.SendMessageRequest
import com.cc.chuchuang.data.apiCall

internal suspend fun sendChatMessage(
    peerId: String,
    text: String,
    jobId: String?,
    input: MutableState<String>,
    sending: MutableState<Boolean>,
    refreshKey: MutableIntState,
) {
    // jobId may be null and goes into the request as given; on error the input text is kept.
    when (val r = apiCall { ApiClient.service.sendMessageRest(SendMessageRequest(peerId, text, jobId)) }) {
        is ApiResult.Success -> {
            input.value = ""
            sending.value = false
            // Each success gives refreshKey a new value, e.g. 3 becomes 4, so its readers see a
            // change.
            refreshKey.intValue++
        }
        is ApiResult.Error -> sending.value = false
    }
}
