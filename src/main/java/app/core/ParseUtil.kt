package app.core

/**
 * Request types and their server paths. The first commit names no request type and no server
 * address, so [Type] has no constants and no type maps to a path.
 */
object ParseUtil {
    enum class Type

    object Paths {
        /**
         * Every type gives null, so callers must handle a missing path.
         */
        fun toPath(type: Type?): String? = null
    }
}
