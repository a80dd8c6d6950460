/*
 * One thread's state at report time and its JSON round trip. Every field but stacktrace is
 * required by fromJson, and a missing stack trace reads back as null.
 */
package com.kakao.adfit.model

import org.json.JSONObject

internal data class ThreadInfo(
    val name: String,
    val priority: Int,
    val id: Long,
    val daemon: Boolean,
    val state: String,
    val stackTrace: StackTraceInfo?,
    val current: Boolean,
) {
    /**
     * These keys must match fromJson's, or a written report cannot be read back.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("priority", priority)
        .put("id", id)
        .put("daemon", daemon)
        .put("state", state)
        .put("stacktrace", stackTrace?.toJson())
        .put("current", current)

    companion object {
        fun fromJson(json: JSONObject) = ThreadInfo(
            name = json.getString("name"),
            priority = json.getInt("priority"),
            id = json.getLong("id"),
            daemon = json.getBoolean("daemon"),
            state = json.getString("state"),
            stackTrace = json.optJSONObject("stacktrace")?.let { StackTraceInfo.fromJson(it) },
            current = json.getBoolean("current"),
        )
    }
}
