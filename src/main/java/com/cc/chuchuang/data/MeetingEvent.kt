/*
 * Parses a JSON string into a MeetingEvent, turning absent or empty uid, role and roomId fields
 * into null.
 */
package com.cc.chuchuang.data

import org.json.JSONObject

data class MeetingEvent(
    val uid: String? = null,
    val role: String? = null,
    val roomId: String? = null,
) {
    companion object {
        fun fromJson(json: String): MeetingEvent {
            // Malformed input throws JSONException from the JSONObject constructor, uncaught here.
            val obj = JSONObject(json)
            return MeetingEvent(
                uid = obj.optString("uid").takeIf { it.isNotEmpty() },
                role = obj.optString("role").takeIf { it.isNotEmpty() },
                roomId = obj.optString("roomId").takeIf { it.isNotEmpty() },
            )
        }
    }
}
