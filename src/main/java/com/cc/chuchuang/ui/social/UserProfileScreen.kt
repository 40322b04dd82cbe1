/*
 * Shows a user's profile page. A coroutine effect keyed on the uid and a refresh counter loads the
 * profile through apiCall, and the layout shows a loading text, a failure state, or a list with a
 * header followed by the user's posts. The header shows the name, company, intro and three counts,
 * plus a chat button and, on other users' profiles, a follow button. The follow actions run in the
 * screen's coroutine scope and are given the same refresh counter that the loading effect watches.
 */
package com.cc.chuchuang.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.UserProfileResponse
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.components.EmptyState
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.components.XTopBar
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XBlack
import com.cc.chuchuang.ui.theme.XGray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the loading state and the refresh counter, and passes the counter and coroutine scope down
 * to the header so that actions there can trigger a reload. onBack and onOpenPost are only passed
 * through to the top bar and the post items.
 */
@Composable
fun UserProfileScreen(uid: String, onBack: () -> Unit, onOpenPost: (Post) -> Unit, onChat: (peerUid: String, peerName: String) -> Unit) {
    // Stays null until the first successful load. A later failed reload leaves the previous
    // profile in place, so the old data is shown again and not the failure state.
    val profile = remember { mutableStateOf<UserProfileResponse?>(null) }
    val loading = remember { mutableStateOf(true) }
    // Changing this value reloads the profile
    val refreshKey = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // A change to uid or refreshKey cancels the running load and starts a new one.
    LaunchedEffect(uid, refreshKey.value) {
        // This is set on every run, reloads included, so the whole list is swapped for the loading
        // text while a refresh after a follow is in progress.
        loading.value = true
        when (val r = apiCall { ApiClient.service.userProfile(uid) }) {
            is ApiResult.Success -> {
                profile.value = r.data
                loading.value = false
            }
            is ApiResult.Error -> {
                loading.value = false
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        XTopBar(title = "主页", navigation = {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "返回") }
        })
        XDivider()
        // The profile is read once into a local value, so the null check below smart-casts p for
        // the list branch.
        val p = profile.value
        // The loading check comes first: during a reload the loading text shows even when an
        // earlier profile is still held.
        if (loading.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("加载中…", color = XGray) }
        } else if (p == null) {
            EmptyState("加载失败")
        } else {
            LazyColumn {
                item {
                    ProfileHeader(profile = p, onChat = onChat, uid = uid, scope = scope, refreshKey = refreshKey)
                }
                if (p.posts.isEmpty()) {
                    item { EmptyState("该用户暂无笔记") }
                } else {
                    // Post ids must be unique here, because LazyColumn rejects duplicate keys. The
                    // index handed to PostItemContent is the first position with that id.
                    items(p.posts, key = { it.id }) { post ->
                        PostItemContent(p.posts, onOpenPost)(this, p.posts.indexOfFirst { it.id == post.id })
                    }
                }
            }
        }
    }
}

/**
 * Renders the gradient card and the action row. scope and refreshKey come from the screen and are
 * only used by the follow button.
 */
@Composable
private fun ProfileHeader(profile: UserProfileResponse, onChat: (String, String) -> Unit, uid: String, scope: CoroutineScope, refreshKey: MutableIntState) {
    Column(Modifier.padding(16.dp).fillMaxWidth()) {
        val brush = Brush.linearGradient(listOf(XBlack, XAccent))
        Box(Modifier.fillMaxWidth().background(brush).padding(16.dp)) {
            Column {
                Text("代理活动主页", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // A blank name is shown as "代理". The company line and the intro are left out when
                // they are blank.
                Text(profile.user.name.ifBlank { "代理" }, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
                if (profile.user.company_name.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text("认证代理：${profile.user.company_name}", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp)
                }
                if (profile.user.self_intro.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Text(profile.user.self_intro, color = Color.White, fontSize = 13.sp)
                }
                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // The note and like counts come only from the posts in this response, while
                    // followers is a server field. For example, two posts with like_count 3 and 5
                    // show 8 likes.
                    StatItem("笔记", profile.posts.size)
                    StatItem("粉丝", profile.user.followers)
                    StatItem("点赞", profile.posts.sumOf { it.like_count })
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // If the name is blank, the chat partner is labelled with the first six characters of
            // the uid, so "abcdef1234" becomes "abcdef". A uid shorter than six characters is used
            // whole.
            XButton("私信", onClick = { onChat(uid, profile.user.name.ifBlank { uid.take(6) }) }, Modifier.weight(1f))
            // Not on your own profile; a successful follow or unfollow bumps refreshKey, which
            // reloads the profile.
            if (!profile.user.is_self) XButton(if (profile.user.followed) "已关注" else "关注", onClick = {
                scope.launch { if (profile.user.followed) UnfollowUserAction(uid, refreshKey)(this) else FollowUserAction(uid, refreshKey)(this) }
            }, Modifier.weight(1f))
        }
    }
}

/**
 * Declared on RowScope so that weight(1f) is available, which gives the three stats equal widths
 * across the row.
 */
@Composable
private fun RowScope.StatItem(label: String, value: Int) {
    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(formatCount(value), fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
        Spacer(Modifier.height(4.dp))
        Text(label, fontSize = 11.sp, color = Color.White.copy(alpha = 0.7f))
    }
}
