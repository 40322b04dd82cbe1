package com.cc.chuchuang.ui.chat

/**
 * Wraps a per-item content-type lambda as a lookup by list index.
 */
private fun <T> ConversationItemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    ConversationItemContentType@{ index -> contentType(items[index]) }
