/*
 * Renders the top section of a post detail list from shared Compose state: the post card, an
 * optional chat action and a comment heading. current and comments are read during composition, so
 * writing to either state redraws this section.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.Comment
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.components.XDivider

// Header item of the post detail list: the post, a chat button for other authors and the comment count.
class PostDetailItemContent(
    private val onOpenUser: (String) -> Unit,
    private val current: MutableState<Post>,
    private val onChat: (String, String) -> Unit,
    private val comments: MutableState<List<Comment>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Liking does nothing here, and opening a post from the card replaces current, which
        // redraws this whole section around the new post.
        PostCard(current.value, onLike = {}, onOpenUser = {
            onOpenUser(current.value.author.id)
        }, onOpenPost = {
            current.value = it
        })
        XDivider()
        // The chat row and its trailing divider appear only when the post's author is not the
        // signed-in user in AuthStore.
        if (current.value.author.id != AuthStore.userId) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                Box(Modifier.width(160.dp)) {
                    XButton("私信联系", {
                        // Author id and name are read at click time, so they follow whichever post
                        // current holds then.
                        onChat(current.value.author.id, current.value.author.name)
                    })
                }
            }
            XDivider()
        }
        // The heading counts the comments list, so it shows 0 while that list is empty.
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(
                "评论 ${comments.value.size}",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
