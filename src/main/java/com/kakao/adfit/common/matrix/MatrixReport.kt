package com.kakao.adfit.common.matrix

import com.kakao.adfit.model.ExceptionInfo
import com.kakao.adfit.model.LogEvent
import com.kakao.adfit.model.ThreadInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * One crash report: when it happened, the exception chain (innermost first), the threads at that
 * moment and the log events that led up to it.
 */
internal data class MatrixReport(
    val timestamp: Long,
    val exceptions: List<ExceptionInfo>,
    val threads: List<ThreadInfo>?,
    val breadcrumbs: List<LogEvent>,
) {
    /**
     * A null threads drops the key, and fromJson reads a missing key back as null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("timestamp", timestamp)
        .put("exceptions", JSONArray(exceptions.map { it.toJson() }))
        .put("threads", threads?.let { t -> JSONArray(t.map { it.toJson() }) })
        .put("breadcrumbs", JSONArray(breadcrumbs.map { it.toJson() }))

    companion object {
        // exceptions and breadcrumbs are required; a missing key throws JSONException.
        fun fromJson(json: JSONObject) = MatrixReport(
            timestamp = json.getLong("timestamp"),
            exceptions = json.getJSONArray("exceptions").map { ExceptionInfo.fromJson(it) },
            threads = json.optJSONArray("threads")?.map { ThreadInfo.fromJson(it) },
            breadcrumbs = json.getJSONArray("breadcrumbs").map { LogEvent.fromJson(it) },
        )

        // Each element must be an object, or getJSONObject throws.
        private fun <T> JSONArray.map(read: (JSONObject) -> T): List<T> = List(length()) { read(getJSONObject(it)) }
    }
}
