/*
 * Carries a signaling message between peers: sender, sender role, recipient, job id, session
 * description text and a candidate object. fromJson builds it from a JSON string with org.json.
 */
package com.cc.chuchuang.data

import org.json.JSONObject

data class RtcSignal(
    val from: String? = null,
    val fromRole: String? = null,
    val to: String? = null,
    val type: String = "video",
    val job_id: String? = null,
    val sdp: String? = null,
    val candidate: Map<String, Any?>? = null,
) {
    companion object {
        // Missing or empty string fields become null; "type" falls back to "video".
        fun fromJson(s: String): RtcSignal {
            // A string that is not a valid JSON object makes this constructor throw JSONException.
            val o = JSONObject(s)
            return RtcSignal(
                from = o.optString("from").takeIf { it.isNotEmpty() },
                fromRole = o.optString("fromRole").takeIf { it.isNotEmpty() },
                to = o.optString("to").takeIf { it.isNotEmpty() },
                type = o.optString("type", "video"),
                job_id = o.optString("job_id").takeIf { it.isNotEmpty() },
                sdp = o.optString("sdp").takeIf { it.isNotEmpty() },
                candidate = o.optJSONObject("candidate")?.let { obj ->
                    val m = HashMap<String, Any?>()
                    val keys = obj.keys()
                    while (keys.hasNext()) {
                        val k = keys.next()
                        // Values are copied as org.json returns them, so nested objects stay
                        // JSONObject or JSONArray instances.
                        m[k] = obj.opt(k)
                    }
                    m
                },
            )
        }
    }
}
