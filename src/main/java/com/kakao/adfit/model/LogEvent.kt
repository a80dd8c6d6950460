package com.kakao.adfit.model

import com.kakao.adfit.common.matrix.MatrixLevel
import org.json.JSONObject

/**
 * One logged message, kept by the Matrix logger as a breadcrumb for later crash reports.
 */
internal data class LogEvent(val message: String?, val level: MatrixLevel?) {
    fun toJson(): JSONObject = JSONObject().put("message", message).put("level", level?.name)

    companion object factory {
        // The level stays null unless one is given.
        fun create(message: String?, level: MatrixLevel? = null) = LogEvent(message, level)

        fun fromJson(json: JSONObject) = LogEvent(
            json.opt("message") as? String,
            (json.opt("level") as? String)?.let { MatrixLevel.valueOf(it) },
        )
    }
}
