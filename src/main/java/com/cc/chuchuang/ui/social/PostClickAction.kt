/*
 * Binds one post to onOpenPost, so invoking it with no arguments opens that post.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.Post

internal class PostClickAction(
    private val onOpenPost: (Post) -> Unit,
    private val p: Post,
) : () -> Unit {
    override fun invoke() {
        onOpenPost(p)
    }
}
