/*
 * Builds the login request from form state and sends it through the shared API service.
 */
package com.cc.chuchuang.ui.auth

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.LoginRequest

/**
 * Only the phone is trimmed; the password is sent exactly as typed.
 */
internal suspend fun loginRequest(phone: MutableState<String>, password: MutableState<String>) =
    ApiClient.service.login(LoginRequest(phone.value.trim(), password.value))
