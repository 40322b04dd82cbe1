/*
 * Maps a lazy-list index to the content type of the post at that index.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.Post

class ItemContentTypeFunction(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
