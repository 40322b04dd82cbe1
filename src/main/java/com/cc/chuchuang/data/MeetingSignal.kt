/*
 * Parses a JSON string into a MeetingSignal, mapping empty or missing roomId and from to null and
 * copying the nested data object into a HashMap.
 */
package com.cc.chuchuang.data

import org.json.JSONObject

data class MeetingSignal(
    val roomId: String? = null,
    val from: String? = null,
    val data: Map<String, Any>? = null,
) {
    companion object {
        fun fromJson(json: String): MeetingSignal {
            val obj = JSONObject(json)
            val rawData = obj.optJSONObject("data")
            // A missing or non-object data field leaves data null rather than an empty map.
            val dataMap = rawData?.let {
                val map = HashMap<String, Any>()
                it.keys().forEach { key ->
                    map[key] = it.opt(key)
                }
                map
            }
            return MeetingSignal(
                roomId = obj.optString("roomId").takeIf { it.isNotEmpty() },
                from = obj.optString("from").takeIf { it.isNotEmpty() },
                data = dataMap,
            )
        }
    }
}
