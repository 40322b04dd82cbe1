/*
 * Tests the conversation list and chat screens, composed directly with createComposeRule instead
 * of through MainActivity, against the stub server. setUp resets the backend and registers a
 * seeker and an employer, with the seeker signed in as the viewer. asUser switches the signed-in
 * account to make API calls as another user and then switches back, so messages and jobs can be
 * set up from either side before a screen loads. Tests wait for text to appear, then check the
 * rows shown, the read state, or the stored history through the API.
 */
package com.cc.chuchuang.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cc.chuchuang.TestBackend
import com.cc.chuchuang.TestBackend.Account
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiService
import com.cc.chuchuang.data.CreateJobRequest
import com.cc.chuchuang.data.SeekerProfile
import com.cc.chuchuang.data.SendMessageRequest
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.ui.chat.ChatScreen
import com.cc.chuchuang.ui.chat.ConversationListScreen
import com.cc.chuchuang.ui.navigation.Nav
import com.cc.chuchuang.ui.navigation.Screen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Conversation list and chat screen, called as their callers do, against the stub server. */
@RunWith(AndroidJUnit4::class)
class ChatTest {
    /**
     * There is no activity; each test sets its own content.
     */
    @get:Rule val rule = createComposeRule()
    private lateinit var seeker: Account
    private lateinit var employer: Account

    @Before fun setUp() {
        TestBackend.reset()
        seeker = TestBackend.register("seeker")
        employer = TestBackend.register("employer")
        TestBackend.signIn(seeker)
    }

    /** Runs [block] signed in as [account], then leaves the seeker signed in (the viewer). */
    private fun <T> asUser(account: Account, block: suspend ApiService.() -> T): T {
        TestBackend.signIn(account)
        // If block throws, also never runs, and account stays signed in.
        return runBlocking { ApiClient.service.block() }.also { TestBackend.signIn(seeker) }
    }

    /**
     * Sends over REST as from, so the message exists on the server before any screen loads.
     */
    private fun send(from: Account, to: Account, text: String) =
        asUser(from) { sendMessageRest(SendMessageRequest(to.user.id, text)) }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The three callbacks do nothing, and jobId defaults to null.
     */
    private fun chatWithEmployer(jobId: String? = null) =
        rule.setContent { ChatScreen(employer.user.id, "企业", jobId, {}, {}, {}) }

    /**
     * The seeker's city and the employer's two jobs in that city feed the system row, whose newest
     * notice names the B job. The employer sends two messages around one seeker reply, and other
     * sends one.
     */
    @Test fun listHasSystemRowThenOneRowPerPeerWithUnreadCounts() {
        asUser(seeker) { saveSeekerProfile(SeekerProfile(name = "小李", city = "聊天市", education = "本科")) }
        asUser(employer) {
            createJob(CreateJobRequest("A岗", city = "聊天市"))
            createJob(CreateJobRequest("B岗", city = "聊天市"))
        }
        val other = TestBackend.register("employer")
        send(employer, seeker, "你好")
        send(seeker, employer, "在")
        send(employer, seeker, "在吗")
        send(other, seeker, "面试吗")
        val opened = mutableListOf<String>()
        rule.setContent { ConversationListScreen { id, _, _ -> opened += id } }
        waitFor("面试吗")

        // A row reads: avatar initial, name, time, last message; its unread badge follows it.
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .map { n -> n.config[SemanticsProperties.Text].map { it.text } }
        // Takes each row's second text (the name) or a badge's only text. For example, the
        // employer row gives its phone, and its badge gives 2, because only the employer's two
        // messages to the seeker are unread.
        assertEquals(listOf("系统通知", "2", employer.user.phone, "2", other.user.phone, "1"),
            nodes.map { t -> if (t.size > 1) t[1] else t[0] })
        assertTrue(nodes[0].last(), "「B岗」" in nodes[0].last()) // the newest notice
        // The employer row ends with the latest message, not the seeker's earlier reply.
        assertEquals("在吗", nodes[2].last())

        rule.onNodeWithText("系统通知").performClick()
        rule.onNodeWithText(other.user.phone).performClick()
        // Clicking the system row does not reach the callback, so only other's id is recorded.
        assertEquals(listOf(other.user.id), opened)
    }

    @Test fun chatShowsHistoryAndMarksPeerMessagesRead() {
        send(employer, seeker, "你好")
        send(seeker, employer, "您好")
        send(employer, seeker, "聊聊")
        chatWithEmployer()
        waitFor("聊聊")
        rule.onNodeWithText("你好").assertExists()
        rule.onNodeWithText("您好").assertExists()
        // Polls the history, because messages are marked read after the screen loads; only the
        // employer's messages need is_read.
        rule.waitUntil(10_000) {
            asUser(seeker) { chatHistory(employer.user.id) }.messages.all { it.is_read || it.sender_id == seeker.user.id }
        }
    }

    @Test fun sendKeepsInputOnErrorAndClearsItOnSuccess() {
        // jobId is Compose state, so setting it to null later recomposes ChatScreen without a job.
        var jobId by mutableStateOf<String?>("no-such-job")
        rule.setContent { ChatScreen(employer.user.id, "企业", jobId, {}, {}, {}) }
        rule.onNode(hasSetTextAction()).performTextInput("第一条")
        rule.onNodeWithContentDescription("发送").performClick() // refused: unknown job
        jobId = null
        // Only text kept after the refusal can be sent again, once that first request has ended.
        rule.waitUntil(10_000) {
            // Each poll either finds the input empty, meaning a send succeeded and cleared it, or
            // clicks send again and returns false so that waitUntil keeps polling.
            rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().single()
                .config[SemanticsProperties.EditableText].text.isEmpty() ||
                run { rule.onNodeWithContentDescription("发送").performClick(); false }
        }
        waitFor("第一条") // the reloaded history
        // Exactly one stored message shows that the refused send stored nothing and that only one
        // retry went through.
        assertEquals(listOf("第一条"), asUser(seeker) { chatHistory(employer.user.id) }.messages.map { it.content })
    }

    @Test fun chatNewFromPeerReloadsChat() {
        // The socket is connected before the content is set, so the chat screen is open while the
        // event can arrive.
        SocketManager.connect()
        chatWithEmployer()
        rule.waitUntil(10_000) { SocketManager.isConnected }
        // Lets composition settle, so the screen's listener is in place before the message is
        // sent.
        rule.waitForIdle()
        send(employer, seeker, "刚发的")
        waitFor("刚发的")
    }

    @Test fun inviteJoinButtonOpensMeeting() {
        // An invitation carrying a room id; the chat turns it into a join button that pushes
        // Meeting for that room.
        send(employer, seeker, "【会议邀请】房间号：ab12cd，点击聊天窗口中的加入会议按钮进入")
        chatWithEmployer()
        waitFor("加入会议")
        rule.onNodeWithText("加入会议").performClick()
        assertEquals(Screen.Meeting("ab12cd"), Nav.current)
    }
}
