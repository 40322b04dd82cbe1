/*
 * Carries one post with its author, like, comment and repost counts, the viewer's liked, reposted
 * and followed flags, and an optional linked job.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * Only id and author lack defaults, so decoding fails without them; any other field may be absent
 * from the input.
 */
@Serializable
data class Post(
    val id: String,
    val type: String = "seeker",
    val content: String = "",
    val city: String = "",
    val expected_salary_min: Int = 0,
    val expected_salary_max: Int = 0,
    val video_url: String = "",
    val skills: List<String> = emptyList(),
    val job_id: String? = null,
    val repost_of: String? = null,
    val status: String = "active",
    val audit_status: String = "approved",
    val created_at: String? = null,
    val author: PostAuthor,
    val like_count: Int = 0,
    val comment_count: Int = 0,
    val repost_count: Int = 0,
    val liked: Boolean = false,
    val reposted: Boolean = false,
    val followed: Boolean = false,
    val match_score: Int? = null,
    val job: PostJob? = null
)
