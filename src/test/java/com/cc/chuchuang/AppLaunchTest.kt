/*
 * Launches the app on a fresh backend session, prints every text on the first screen, saves a PNG
 * of the window and asserts that the login screen is showing. The rule chain runs
 * TestBackend.reset before the compose rule starts MainActivity, so the activity never sees an
 * earlier test's user or navigation stack.
 */
package com.cc.chuchuang

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a run: launches MainActivity against the stub server, prints the texts on
 * screen and saves a screenshot to target/screenshots/launch.png. In the test suite it checks that
 * the app starts on the login screen.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLaunchTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The reset must run outside the compose rule, because it clears the stored session and puts
     * Login on the stack before the activity is created.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ -> TestBackend.reset(); base }.around(compose)

    @Test fun startsOnLogin() {
        compose.waitForIdle()
        // Walks the unmerged semantics tree depth first, so texts held by the children of merged
        // nodes still reach the list.
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::walk)
            walk(root)
        }
        println("SCREEN TEXTS: " + texts.joinToString(" | "))
        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's current size, so the view must already be laid out;
        // createBitmap throws on a zero width or height.
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The view is drawn on the UI thread into the bitmap's canvas.
        compose.runOnUiThread { view.draw(Canvas(bmp)) }
        val f = File("target/screenshots/launch.png").apply { parentFile!!.mkdirs() }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${f.absolutePath}")
        // Passes only if both the login button label and the register link are on screen.
        assertTrue("登录" in texts && "没有账号？注册" in texts)
    }
}
