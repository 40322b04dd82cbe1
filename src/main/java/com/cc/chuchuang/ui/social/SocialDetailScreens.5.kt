package com.cc.chuchuang.ui.social

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.cc.chuchuang.data.Comment
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.data.UserProfileResponse

// State accessors shared by the user profile, compose post and post detail screens.

private fun readProfile(state: MutableState<UserProfileResponse>): UserProfileResponse = state.value

/**
 * Reading the value inside a composition subscribes the caller, so a later write to this state
 * recomposes it.
 */
private fun readProfileFlag(state: MutableState<Boolean>): Boolean = state.value

internal fun setProfileFlag(state: MutableState<Boolean>, value: Boolean) {
    // Under the default structural equality policy, writing a value equal to the current one
    // schedules no recomposition.
    state.value = value
}

/**
 * intValue reads the primitive directly, without boxing an Int.
 */
internal fun readProfileIndex(state: MutableIntState): Int = state.intValue

private fun setComposeField1(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField3(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField4(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField5(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField6(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setComposeField7(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField8(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setComposeField9(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setComposeField10(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setComposeField11(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The whole Post is replaced, so readers see the new object rather than edits to the old one.
 */
internal fun setDetailPost(state: MutableState<Post>, post: Post) {
    state.value = post
}

internal fun currentPost(state: MutableState<Post>): Post = state.value

/**
 * The list is stored as given, and changing its contents later is not seen as a state write.
 */
internal fun setDetailComments(state: MutableState<List<Comment>>, comments: List<Comment>) {
    state.value = comments
}

internal fun setDetailText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setProfile(state: MutableState<UserProfileResponse>, response: UserProfileResponse) {
    state.value = response
}

internal fun setProfileIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

// Restart entry points: re-run each screen with the same arguments when its scope recomposes.

@Composable
private fun restartComposePostScreen(onBack: () -> Unit, onPosted: (Post) -> Unit) {
    ComposePostScreen(onBack, onPosted)
}

@Composable
private fun restartPostDetailScreen(
    post: Post,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onAction: (String, String) -> Unit,
) {
    // Arguments are passed positionally in the screen's own order, so reordering either signature
    // silently swaps the two callbacks.
    PostDetailScreen(post, onBack, onOpenUser, onAction)
}

@Composable
private fun restartSocialField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    modifier: Modifier,
    singleLine: Boolean,
    lines: Int,
) {
    SocialField(value, onValueChange, hint, modifier, singleLine, lines)
}

@Composable
private fun restartUserProfileScreen(
    userId: String,
    onBack: () -> Unit,
    onOpenPost: (Post) -> Unit,
    onAction: (String, String) -> Unit,
) {
    UserProfileScreen(userId, onBack, onOpenPost, onAction)
}
