/*
 * How an exception was caught; a null handled flag is omitted from JSON and reads back null.
 */
package com.kakao.adfit.model

import org.json.JSONObject

internal data class ExceptionMechanism(val type: String, val handled: Boolean? = null) {
    fun toJson(): JSONObject = JSONObject().put("type", type).put("handled", handled)

    companion object {
        fun fromJson(json: JSONObject) = ExceptionMechanism(json.getString("type"), json.opt("handled") as? Boolean)
    }
}
