/*
 * Renders one notification row by list index, followed by a divider. Tapping the row opens the
 * actor's user.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cc.chuchuang.data.NotificationItem
import com.cc.chuchuang.ui.components.XDivider

class NotificationsItemContent(
    private val items: List<NotificationItem>,
    private val onOpenUser: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val n = items[i]
        // The click lambda is remembered per item and callback, so it is rebuilt only when either
        // changes; with a null actor or id, the tap does nothing.
        NotificationRow(n, remember(n, onOpenUser) { { n.actor?.id?.let { onOpenUser(it) } } })
        XDivider()
    }
}
