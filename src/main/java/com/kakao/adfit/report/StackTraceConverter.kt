/*
 * Turns JVM stack trace elements into StackFrame records for reports, and classifies class names
 * by a prefix check against the configured package list.
 */
package com.kakao.adfit.report

import com.kakao.adfit.model.StackFrame

internal class StackTraceConverter(
    private val excludedPrefixes: List<String>,
    private val excludedPackages: List<String>,
) {
    fun toFrames(elements: Array<out StackTraceElement?>?): List<StackFrame>? {
        val frames = ArrayList<StackFrame>()
        if (elements != null) {
            for (element in elements) {
                if (element == null) continue
                val className = element.className
                val methodName = element.methodName
                val fileName = element.fileName
                // Zero or negative line numbers become null; the JVM uses -2 for native methods,
                // for example.
                val lineNumber = element.lineNumber.takeIf { it > 0 }
                val isAppStackTrace = isIgnoredClass(element.className)
                val nativeMethod = element.isNativeMethod
                frames.add(
                    StackFrame(
                        function = methodName,
                        module = className,
                        filename = fileName,
                        lineno = lineNumber,
                        inApp = isAppStackTrace,
                        native = nativeMethod
                    )
                )
            }
        }
        // A null array, an empty array or one holding only nulls all give null, not an empty list.
        if (frames.isEmpty()) return null
        // Java lists the innermost call first, so reversing puts the outermost caller first:
        // [throwIt, call, run] becomes [run, call, throwIt].
        frames.reverse()
        return frames
    }

    /**
     * Returns true for a null or empty name or when the name starts with any entry of
     * excludedPackages, and false otherwise.
     */
    fun isIgnoredClass(className: String?): Boolean {
        if (className.isNullOrEmpty()) return true
        for (packageName in excludedPackages) {
            if (className.startsWith(packageName)) return true
        }
        for (excluded in excludedPrefixes) {
            if (className.startsWith(excluded)) return false
        }
        return false
    }

}
