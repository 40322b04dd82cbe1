/*
 * Builds the sign-in and sign-up screens in Compose, plus the small shared pieces they both use: a
 * header, a styled single-line field and an error line. Each screen keeps its form values and busy
 * flags in remembered state. A button tap starts a coroutine in the screen's scope that calls
 * ApiClient.service through apiCall and then branches on ApiResult. On Success the returned token
 * and user fields go to AuthStore.save before the caller's callback gets the server's role. On
 * Error the busy flag is cleared and the message is shown through ErrorText. Registration also
 * needs a code request first, and a 60-second countdown throttles repeat requests.
 */
package com.cc.chuchuang.ui.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.LoginRequest
import com.cc.chuchuang.data.RegisterRequest
import com.cc.chuchuang.data.SendCodeRequest
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.theme.XAccent
import com.cc.chuchuang.ui.theme.XGray
import com.cc.chuchuang.ui.theme.XRed

import kotlinx.coroutines.launch

@Composable
fun BrandHeader() {
    Column(
        modifier = Modifier.padding(vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("橱窗", color = MaterialTheme.colorScheme.onBackground, fontSize = 40.sp, fontWeight = FontWeight.ExtraBold)
        Text("CC · 失业人群求职与招工平台", modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.secondary, fontSize = 13.sp)
    }
}

@Composable
fun CCField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // fillMaxWidth is chained after the caller's modifier. Inside a Row that passes weight(1f),
    // the field therefore fills only its weighted slot and not the whole row.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { if (placeholder.isNotEmpty()) Text(placeholder, color = MaterialTheme.colorScheme.secondary) },
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
            focusedLabelColor = MaterialTheme.colorScheme.primary,
            cursorColor = MaterialTheme.colorScheme.primary
        )
    )
}

@Composable
fun ErrorText(text: String?) {
    // Null and empty both render nothing, which also drops the 8dp top padding. The layout only
    // gains that gap while an error message is present.
    if (!text.isNullOrEmpty()) {
        Text(text, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            color = XRed, fontSize = 13.sp)
    }
}

// ── 登录
@Composable
fun LoginScreen(onLoginSuccess: (String) -> Unit, onGoRegister: () -> Unit) {
    // State is held with remember and not rememberSaveable, so these values start over whenever
    // the composable leaves and re-enters composition.
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // imePadding comes before verticalScroll, so the keyboard's height is taken off first and the
    // rest of the form can still be scrolled into view above it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BrandHeader()
        Spacer(Modifier.height(20.dp))

        CCField(phone.value, { phone.value = it }, "手机号", placeholder = "请输入手机号",
            keyboardType = KeyboardType.Phone)
        Spacer(Modifier.height(12.dp))
        CCField(password.value, { password.value = it }, "密码", placeholder = "请输入密码",
            visualTransformation = PasswordVisualTransformation())

        ErrorText(error.value)
        Spacer(Modifier.height(20.dp))

        XButton(
            text = "登录",
            loading = loading.value,
            onClick = {
                loading.value = true; error.value = null
                scope.launch {
                    when (val r = apiCall {
                        // Only the phone number is trimmed. The password is sent exactly as typed,
                        // including any leading or trailing spaces.
                        ApiClient.service.login(LoginRequest(phone.value.trim(), password.value))
                    }) {
                        is ApiResult.Success -> {
                            // On success, loading is never set back to false. The button keeps its
                            // busy state while onLoginSuccess takes over with the role the server
                            // returned.
                            AuthStore.save(r.data.token, r.data.user.id, r.data.user.phone, r.data.user.role)
                            onLoginSuccess(r.data.user.role)
                        }
                        is ApiResult.Error -> { loading.value = false; error.value = r.message }
                    }
                }
            }
        )
        Spacer(Modifier.height(16.dp))
        Text("没有账号？注册", modifier = Modifier.clickable { onGoRegister() },
            color = XAccent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(40.dp))
    }
}

