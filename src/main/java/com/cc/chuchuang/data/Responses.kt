package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/** Reply of login and register. */
@Serializable
data class AuthResponse(val token: String, val user: User)

@Serializable
data class MessagesResponse(val messages: List<Message> = emptyList())

@Serializable
data class CandidatesResponse(val candidates: List<Candidate> = emptyList())

@Serializable
data class OkResponse(val ok: Boolean = false)
