package com.cc.chuchuang.ui.social

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.Comment
import com.cc.chuchuang.data.NotificationItem
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.ui.components.Avatar
import com.cc.chuchuang.ui.components.TagChip
import com.cc.chuchuang.ui.seeker.VideoPlayerView
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray
import kotlinx.coroutines.launch

/** Counts of ten thousand and more read as "1.2万". */
fun formatCount(n: Int): String = if (n >= 10_000) String.format("%.1f万", n / 10_000f) else n.toString()

/**
 * One post: author, text, city, salary, skills, video and counts. Like, repost and follow go to the
 * server from here; onOpenPost receives the post as the server left it after each of them.
 */
@Composable
fun PostCard(
    post: Post,
    onClick: () -> Unit = {},
    onOpenUser: () -> Unit = {},
    onOpenPost: (Post) -> Unit = {},
    onLike: () -> Unit = {},
) {
    val current = remember(post) { mutableStateOf(post) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // One request at a time; each action clears busy when its request returns.
    fun act(block: suspend () -> Unit) {
        if (busy.value) return
        busy.value = true
        scope.launch { block() }
    }
    val p = current.value
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(p.author.name, Modifier.clickable(onClick = onOpenUser), size = 40)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(p.author.name.ifBlank { "用户" }, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(listOf(if (p.type == "job") "招工帖" else "求职帖", p.city).filter { it.isNotBlank() }
                    .joinToString(" · "), color = XGray, fontSize = 12.sp)
            }
            if (p.author.id != AuthStore.userId) {
                if (p.followed) Text("已关注", color = XGray, fontSize = 13.sp)
                else Text("关注", Modifier.clickable { act { PostCardFollowBlock(onOpenPost, current, busy).run(scope) } },
                    color = XAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        p.job?.title?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(8.dp)); Text(it, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        if (p.content.isNotBlank()) { Spacer(Modifier.height(6.dp)); Text(p.content, fontSize = 15.sp) }
        val (min, max) = p.job?.let { it.min_salary to it.max_salary } ?: (p.expected_salary_min to p.expected_salary_max)
        if (max > 0) { Spacer(Modifier.height(6.dp)); Text("薪资 $min-$max 元/月", color = XAccent, fontSize = 14.sp) }
        if (p.skills.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) { p.skills.forEach { TagChip(it) } }
        }
        // The server hands out video paths relative to its own address.
        if (p.video_url.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            VideoPlayerView(ApiClient.baseUrl.trimEnd('/') + p.video_url, Modifier.fillMaxWidth().height(180.dp))
        }
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("评论 ${formatCount(p.comment_count)}", color = XGray, fontSize = 13.sp)
            Text((if (p.reposted) "已转发 " else "转发 ") + formatCount(p.repost_count),
                Modifier.clickable { act { toggleRepost(current, busy, onOpenPost) } },
                color = if (p.reposted) XAccent else XGray, fontSize = 13.sp)
            Text((if (p.liked) "已赞 " else "赞 ") + formatCount(p.like_count),
                Modifier.clickable { onLike(); act { toggleLike(current, busy, onOpenPost) } },
                color = if (p.liked) XAccent else XGray, fontSize = 13.sp)
        }
    }
}

/** One comment; the avatar and the name open the author's profile. */
@Composable
fun CommentItem(comment: Comment, onOpenUser: (String) -> Unit) {
    val open = remember(onOpenUser, comment) { CommentAuthorClick(onOpenUser, comment) }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        Avatar(comment.author.name, Modifier.clickable(onClick = open), size = 32)
        Spacer(Modifier.width(10.dp))
        Column {
            Text(comment.author.name.ifBlank { "用户" }, Modifier.clickable(onClick = open),
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = XGray)
            Text(comment.content, fontSize = 15.sp)
        }
    }
}

/** One notification: the actor, what they did and when; unread ones carry a badge. */
@Composable
fun NotificationRow(n: NotificationItem, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(n.actor?.name.orEmpty(), size = 40, showBadge = !n.is_read)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(n.actor?.name?.ifBlank { null } ?: "用户", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(n.content, fontSize = 14.sp)
            n.created_at?.let { Text(it.take(16).replace('T', ' '), color = XGray, fontSize = 12.sp) }
        }
    }
}
