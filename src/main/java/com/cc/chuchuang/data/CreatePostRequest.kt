/*
 * A serializable request body in which only type must be given; every other field falls back to an
 * empty string, an empty list, zero, or a headcount of 1.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * When decoding, an absent field takes its default; when encoding, kotlinx.serialization leaves
 * out fields still at their defaults unless the format enables encodeDefaults.
 */
@Serializable
data class CreatePostRequest(
    val type: String,
    val content: String = "",
    val city: String = "",
    val expected_salary_min: Int = 0,
    val expected_salary_max: Int = 0,
    val video_url: String = "",
    val skills: List<String> = emptyList(),
    val title: String = "",
    val min_salary: Int = 0,
    val max_salary: Int = 0,
    val education_required: String = "",
    val skills_required: List<String> = emptyList(),
    val description: String = "",
    val headcount: Int = 1,
)
