/*
 * Holds the option lists for the education and city pickers, plus helpers that turn server
 * timestamps and salary ranges into display text.
 */
package com.cc.chuchuang.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// 常用静态选项：学历 / 城市
val EDUCATION_OPTIONS = listOf("初中及以下", "高中", "中专", "大专", "本科", "硕士", "博士")
val CITY_OPTIONS = listOf("佳木斯", "哈尔滨", "齐齐哈尔", "牡丹江", "大庆", "沈阳", "大连", "长春", "北京", "上海", "广州", "深圳", "杭州", "南京", "苏州", "武汉", "成都", "重庆", "西安", "青岛", "济南", "天津", "石家庄", "郑州", "长沙", "合肥", "福州", "厦门", "昆明", "贵阳", "南宁", "海口", "乌鲁木齐", "兰州", "西宁", "银川", "呼和浩特", "太原")

/**
 * ISO 8601 UTC 时间字符串转为本地时间 "MM-dd HH:mm"；解析失败时返回当前时间。
 */
fun formatDateTime(iso: String?): String {
    // Null or empty input returns an empty string, not the current-time fallback.
    if (iso.isNullOrEmpty()) return ""
    return try {
        // Input must have exactly three millisecond digits and a literal Z. Anything else throws,
        // so control goes to the catch branch.
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        input.timeZone = TimeZone.getTimeZone("UTC")
        val date = input.parse(iso) ?: return ""
        // Formats in the device's default time zone. For example, 23:30 UTC is shown as 07:30 of
        // the next day on a UTC+8 device.
        val output = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        output.format(date)
    } catch (e: Exception) {
        // Any parse failure returns the current local time in a longer year-first pattern, not the
        // input.
        try {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        } catch (_: Exception) { "" }
    }
}

/** 把薪资范围转为友好文本 */
fun salaryText(min: Int, max: Int): String = when {
    // Integer division drops the remainder. For example, 8500 and 12000 give "8K-12K", and amounts
    // under 1000 show as 0K.
    min > 0 && max > 0 -> "${min / 1000}K-${max / 1000}K"
    min > 0 -> "${min / 1000}K以上"
    max > 0 -> "${max / 1000}K以内"
    else -> "薪资面议"
}
