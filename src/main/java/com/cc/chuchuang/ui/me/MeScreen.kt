/*
 * Shows the signed-in user's own page: it fetches the profile once, then shows a name, a role
 * label with the stored phone, a completeness tip, an edit action and a logout button. Any role
 * other than exactly "seeker" is treated as an employer throughout. The fetched values live in
 * three remembered states, so they survive recomposition. If the request fails, the defaults stay
 * in place: an empty name and an incomplete profile.
 */
package com.cc.chuchuang.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.AuthStore
import com.cc.chuchuang.data.apiCall
import com.cc.chuchuang.ui.components.Avatar
import com.cc.chuchuang.ui.components.XButton
import com.cc.chuchuang.ui.components.XDivider
import com.cc.chuchuang.ui.theme.XGray

@Composable
fun MeScreen(
    role: String,
    onEditProfile: () -> Unit,
    onBackToLogin: () -> Unit,
    onCompleteProfile: (() -> Unit)? = null
) {
    // Name and completeness start empty and false, so the placeholder texts show until the request
    // succeeds, and keep showing if it fails.
    var name by remember { mutableStateOf("") }
    var complete by remember { mutableStateOf(false) }
    // Phone is read from AuthStore once, on first composition, and is never refreshed. A null
    // phone becomes empty, so the subtitle ends in just the separator.
    var phone by remember { mutableStateOf(AuthStore.phone ?: "") }
    // Keyed on Unit, so the request runs once each time this screen enters composition, not on
    // every recomposition; a later change of role does not refetch.
    LaunchedEffect(Unit) {
        when (val r = apiCall { ApiClient.service.me() }) {
            is ApiResult.Success -> {
                val p = r.data.profile
                if (role == "seeker") {
                    name = p?.name ?: ""
                    // A seeker's completeness comes straight from the server flag, and a missing
                    // profile counts as incomplete.
                    complete = p?.complete ?: false
                } else {
                    name = p?.company_name ?: ""
                    // An employer counts as complete once a company name is set
                    complete = p?.company_name?.isNotEmpty() ?: false
                }
            }
            else -> {}
        }
    }

    Column(Modifier.fillMaxSize().padding(20.dp)) {
        Spacer(Modifier.height(20.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With no name, the avatar gets a one-character placeholder chosen by role, so it is
            // never given empty text.
            val avatar = if (name.isNotEmpty()) name else if (role == "seeker") "求" else "企"
            Avatar(text = avatar, size = 64)
            Spacer(Modifier.width(14.dp))
            Column {
                Text(
                    if (name.isNotEmpty()) name else if (role == "seeker") "未填写姓名" else "未填写企业资料",
                    fontSize = 20.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    (if (role == "seeker") "求职者" else "企业/招工") + " · " + phone,
                    color = XGray, fontSize = 13.sp
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Once complete is true, the same tip and the primary color are used for both roles; only
        // the incomplete message differs by role.
        val tip = if (complete) "档案已完善 ✓"
        else if (role == "seeker") "档案未完善，完善后可获得职位推荐"
        else "企业资料未完善，完善后即可发布职位"
        Text(
            tip,
            color = if (complete) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary,
            fontSize = 13.sp
        )
        Spacer(Modifier.height(28.dp))
        XDivider()
        Spacer(Modifier.height(24.dp))
        // A seeker always gets the edit button. An employer sees one only when onCompleteProfile
        // is passed, and its default of null shows no edit action at all.
        if (role == "seeker") {
            XButton(
                "编辑我的档案（学历/资质/履历/视频介绍）",
                onClick = onEditProfile
            )
        } else if (onCompleteProfile != null) {
            XButton("完善企业资料", onClick = onCompleteProfile)
        }
        Spacer(Modifier.height(12.dp))
        // Logout clears the stored auth before calling onBackToLogin, so the login screen starts
        // with no saved session.
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.background,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.error),
            onClick = {
                AuthStore.clear()
                onBackToLogin()
            }
        ) {
            Text(
                "退出登录", modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp, horizontal = 24.dp),
                color = MaterialTheme.colorScheme.error, fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(20.dp))
    }
}
