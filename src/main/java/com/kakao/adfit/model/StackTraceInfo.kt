/*
 * A report's stack frames in order; a null frame list is omitted from JSON and reads back null,
 * not empty.
 */
package com.kakao.adfit.model

import org.json.JSONArray
import org.json.JSONObject

internal data class StackTraceInfo(val frames: List<StackFrame>?) {
    fun toJson(): JSONObject = JSONObject().put("frames", frames?.let { f -> JSONArray(f.map { it.toJson() }) })

    companion object {
        fun fromJson(json: JSONObject) = StackTraceInfo(
            json.optJSONArray("frames")?.let { a -> List(a.length()) { StackFrame.fromJson(a.getJSONObject(it)) } }
        )
    }
}
