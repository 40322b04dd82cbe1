/*
 * Draws one lazy-list row: the post at the given index as a PostCard, then an XDivider.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.ui.components.XDivider

class PostItemContent(
    private val items: List<Post>,
    private val onOpenPost: (Post) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val post = items[index]
        // The click action is remembered keyed on onOpenPost and post, so it is rebuilt only when
        // either changes; the other two handlers do nothing.
        PostCard(
            post,
            remember(onOpenPost, post) { PostClickAction(onOpenPost, post) },
            remember { NoOpAction },
            remember { NoOpPostAction },
        )
        XDivider()
    }
}
