package com.cc.chuchuang

import androidx.test.core.app.ApplicationProvider
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.RegisterRequest
import com.cc.chuchuang.data.SendCodeRequest
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.data.User
import com.cc.chuchuang.ui.call.CallController
import com.cc.chuchuang.ui.navigation.Nav
import com.cc.chuchuang.ui.navigation.Screen
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * The stub server (stubs/server) on a free local port, started once per JVM and shared by every
 * test class; the app is pointed at it through the chuchuang.api / chuchuang.socket properties.
 */
object TestBackend {
    data class Account(val token: String, val user: User, val password: String)

    fun start() {
        if (System.getProperty("chuchuang.api") != null) return
        val port = ServerSocket(0).use { it.localPort }
        val dir = File("stubs/server")
        val p = ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true)
            .apply { environment()["PORT"] = port.toString() }.start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val line = p.inputStream.bufferedReader().readLine()
        check(line != null && "listening" in line) { "stub server did not start: $line" }
        Thread { p.inputStream.copyTo(System.out) }.apply { isDaemon = true }.start()
        System.setProperty("chuchuang.api", "http://127.0.0.1:$port/")
        System.setProperty("chuchuang.socket", "http://127.0.0.1:$port")
    }

    /** While set, the app's HTTP calls wait here until the test runs them. */
    var held: MutableList<Runnable>? = null

    /** Runs each OkHttp call on the calling thread (see [reset]), or holds it in [held]. */
    private object InlineExecutor : AbstractExecutorService() {
        override fun execute(command: Runnable) { held?.add(command) ?: command.run() }
        override fun shutdown() {}
        override fun shutdownNow(): List<Runnable> = emptyList()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
    }

    /**
     * A fresh session: no user, login screen on top, no pending call. Call before the activity
     * starts. Compose tests resume coroutines on whichever thread resumes them, so OkHttp's own
     * threads would update the screens off the main thread: the calls run on the caller's thread.
     */
    fun reset() {
        start()
        val http = ApiClient::class.java.getDeclaredField("http").apply { isAccessible = true }.get(ApiClient) as OkHttpClient
        Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }.set(http.dispatcher, InlineExecutor)
        held = null
        SocketManager.disconnect()
        AuthStore.init(ApplicationProvider.getApplicationContext())
        AuthStore.clear()
        Nav.replace(Screen.Login)
        CallController.clearIncoming()
    }

    private var seq = (System.nanoTime() % 100_000_000L)

    fun newPhone(): String = "139" + (seq++ % 100_000_000L).toString().padStart(8, '0')

    /** Registers a new user straight through the app's ApiService (no session is kept). */
    fun register(role: String, phone: String = newPhone(), password: String = "secret1"): Account = runBlocking {
        val code = ApiClient.service.sendCode(SendCodeRequest(phone)).devCode!!
        val r = ApiClient.service.register(RegisterRequest(phone, code, password, role))
        Account(r.token, r.user, password)
    }

    /** Makes [account] the signed-in user, as a successful login does. */
    fun signIn(account: Account) {
        AuthStore.save(account.token, account.user.id, account.user.phone, account.user.role)
    }
}
