/*
 * Wraps a comment as a no-argument action that passes its author's id to onOpenUser.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.Comment

class CommentAuthorClick(
    private val onOpenUser: (String) -> Unit,
    private val comment: Comment,
) : () -> Unit {
    override fun invoke() {
        onOpenUser(comment.author.id)
    }
}
