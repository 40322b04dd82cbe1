/*
 * Runs the registration flow and mirrors the login flow: apiCall wraps the request, and its result
 * either stores the session and reports the role or shows the error message.
 */
package com.cc.chuchuang.ui.auth

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.RegisterRequest

/**
 * Phone and code are trimmed, but password and role are sent as-is. The role requested here comes
 * from form state.
 */
internal suspend fun registerRequest(phone: MutableState<String>, code: MutableState<String>, password: MutableState<String>, role: MutableState<String>) =
    ApiClient.service.register(RegisterRequest(phone.value.trim(), code.value.trim(), password.value, role.value))
