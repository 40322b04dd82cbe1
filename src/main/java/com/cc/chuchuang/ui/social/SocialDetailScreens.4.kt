package com.cc.chuchuang.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.Comment
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.components.XTopBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PostDetailScreen(
    post: Post,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onChat: (String, String) -> Unit,
) {
    // Seeded from the first post only; a later post with a new id shows the old post here until
    // the refresh below succeeds.
    val postState = remember { mutableStateOf(post) }
    val commentsState = remember { mutableStateOf<List<Comment>>(emptyList()) }
    val commentText = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Refresh the post, then load its comments.
    LaunchedEffect(post.id) {
        // Any non-success result keeps the current post, and comments still load.
        when (val result = apiCall { fetchPostDetail(post) }) {
            is ApiResult.Success -> postState.value = result.data.post
            else -> { }
        }
        when (val comments = apiCall { fetchComments(post) }) {
            is ApiResult.Success -> commentsState.value = comments.data.comments
            else -> { }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        XTopBar(
            title = "帖子",
            navigation = {
                IconButton(onClick = onBack) { }
            },
        )
        XDivider()
        // Weight lets the list take the space left between the top bar and the input row, keeping
        // the input row at the bottom.
        LazyColumn(modifier = Modifier.weight(1f)) {
            item {
                PostDetailItemContent(onOpenUser, postState, onChat, commentsState)(this)
            }

            val comments = commentsState.value
            if (comments.isEmpty()) {
                item { }
            } else {
                // Keying by id keeps each comment's item state when the list is replaced;
                // duplicate ids make LazyColumn throw.
                items(comments, key = { it.id }) { comment ->
                    CommentItem(comment, onOpenUser)
                }
            }
        }

        XDivider()
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SocialField(commentText.value, { commentText.value = it }, "写下你的评论…", Modifier.weight(1f), true)
            Spacer(Modifier.width(8.dp))
            Box(modifier = Modifier.width(96.dp), contentAlignment = Alignment.TopStart) {
                XButton(
                    text = "发送",
                    onClick = { sendComment(scope, commentText, sending, postState, commentsState) },
                    enabled = !sending.value,
                )
            }
        }
    }
}

private fun sendComment(
    scope: CoroutineScope,
    commentText: MutableState<String>,
    sending: MutableState<Boolean>,
    postState: MutableState<Post>,
    commentsState: MutableState<List<Comment>>,
) {
    val content = commentText.value
    // Blank or whitespace-only text sends nothing and leaves sending unchanged.
    if (content.isBlank()) {
        return
    }
    // Set before launching so the send button is disabled at once, blocking repeat taps; it stays
    // disabled until sending is cleared again.
    sending.value = true
    scope.launch {
        sendCommentRequest(postState, commentText, commentsState, sending)
    }
}

/** Posts the comment; on success clears the input and reloads the comments. Always ends sending. */
private suspend fun sendCommentRequest(
    postState: MutableState<Post>,
    commentText: MutableState<String>,
    commentsState: MutableState<List<Comment>>,
    sending: MutableState<Boolean>,
) {
    if (apiCall { postComment(postState, commentText) } is ApiResult.Success) {
        setDetailText(commentText, "")
        val r = apiCall { loadComments(postState) }
        if (r is ApiResult.Success) setDetailComments(commentsState, r.data.comments)
    }
    setProfileFlag(sending, false)
}
