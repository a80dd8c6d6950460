/*
 * Holds one exception of a crash report and converts it to and from JSON. Type and stack trace are
 * required; the other fields may be null and are then left out of the JSON.
 */
package com.kakao.adfit.model

import org.json.JSONObject

internal data class ExceptionInfo(
    val type: String,
    val mechanism: ExceptionMechanism?,
    val value: String?,
    val module: String?,
    val threadId: Long?,
    val stackTrace: StackTraceInfo,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("type", type)
        .put("mechanism", mechanism?.toJson())
        .put("value", value)
        .put("module", module)
        .put("thread_id", threadId)
        .put("stacktrace", stackTrace.toJson())

    companion object {
        // Throws JSONException when type or stacktrace is missing. Absent or wrongly typed
        // optional fields read as null instead. thread_id goes through Number because parsed JSON
        // may hold an Integer.
        fun fromJson(json: JSONObject) = ExceptionInfo(
            type = json.getString("type"),
            mechanism = json.optJSONObject("mechanism")?.let { ExceptionMechanism.fromJson(it) },
            value = json.opt("value") as? String,
            module = json.opt("module") as? String,
            threadId = (json.opt("thread_id") as? Number)?.toLong(),
            stackTrace = StackTraceInfo.fromJson(json.getJSONObject("stacktrace")),
        )
    }
}