// ── 注册（含身份选择 + 验证码）
@Composable
fun RegisterScreen(onRegistered: (String) -> Unit, onBack: () -> Unit) {
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Holds one of the two literal strings "seeker" or "employer". These are set by the RoleCard
    // taps and sent unchanged as the role in RegisterRequest.
    val role = remember { mutableStateOf("seeker") }
    val sending = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Shown in accent colour under the code row. It is cleared at the start of each new send so an
    // old hint never lingers.
    val hint = remember { mutableStateOf<String?>(null) }   // 验证码提示
    // Seconds left before another code may be requested. 0 means the button is enabled.
    val countdown = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // The effect is keyed on the countdown value itself, so every decrement relaunches it. For
    // example, setting 60 waits one second and writes 59, which restarts the effect, and so on. At
    // 0 the effect does nothing and the ticking stops.
    LaunchedEffect(countdown.value) {
        if (countdown.value > 0) { kotlinx.coroutines.delay(1000); countdown.value -= 1 }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BrandHeader()

        CCField(phone.value, { phone.value = it }, "手机号", placeholder = "请输入手机号",
            keyboardType = KeyboardType.Phone)
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            CCField(code.value, { code.value = it }, "验证码", modifier = Modifier.weight(1f),
                placeholder = "6位验证码",
                keyboardType = KeyboardType.Number)
            Spacer(Modifier.size(10.dp))
            Surface(
                onClick = {
                    if (countdown.value > 0 || sending.value) return@Surface
                    val p = phone.value.trim()
                    if (p.length != 11) { error.value = "请输入正确的11位手机号"; return@Surface }
                    sending.value = true; error.value = null; hint.value = null
                    scope.launch {
                        // The already-trimmed local p is sent, not phone.value. Edits made while
                        // the request is in flight don't change which number gets the code.
                        when (val r = apiCall { ApiClient.service.sendCode(SendCodeRequest(p)) }) {
                            is ApiResult.Success -> {
                                sending.value = false
                                // When the response carries a devCode, the hint shows that code
                                // directly; otherwise it shows a plain "sent" message.
                                hint.value = r.data.devCode?.let { "测试模式验证码：$it" } ?: "验证码已发送"
                                // The countdown starts only after a successful send. A failed send
                                // leaves the button immediately usable again.
                                countdown.value = 60
                            }
                            is ApiResult.Error -> { sending.value = false; error.value = r.message }
                        }
                    }
                },
                shape = RoundedCornerShape(12.dp),
                color = Color.Black, contentColor = Color.White,
                modifier = Modifier.height(56.dp)
            ) {
                Box(Modifier.padding(horizontal = 14.dp), contentAlignment = Alignment.Center) {
                    // While sending, the spinner replaces the label. Otherwise the label is either
                    // the remaining seconds, such as "42s", or the request-code text.
                    if (sending.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text(if (countdown.value > 0) "${countdown.value}s" else "获取验证码",
                        fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        hint.value?.let {
            Text(it, modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                color = XAccent, fontSize = 12.sp)
        }

        Spacer(Modifier.height(12.dp))
        CCField(password.value, { password.value = it }, "密码", placeholder = "至少6位",
            visualTransformation = PasswordVisualTransformation())

        Spacer(Modifier.height(16.dp))
        Text("选择身份", modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.secondary, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        // Both cards are RowScope extensions using weight(1f), so the two split the row width
        // equally after the 10dp gap.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            RoleCard("求职者", "找一份合适的工作", role.value == "seeker") { role.value = "seeker" }
            RoleCard("企业/招工", "发布职位，招到合适的人", role.value == "employer") { role.value = "employer" }
        }

        ErrorText(error.value)
        Spacer(Modifier.height(20.dp))

        XButton(
            text = "注册并登录",
            loading = submitting.value,
            onClick = {
                if (code.value.length != 6) { error.value = "请输入6位验证码"; return@XButton }
                if (password.value.length < 6) { error.value = "密码至少6位"; return@XButton }
                submitting.value = true; error.value = null
                scope.launch {
                    when (val r = apiCall {
                        ApiClient.service.register(
                            RegisterRequest(phone.value.trim(), code.value.trim(), password.value, role.value))
                    }) {
                        is ApiResult.Success -> {
                            AuthStore.save(r.data.token, r.data.user.id, r.data.user.phone, r.data.user.role)
                            // The callback gets the role from the response, not the locally
                            // selected role.value.
                            onRegistered(r.data.user.role)
                        }
                        is ApiResult.Error -> { submitting.value = false; error.value = r.message }
                    }
                }
            }
        )
        Spacer(Modifier.height(16.dp))
        Text("已有账号？去登录", modifier = Modifier.clickable { onBack() },
            color = XAccent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(40.dp))
    }
}

/**
 * RowScope is the receiver so that Modifier.weight is available. The card can only be placed
 * inside a Row.
 */
@Composable
private fun RowScope.RoleCard(
    title: String, desc: String, selected: Boolean, onClick: () -> Unit
) {
    // Selection flips the card to a black fill with white text and a black border. Unselected
    // cards use the theme's background, onBackground and outline colours.
    val bg = if (selected) Color.Black else MaterialTheme.colorScheme.background
    val fg = if (selected) Color.White else MaterialTheme.colorScheme.onBackground
    val border = if (selected) Color.Black else MaterialTheme.colorScheme.outline
    Surface(
        modifier = Modifier.weight(1f).clickable { onClick() },
        shape = RoundedCornerShape(14.dp),
        color = bg,
        border = BorderStroke(1.5.dp, border)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, color = fg, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // The description uses 70% white when the card is selected so it reads as secondary
            // against the black fill, and XGray otherwise.
            Text(desc, color = if (selected) Color.White.copy(alpha = 0.7f) else XGray, fontSize = 12.sp)
        }
    }
}
