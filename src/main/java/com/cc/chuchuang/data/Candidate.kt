/*
 * Holds one match record, with its id, score and status, joined to the matched person's profile,
 * skills, certificates and work history, as a serializable data class.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * Property names serve as serial keys unchanged, so keys look like match_id. match_id, score,
 * seeker_id and user_id have no default and must be present when decoding; any other missing field
 * takes its default, e.g. match_status becomes pushed.
 */
@Serializable
data class Candidate(
    val match_id: String,
    val score: Int,
    val match_status: String = "pushed",
    val matched_at: String? = null,
    val seeker_id: String,
    val user_id: String,
    val phone: String? = null,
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
    val expected_position: String = "",
    val expected_salary_min: Int = 0,
    val expected_salary_max: Int = 0,
    val unemployed_months: Int = 0,
    val self_intro: String = "",
    val work_history: List<WorkHistoryItem> = emptyList(),
    val video_url: String = "",
)
