/*
 * Maps a lazy-list index to the key of the post at that index.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.Post

class ItemKeyFunction(
    private val key: (Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
