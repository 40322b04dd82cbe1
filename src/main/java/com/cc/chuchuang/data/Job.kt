/*
 * Describes one job posting that kotlinx.serialization encodes and decodes, with each property
 * name used as its key.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * Only id and title lack defaults, so decoding fails without them; any other absent key takes its
 * listed default.
 */
@Serializable
data class Job(
    val id: String,
    val employer_id: String? = null,
    val title: String,
    val city: String = "",
    val min_salary: Int = 0,
    val max_salary: Int = 0,
    val education_required: String = "",
    val skills_required: List<String> = emptyList(),
    val description: String = "",
    val headcount: Int = 1,
    val status: String = "open",
    val created_at: String? = null,
    val company_name: String? = null,
    val employer_user_id: String? = null,
    val match_score: Int? = null,
    val match_count: String? = null,
    val contacted_count: String? = null
)
