/*
 * Drives the registration and login forms through MainActivity as a user would, checking each
 * client-side validation message, one server-side error, and the final navigation and stored
 * session. Each test starts from TestBackend.reset, so the activity opens on the login screen with
 * no user. registerWithCodeAsEmployer reads the verification code that the server returns for
 * display on screen. loginThenLogout first registers its account straight through the API.
 */
package com.cc.chuchuang.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cc.chuchuang.MainActivity
import com.cc.chuchuang.TestBackend
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.ui.navigation.Nav
import com.cc.chuchuang.ui.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Register, log in and log out through the real screens, from the start, against the stub server. */
@RunWith(AndroidJUnit4::class)
class AuthTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ -> TestBackend.reset(); base }.around(compose)

    /**
     * Matches by substring and waits up to 10 s, because a message such as the code hint carries a
     * value after its fixed text.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Finds the field by its label and replaces its whole content, so repeated calls overwrite
     * instead of appending.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    /**
     * Scrolls first, because the submit button can sit below the visible part of the register
     * form.
     */
    private fun submit() = compose.onNodeWithText("注册并登录").performScrollTo().performClick()

    @Test fun registerWithCodeAsEmployer() {
        compose.onNodeWithText("没有账号？注册").performClick()
        type("手机号", "123")
        compose.onNodeWithText("获取验证码").performClick()
        // A three-digit number fails the 11-digit phone check.
        waitForText("请输入正确的11位手机号")

        val phone = TestBackend.newPhone()
        type("手机号", phone)
        compose.onNodeWithText("获取验证码").performClick()
        waitForText("测试模式验证码：")
        val hint = compose.onAllNodesWithText("测试模式验证码：", substring = true).fetchSemanticsNodes().first()
        // The code is the last six characters of the hint; for example, a hint ending in 482913
        // yields 482913.
        val code = hint.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text.takeLast(6)
        // Once a code has been sent, the button shows a countdown instead of its label, so no node
        // with the original label remains.
        assertTrue(compose.onAllNodesWithText("获取验证码").fetchSemanticsNodes().isEmpty()) // counting down

        type("验证码", "12345")
        type("密码", "secret1")
        submit()
        waitForText("请输入6位验证码")

        // Sends a six-digit code that is certain to differ from the real one, so it passes the
        // length check and only the server can reject it. If the real code is 000000, 111111 is
        // sent.
        type("验证码", if (code == "000000") "111111" else "000000")
        type("密码", "short")
        submit()
        waitForText("密码至少6位")

        type("密码", "secret1")
        submit()
        waitForText("验证码错误") // the server's own message

        type("验证码", code)
        compose.onNodeWithText("企业/招工").performScrollTo().performClick()
        submit()
        compose.waitUntil(10_000) { Nav.current == Screen.EmployerHome }
        // After registration logs the user in, AuthStore holds the role chosen on the form and the
        // phone number that was typed.
        assertEquals("employer", AuthStore.role)
        assertEquals(phone, AuthStore.phone)
    }

    @Test fun loginThenLogout() {
        // The account exists on the server, but nobody is signed in, so the activity still shows
        // the login form.
        val account = TestBackend.register("seeker")
        type("手机号", account.user.phone)
        type("密码", "wrong-password")
        compose.onNodeWithText("登录").performClick()
        waitForText("手机号或密码错误")

        type("密码", account.password)
        compose.onNodeWithText("登录").performClick()
        compose.waitUntil(10_000) { Nav.current == Screen.SeekerHome }
        // A successful login stores the registered user's id.
        assertEquals(account.user.id, AuthStore.userId)

        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("退出登录").performClick()
        waitForText("没有账号？注册")
        assertEquals(Screen.Login, Nav.current)
        // Logging out must return to Login and also clear the stored session.
        assertFalse(AuthStore.isLoggedIn())
    }
}
