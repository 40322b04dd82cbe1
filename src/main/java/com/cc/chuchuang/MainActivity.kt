/*
 * Initializes AuthStore, registers a socket callback that turns each incoming RTC call into a
 * CallController prompt, then shows AppRoot inside the app theme.
 */
package com.cc.chuchuang

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.SocketManager
import com.cc.chuchuang.ui.call.CallController
import com.cc.chuchuang.ui.call.IncomingCall
import com.cc.chuchuang.ui.navigation.AppRoot
import com.cc.chuchuang.ui.theme.ChuChuangTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AuthStore.init(applicationContext)
        // A null caller id is shown as an empty string.
        SocketManager.onRtcCall = { s ->
            CallController.showIncoming(IncomingCall(s.from ?: "", s.fromRole, s.type, s.job_id))
        }
        setContent { ChuChuangTheme { AppRoot() } }
    }
}
