/*
 * Serializable job posting where only id is required; absent fields decode to their defaults, such
 * as headcount 1 and status open.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class PostJob(
    val id: String,
    val title: String = "",
    val min_salary: Int = 0,
    val max_salary: Int = 0,
    val education_required: String = "",
    val headcount: Int = 1,
    val status: String = "open",
    val company_name: String = ""
)
