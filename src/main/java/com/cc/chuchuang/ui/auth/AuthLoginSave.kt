/*
 * Runs the login flow: the request goes through apiCall, and the ApiResult it returns decides the
 * outcome. Success saves the session and reports the role; Error shows the message.
 */
package com.cc.chuchuang.ui.auth

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.apiCall

// Logs in, stores the session on success and hands the user's role on.
internal suspend fun loginAndSave(
    onLoginSuccess: (role: String) -> Unit,
    phone: MutableState<String>,
    password: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // Only Success and Error are handled here. This function resets loading but never sets it or
    // clears error, so both must be prepared before it is called.
    when (val r = apiCall { loginRequest(phone, password) }) {
        is ApiResult.Success -> {
            // The session is stored before the callback runs, so anything the callback starts can
            // already read it.
            AuthStore.save(r.data.token, r.data.user.id, r.data.user.phone, r.data.user.role)
            // The role passed on comes from the server response, not from the form.
            loading.value = false; onLoginSuccess(r.data.user.role)
        }
        is ApiResult.Error -> { loading.value = false; error.value = r.message }
    }
}
