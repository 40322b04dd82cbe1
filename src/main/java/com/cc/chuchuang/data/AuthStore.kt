package com.cc.chuchuang.data

import android.content.Context
import android.content.SharedPreferences

/** The signed-in session, kept in SharedPreferences so a restart stays logged in. */
object AuthStore {
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
    }

    val token: String? get() = prefs?.getString("token", null)
    val userId: String? get() = prefs?.getString("userId", null)
    val phone: String? get() = prefs?.getString("phone", null)
    val role: String? get() = prefs?.getString("role", null)

    fun save(token: String, id: String, phone: String, role: String) {
        prefs?.edit()?.putString("token", token)?.putString("userId", id)
            ?.putString("phone", phone)?.putString("role", role)?.apply()
    }

    fun isLoggedIn(): Boolean = token != null

    fun clear() {
        prefs?.edit()?.clear()?.apply()
    }
}
