package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * 工作经历数据类
 *
 * 字段说明:
 * - company: 公司名称
 * - position: 职位名称
 * - start: 开始时间
 * - end: 结束时间
 * - description: 工作描述
 */
@Serializable
data class WorkHistoryItem(
    val company: String = "",
    val position: String = "",
    val start: String = "",
    val end: String = "",
    val description: String = ""
)
