package com.cc.chuchuang.ui.call

/** 来电数据 */
data class IncomingCall(
    val fromUid: String,
    val fromRole: String?,
    val type: String,
    val jobId: String?
)
