/*
 * One stack frame of a report with its JSON round trip. Function, module, in_app and native are
 * required, so fromJson throws without them; filename and lineno may be absent.
 */
package com.kakao.adfit.model

import org.json.JSONObject

internal data class StackFrame(
    val function: String,
    val module: String,
    val filename: String?,
    val lineno: Int?,
    val inApp: Boolean,
    val native: Boolean,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("function", function)
        .put("module", module)
        .put("filename", filename)
        .put("lineno", lineno)
        .put("in_app", inApp)
        .put("native", native)

    companion object {
        // lineno goes through Number because parsed JSON may give any numeric type.
        fun fromJson(json: JSONObject) = StackFrame(
            function = json.getString("function"),
            module = json.getString("module"),
            filename = json.opt("filename") as? String,
            lineno = (json.opt("lineno") as? Number)?.toInt(),
            inApp = json.getBoolean("in_app"),
            native = json.getBoolean("native"),
        )
    }
}
