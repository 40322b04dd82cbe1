/*
 * Serializable job data where only title is required; other fields default to empty, zero
 * salaries, or a headcount of one.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateJobRequest(
    val title: String,
    val city: String = "",
    val min_salary: Int = 0,
    val max_salary: Int = 0,
    val education_required: String = "",
    val skills_required: List<String> = emptyList(),
    val description: String = "",
    val headcount: Int = 1,
)
