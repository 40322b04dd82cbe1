/*
 * Turns a per-item key function into a key lookup by index over a list.
 */
package com.cc.chuchuang.ui.employer

/** 由列表下标取对应条目的 key */
class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside the list throws from the list lookup.
     */
    override fun invoke(index:Int) = key(items[index])
}
