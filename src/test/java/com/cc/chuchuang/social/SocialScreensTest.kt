/*
 * Tests each social composable on its own through createComposeRule, with no activity and no
 * navigation, passing lambdas that record what the screen hands back. The server data each test
 * needs is made with asUser, which signs in an account and runs one ApiService call; afterwards
 * the screen acts as whoever was signed in last. setUp resets TestBackend before each test, and
 * the geocoder shadow makes any location resolve to 深圳市.
 */
package com.cc.chuchuang.social

import android.Manifest
import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cc.chuchuang.TestBackend
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiService
import com.cc.chuchuang.data.CommentRequest
import com.cc.chuchuang.data.CreatePostRequest
import com.cc.chuchuang.data.Post
import com.cc.chuchuang.ui.social.ComposePostScreen
import com.cc.chuchuang.ui.social.NotificationsItemContent
import com.cc.chuchuang.ui.social.PostCard
import com.cc.chuchuang.ui.social.PostDetailScreen
import com.cc.chuchuang.ui.social.UserProfileScreen
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoder names every place 深圳市. */
@Implements(Geocoder::class)
class CityGeocoder {
    /**
     * Robolectric runs this instead of Geocoder.getFromLocation, so any coordinates become 深圳市.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { locality = "深圳市" })
}

/** Each social screen called directly, as its caller would, against the stub server. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [CityGeocoder::class])
class SocialScreensTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Lazy, so each account is registered at its first use in a test, after setUp has reset the
     * backend, and not when the test class is built.
     */
    private val a by lazy { TestBackend.register("seeker") }
    private val b by lazy { TestBackend.register("seeker") }

    @Before fun setUp() = TestBackend.reset()

    /**
     * Substring matching by default; pass false when 关注 must not also match 已关注.
     */
    private fun waitText(t: String, sub: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(t, substring = sub).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clicks the first match, since a label can appear in more than one node.
     */
    private fun click(t: String) = rule.onAllNodesWithText(t)[0].performClick()

    private fun publish() = rule.onNodeWithText("发布").performScrollTo().performClick()

    /**
     * Leaves acc signed in, so what follows runs as that account until the next sign-in.
     */
    private fun <T> asUser(acc: TestBackend.Account, call: suspend ApiService.() -> T): T {
        TestBackend.signIn(acc)
        return runBlocking { ApiClient.service.call() }
    }

    /**
     * A seeker post by a with the text 找普工工作 in 深圳; it returns the created post.
     */
    private fun postByA(): Post = asUser(a) { createPost(CreatePostRequest("seeker", "找普工工作", "深圳")).post }

    @Test fun seekerPostLocatesCityAndNeedsText() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The shadow geocoder turns this fix into 深圳市, which the form's city must show.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5; longitude = 114.1 })
        TestBackend.signIn(a)
        var posted: Post? = null
        rule.setContent { ComposePostScreen({}, { posted = it }) }
        waitText("深圳市")
        // The first publish has no text and must be refused with 请填写内容.
        publish()
        waitText("请填写内容")
        rule.onNodeWithText("介绍一下自己", substring = true).performTextInput("能吃苦")
        publish()
        rule.waitUntil(10_000) { posted != null }
        assertEquals(listOf("seeker", "能吃苦", "深圳市"), posted!!.run { listOf(type, content, city) })
    }

    /**
     * An employer gets the job form; with no location granted here the city stays empty, and
     * publishing must ask for one.
     */
    @Test fun jobPostNeedsCity() {
        TestBackend.signIn(TestBackend.register("employer"))
        var posted: Post? = null
        rule.setContent { ComposePostScreen({}, { posted = it }) }
        rule.onNodeWithText("职位名称", substring = true).performTextInput("食品厂普工")
        rule.onNodeWithText("招工意向说明", substring = true).performTextInput("包吃住")
        publish()
        waitText("请选择城市")
        rule.onNodeWithText("城市（默认本市，可改）").performTextInput("东莞")
        publish()
        rule.waitUntil(10_000) { posted != null }
        // The post's job carries the title entered in the form.
        assertEquals(listOf("job", "东莞", "食品厂普工"), posted!!.run { listOf(type, city, job?.title) })
    }

    @Test fun postDetailLoadsAndSendsComments() {
        val post = postByA()
        asUser(a) { addComment(post.id, CommentRequest("第一条评论")) }
        TestBackend.signIn(b)
        rule.setContent { PostDetailScreen(post, {}, {}, { _, _ -> }) }
        waitText("第一条评论")
        rule.onNodeWithText("写下你的评论…").performTextInput("我也想去")
        click("发送")
        // Two comments: a's earlier one plus b's new one.
        waitText("评论 2")
        // Scrolls the lazy list until b's comment is composed, which fails if it never appears.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("我也想去"))
    }

    @Test fun cardTogglesTakeServerCounts() {
        val post = postByA() // the card's copy stays at zero while A likes and reposts it
        asUser(a) { likePost(post.id); repostPost(post.id) }
        TestBackend.signIn(b)
        rule.setContent { PostCard(post) }
        // Counts come from the server's reply: with a's like the card shows 已赞 2, undoing it shows
        // 赞 1, and the repost likewise gives 已转发 2.
        click("赞 0"); waitText("已赞 2")
        click("已赞 2"); waitText("赞 1")
        click("转发 0"); waitText("已转发 2")
        click("关注"); waitText("已关注")
    }

    @Test fun profileFollowThenUnfollowReloads() {
        postByA()
        TestBackend.signIn(b)
        rule.setContent { UserProfileScreen(a.user.id, {}, {}, { _, _ -> }) }
        waitText("找普工工作")
        click("关注"); waitText("已关注")
        assertEquals(1, asUser(b) { userProfile(a.user.id) }.user.followers)
        // Exact match, so the wait ends only when the button reads 关注 again.
        click("已关注"); waitText("关注", sub = false)
        assertEquals(0, asUser(b) { userProfile(a.user.id) }.user.followers)
    }

    @Test fun notificationRowOpensActor() {
        // b following a gives a the notification that the row shows.
        asUser(b) { followUser(a.user.id) }
        val items = asUser(a) { notifications() }.notifications
        var opened: String? = null
        rule.setContent {
            // NotificationsItemContent returns the item function, called here with the item scope
            // and index as LazyColumn's items would.
            LazyColumn { items(items.size) { NotificationsItemContent(items) { opened = it }(this, it) } }
        }
        click("关注了你")
        // The row's callback passes the actor's user id, which is b's.
        assertEquals(b.user.id, opened)
    }
}
