/*
 * Holds one user profile whose flat field set mixes résumé details, company details and follower
 * counts, so a single serializable shape can carry either kind of profile.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails without it. Any other missing key falls back to its
 * default, such as 0 for work_years or an empty list for skills. Property names are used directly
 * as the serialized keys.
 */
@Serializable
data class UserProfileData(
    val id: String,
    val role: String = "",
    val created_at: String? = null,

    // ── 共同 ──
    val name: String = "",
    val city: String = "",

    // ── 简历信息 ──
    val education: String = "",
    val school: String = "",
    val major: String = "",
    val work_years: Int = 0,
    val skills: List<String> = emptyList(),
    val certificates: List<String> = emptyList(),
    val work_history: List<WorkHistoryItem> = emptyList(),
    val video_url: String = "",
    val expected_position: String = "",
    val expected_salary_min: Int = 0,
    val expected_salary_max: Int = 0,
    val unemployed_months: Int = 0,
    val self_intro: String = "",

    // ── 企业画像 ──
    val company_name: String = "",
    val industry: String = "",
    val scale: String = "",
    val company_description: String = "",

    // ── 社交网络 ──
    val followers: Int = 0,
    val following: Int = 0,
    val followed: Boolean = false,                    // 当前登录用户是否已关注
    val is_self: Boolean = false,
)
