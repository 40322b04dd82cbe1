package com.cc.chuchuang.ui.chat

/**
 * Wraps a per-item key lambda as a lookup by list index into items.
 */
private fun <T> ChatItemKey(key: (T) -> Any, items: List<T>): (Int) -> Any =
    ChatItemKey@{ index -> key(items[index]) }
