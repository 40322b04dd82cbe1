/*
 * Runs the seeker side of the app through MainActivity against TestBackend, on a tall 400×2400 dp
 * screen where the tests click without scrolling. Setup publishes a job as an employer, saves a
 * matching profile as the seeker, and opens SeekerHome before the activity starts. The tests cover
 * the recommendation list and its refresh, the job detail's contact and call buttons, editing,
 * validating and saving the profile, the loading state, which TestBackend.held holds back, filling
 * the city from the location, and recording and uploading an intro video. Robolectric shadows
 * stand in for the geocoder, permissions, location, content resolver and the camera activity's
 * result.
 */
package com.cc.chuchuang.seeker

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cc.chuchuang.MainActivity
import com.cc.chuchuang.TestBackend
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CreateJobRequest
import com.cc.chuchuang.data.Job
import com.cc.chuchuang.data.SeekerProfile
import com.cc.chuchuang.ui.navigation.Nav
import com.cc.chuchuang.ui.navigation.Screen
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The seeker's jobs from MainActivity with a signed-in seeker whose profile matches a job that an
 * employer has just published (city, education, skill and position: score 100).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp", shadows = [SeekerTest.CityGeocoder::class])
class SeekerTest {
    /** The device's geocoder: every place is in 哈尔滨. */
    @Implements(Geocoder::class)
    class CityGeocoder {
        /**
         * Robolectric runs this instead of Geocoder.getFromLocation, so any coordinates give the
         * locality 哈尔滨, which locateFillsCity expects.
         */
        @Implementation
        fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { locality = "哈尔滨" })
    }

    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A suffix of up to six digits, such as 电焊工123456, so text matchers find this test's job by
     * its title.
     */
    private val title = "电焊工" + System.nanoTime() % 1_000_000
    /**
     * The expected position equals the job title, and city and skill match too, which gives the
     * score of 100 that the first test waits for.
     */
    private val profile = SeekerProfile(name = "张三", city = "佳木斯", education = "本科",
        skills = listOf("焊接"), expected_position = title)
    private lateinit var job: Job

    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        TestBackend.reset()
        TestBackend.signIn(TestBackend.register("employer"))
        job = runBlocking {
            // Positional arguments: title, city, monthly pay 5000 to 8000, education 大专, skills,
            // then the description that the detail test looks for.
            ApiClient.service.createJob(CreateJobRequest(title, "佳木斯", 5000, 8000, "大专", listOf("焊接"), "负责车间焊接"))
        }.job
        // The seeker is signed in last, so the app and the helpers below act as the seeker.
        TestBackend.signIn(TestBackend.register("seeker"))
        runBlocking { ApiClient.service.saveSeekerProfile(profile) }
        Nav.replace(Screen.SeekerHome)
        base
    }.around(compose)

    /**
     * Exact text match, unlike the employer test, because substring defaults to false here.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Replaces the field's whole text, so an empty string clears it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    /**
     * !! fails the test if the server returns no profile.
     */
    private fun serverProfile() = runBlocking { ApiClient.service.getSeekerProfile() }.profile!!

    private fun openProfile() {
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("编辑我的档案", substring = true).performClick()
        waitForText("张三") // the loaded profile
    }

    private fun save() {
        compose.onNodeWithText("保存").performClick()
        // A successful save returns to SeekerHome, so waiting on Nav also waits for the save to
        // finish.
        compose.waitUntil(10_000) { Nav.current == Screen.SeekerHome }
    }

    @Test fun recommendedJobShownRefreshedAndOpened() {
        // Both matchers must hold on one node, i.e. the title and the score in the same merged
        // card.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(title) and hasText("匹配 100%")).fetchSemanticsNodes().isNotEmpty() }
        // Only the city now differs, and the score falls from 100 to 70.
        runBlocking { ApiClient.service.saveSeekerProfile(profile.copy(city = "大庆")) }
        compose.onAllNodes(hasClickAction())[0].performClick() // the refresh button
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(title) and hasText("匹配 70%")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(title).performClick()
        // JobDetail carries the clicked Job, so its id must be the one created in setup.
        assertEquals(job.id, (Nav.current as Screen.JobDetail).job.id)
        waitForText("负责车间焊接")
    }

    @Test fun contactAndInterviewFromDetail() {
        waitForText(title)
        compose.onNodeWithText(title).performClick()
        // !! fails unless the created job names its employer.
        val employer = job.employer_user_id!!
        val name = "企业" // the employer has no company name
        compose.onNodeWithText("联系企业").performClick()
        assertEquals(Screen.Chat(employer, name, job.id), Nav.current)
        compose.onNodeWithText(name).assertExists() // the chat's title
        compose.runOnIdle { Nav.pop() }
        compose.onNodeWithText("视频面试").performClick()
        assertEquals(Screen.Call(employer, name, "video", isInitiator = true), Nav.current)
    }

    @Test fun profileLoadedEditedAndSaved() {
        openProfile()
        type("期望职位", "焊接技师")
        compose.onNodeWithText("添加工作经历").performClick()
        type("工作内容", "管道焊接")
        save()
        val p = serverProfile()
        assertEquals(listOf("张三", "佳木斯", "焊接技师"), listOf(p.name, p.city, p.expected_position))
        assertEquals("管道焊接", p.work_history.single().description)
    }

    @Test fun profileFormWaitsForTheLoad() {
        compose.onNodeWithText("我的").performClick()
        // Letting the 我的 page settle first means only the profile load is caught by held.
        compose.waitForIdle()
        // While held is a list, the queued calls collected in it are not answered, so the form can
        // be seen still loading.
        TestBackend.held = mutableListOf()
        compose.onNodeWithText("编辑我的档案", substring = true).performClick()
        compose.onNodeWithText("加载中…").assertExists()
        compose.onNodeWithText("姓名").assertDoesNotExist() // nothing to type into yet
        // The queued calls are taken and held is reset to null, then they are run on the UI thread
        // so the form receives its data.
        val calls = TestBackend.held!!.also { TestBackend.held = null }
        compose.runOnUiThread { calls.forEach { it.run() } }
        waitForText("张三")
    }

    @Test fun missingRequiredFieldIsRefused() {
        openProfile()
        // Education is one of the four required fields, so saving must be refused.
        type("学历", "")
        compose.onNodeWithText("保存").performClick()
        waitForText("请至少填写姓名、所在城市、学历、期望职位")
        assertEquals(Screen.ProfileEdit, Nav.current)
        // The server still has 本科, so the refused save changed nothing.
        assertEquals("本科", serverProfile().education)
    }

    @Test fun locateFillsCity() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Coordinates do not matter because the shadow geocoder names every place 哈尔滨.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.8; longitude = 126.5 })
        openProfile()
        compose.onNodeWithText("定位").performClick()
        waitForText("哈尔滨")
        save()
        assertEquals("哈尔滨", serverProfile().city)
    }

    @Test fun introVideoRecordedAndUploaded() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val video = Uri.parse("content://media/external/video/media/7")
        // Opening this URI through the content resolver yields the bytes fake-mp4, which the
        // upload then sends.
        shadowOf(app.contentResolver).registerInputStream(video, "fake-mp4".byteInputStream())
        openProfile()
        compose.onNodeWithText("录制自我介绍视频").performClick()
        val activity = shadowOf(compose.activity)
        // The capture intent the screen launched, answered with RESULT_OK and the video URI as a
        // camera app would.
        val capture = activity.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        activity.receiveResult(capture, Activity.RESULT_OK, Intent().setData(video))
        // The player is an Android View, not a Compose semantics node, so it is found by walking
        // the view tree.
        fun hasPlayer(v: View): Boolean =
            v is PlayerView || (v is ViewGroup && (0 until v.childCount).any { hasPlayer(v.getChildAt(it)) })
        compose.waitUntil(10_000) { hasPlayer(compose.activity.window.decorView) }
        save()
        val url = serverProfile().video_url
        assertTrue(url, url.startsWith("/uploads/"))
        // trimEnd avoids a double slash between baseUrl and the /uploads/ path; reading the upload
        // back must give the same bytes.
        assertEquals("fake-mp4", URL(ApiClient.baseUrl.trimEnd('/') + url).readText())
    }
}
