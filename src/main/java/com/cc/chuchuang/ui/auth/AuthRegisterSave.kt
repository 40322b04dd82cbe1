/*
 * Registers an account and, on success, treats the user as logged in by saving the returned
 * session.
 */
package com.cc.chuchuang.ui.auth

import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.apiCall

// Registers, stores the session on success and hands the user's role on.
internal suspend fun registerAndSave(
    onRegistered: (role: String) -> Unit,
    phone: MutableState<String>,
    code: MutableState<String>,
    password: MutableState<String>,
    role: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // Only Success and Error are handled. Loading is reset in each branch but never set here, and
    // error is never cleared, so the caller must prepare both first.
    when (val r = apiCall { registerRequest(phone, code, password, role) }) {
        is ApiResult.Success -> {
            // The stored role is the one the server returned, which may differ from the one
            // requested.
            AuthStore.save(r.data.token, r.data.user.id, r.data.user.phone, r.data.user.role)
            // The callback gets the saved role, after the session is already stored.
            loading.value = false; onRegistered(r.data.user.role)
        }
        is ApiResult.Error -> { loading.value = false; error.value = r.message }
    }
}
