/*
 * Keeps one app-wide screen stack in Compose state, so composables reading it recompose on change;
 * it starts at Screen.Login and never empties, since pop stops at one entry.
 */
package com.cc.chuchuang.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object Nav {
    var stack by mutableStateOf<List<Screen>>(listOf(Screen.Login))
        private set

    val current: Screen
        get() = stack.last()

    fun push(s: Screen) {
        // Assigning a new list, not mutating one, is what triggers the state change.
        stack = stack + s
    }

    /** 后退一页；栈中只剩一页时保持不变 */
    fun pop() {
        if (stack.size > 1) {
            stack = stack.dropLast(1)
        }
    }

    fun replace(s: Screen) {
        stack = listOf(s)
    }

    /** 覆盖整个栈为单个页面 */
    fun resetAndPush(s: Screen) {
        stack = listOf(s)
    }
}
