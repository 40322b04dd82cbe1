package com.cc.chuchuang.ui.chat

/**
 * A key function that returns null for every item it receives.
 */
private val ChatNoItemKey: (Any) -> Any? = { null }
