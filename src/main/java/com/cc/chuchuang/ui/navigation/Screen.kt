/*
 * Defines the app's navigation destinations as one sealed type, so a `when` over Screen can be
 * exhaustive; argument-free screens are singleton objects, while data classes carry the values a
 * destination needs.
 */
package com.cc.chuchuang.ui.navigation

import com.cc.chuchuang.data.Candidate
import com.cc.chuchuang.data.Job

// ============================================================
// 路由 Screen 类型定义
// ============================================================
sealed class Screen {
    // 认证
    object Login : Screen()
    object Register : Screen()

    // Seeker
    object SeekerHome : Screen()

    // Employer
    object EmployerHome : Screen()
    /**
     * Holds the whole Candidate, so two such screens are equal only if their Candidate values are
     * equal.
     */
    data class CandidateDetail(val candidate: Candidate, val jobId: String) : Screen()
    data class Candidates(val jobId: String, val jobTitle: String) : Screen()
    /**
     * jobId is nullable, so a chat can be opened with no job attached.
     */
    data class Chat(val peerId: String, val peerName: String, val jobId: String?) : Screen()

    // 岗位
    object JobPublish : Screen()
    /**
     * Passes the whole Job object rather than an id.
     */
    data class JobDetail(val job: Job) : Screen()

    // 音视频通话
    data class Call(
        val peerUid: String,
        val peerName: String,
        val type: String,
        val isInitiator: Boolean
    ) : Screen()

    // 面试房间
    data class Meeting(val roomId: String) : Screen()

    // 资料编辑
    object ProfileEdit : Screen()
}
