/*
 * Holds a serializable profile summary; every field has a default, so decoding accepts payloads
 * that omit any key.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class ProfileSummary(
    val id: String? = null,
    val name: String? = null,
    val complete: Boolean = false,
    // 学历
    val education: String? = null,
    // 所在城市
    val city: String? = null,
    // 意向职位 / 目标岗位
    val expected_position: String? = null,
    val company_name: String? = null,
    val status: String? = null
)
