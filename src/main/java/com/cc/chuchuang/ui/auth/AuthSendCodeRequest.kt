/*
 * Asks the server to send a verification code to the phone number typed in the form.
 */
package com.cc.chuchuang.ui.auth

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.SendCodeRequest

/**
 * The phone is trimmed the same way as in registration.
 */
internal suspend fun sendCodeRequest(phone: MutableState<String>) =
    ApiClient.service.sendCode(SendCodeRequest(phone.value.trim()))
