/*
 * Runs the employer side of the app through MainActivity against TestBackend. The rule chain
 * resets the backend, saves a seeker profile as the seeker, creates one job as the employer, and
 * points Nav at EmployerHome, all before the compose rule launches the activity. The tests click
 * by visible text, then check what is shown, Nav.current and, through ApiClient.service, what the
 * server stored. The employer is signed in last, so the app and the tests' own ApiClient calls act
 * as the employer.
 */
package com.cc.chuchuang.employer

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cc.chuchuang.MainActivity
import com.cc.chuchuang.TestBackend
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CreateJobRequest
import com.cc.chuchuang.data.SeekerProfile
import com.cc.chuchuang.data.WorkHistoryItem
import com.cc.chuchuang.ui.navigation.Nav
import com.cc.chuchuang.ui.navigation.Screen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/**
 * Employer home through AppRoot against the stub server: a seeker with a saved profile and an
 * employer with one matching job are made in setup, then the employer is signed in on EmployerHome.
 */
@RunWith(AndroidJUnit4::class)
class EmployerTest {
    private lateinit var seeker: TestBackend.Account
    private lateinit var seekerName: String
    private lateinit var jobId: String

    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The outer rule's body runs while the chain is being applied, before the compose rule's
     * statement starts the activity, so the activity opens with the data already saved and Nav
     * already on EmployerHome.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        TestBackend.reset()
        seeker = TestBackend.register("seeker")
        // Built from the phone's last four digits: a phone ending 5678 gives 张5678, which later
        // lookups use to find this seeker's card.
        seekerName = "张" + seeker.user.phone.takeLast(4)
        TestBackend.signIn(seeker)
        runBlocking {
            ApiClient.service.saveSeekerProfile(SeekerProfile(name = seekerName, city = "佳木斯",
                education = "本科", skills = listOf("电焊"), expected_position = "焊工",
                work_history = listOf(WorkHistoryItem("船厂", "焊工", "2018-03", "2022-06", "管道焊接"))))
        }
        // Signing in the employer last makes it the account the app and the tests act as.
        TestBackend.signIn(TestBackend.register("employer"))
        // Kept so candidatesDetailChatAndCall can check that the chat opened from a candidate
        // names this job.
        jobId = runBlocking {
            ApiClient.service.createJob(CreateJobRequest("焊工", city = "佳木斯", skills_required = listOf("电焊"))).job.id
        }
        Nav.replace(Screen.EmployerHome)
        base
    }.around(compose)

    /**
     * Substring matching finds a label inside longer text; it fails after 10 s if no node appears.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun jobListAndPublish() {
        // single() fails unless setup left exactly one job; match_count comes from the server
        // rather than a hard-coded number.
        val listed = runBlocking { ApiClient.service.employerJobs() }.jobs.single()
        waitForText("匹配 ${listed.match_count} 人 · 已沟通 0 人")
        compose.onNodeWithText("发布职位").performClick()
        val publish = compose.onNodeWithText("发布并自动匹配候选人")
        // Pressing publish on the empty form must show the title error and stay on JobPublish.
        publish.performScrollTo().performClick()
        waitForText("请填写职位名称")
        assertEquals(Screen.JobPublish, Nav.current)

        compose.onNodeWithText("职位名称 *").performTextInput("电工")
        compose.onNodeWithText("月薪下限").performTextInput("6000")
        compose.onNodeWithText("月薪上限").performTextInput("9000")
        compose.onNodeWithText("学历要求").performScrollTo().performClick()
        compose.onNodeWithText("大专").performClick()
        publish.performScrollTo().performClick()
        compose.waitUntil(10_000) { Nav.current == Screen.EmployerHome }
        waitForText("电工")
        // A salary range of 6000 to 9000 is shown as 6K-9K.
        compose.onNodeWithText("6K-9K").assertExists()
        // first() relies on the server listing the new 电工 job ahead of the setup's 焊工 job.
        val job = runBlocking { ApiClient.service.employerJobs() }.jobs.first()
        assertEquals("电工" to "大专", job.title to job.education_required)

        compose.onNodeWithText("消息").performClick()
        waitForText("暂无消息")
        compose.onNodeWithText("我的").performClick()
        waitForText("企业/招工")
    }

    @Test fun candidatesDetailChatAndCall() {
        waitForText("焊工")
        compose.onNodeWithText("焊工").performClick()
        waitForText(seekerName)
        compose.onNodeWithText(seekerName).performClick()
        waitForText("候选人详情")
        compose.onNodeWithText("期望职位").assertExists()
        // 100% because the seeker's city, skill and expected position all match the job created in
        // setup.
        compose.onNodeWithText("匹配 100%").assertExists()
        compose.onNodeWithText("结束：2022-06").assertExists()
        compose.onNodeWithText("管道焊接").assertExists()

        compose.onNodeWithText("发消息").performClick()
        compose.runOnIdle { assertEquals(Screen.Chat(seeker.user.id, seekerName, jobId), Nav.current) }
        // Popping returns to the candidate detail, where the video interview button is.
        compose.runOnIdle { Nav.pop() }
        compose.onNodeWithText("视频面试").performClick()
        // The employer starts the call, so the screen is a video call with the initiator flag set.
        compose.runOnIdle { assertEquals(Screen.Call(seeker.user.id, seekerName, "video", true), Nav.current) }
    }
}
