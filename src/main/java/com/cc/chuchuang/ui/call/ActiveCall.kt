package com.cc.chuchuang.ui.call

/** 当前正在进行的 1v1 通话 */
data class ActiveCall(
    val peerUid: String,
    val peerName: String,
    val type: String,
    val isInitiator: Boolean // true=主叫 false=被叫
)
