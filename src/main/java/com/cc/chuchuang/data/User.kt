package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

/**
 * 用户数据类
 *
 * 字段说明:
 * - id: 用户唯一标识
 * - phone: 手机号
 * - role: 用户角色
 * - created_at: 创建时间
 */
@Serializable
data class User(
    val id: String,
    val phone: String,
    val role: String,
    val created_at: String? = null
)
