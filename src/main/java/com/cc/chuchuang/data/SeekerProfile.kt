/*
 * Holds one job seeker's profile as a record that kotlinx.serialization can encode and decode,
 * with every field given a default value.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding succeeds even when keys are absent, and the
 * snake_case property names are used unchanged as the serialized keys.
 */
@Serializable
data class SeekerProfile(
    val id: String? = null,
    val user_id: String? = null,
    val name: String = "",
    val gender: String = "",
    val birth_year: Int? = null,
    val city: String = "",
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
    val complete: Boolean = false
)
