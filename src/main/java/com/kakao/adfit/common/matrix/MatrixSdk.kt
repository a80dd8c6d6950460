package com.kakao.adfit.common.matrix

import com.kakao.adfit.model.LogEvent
import com.kakao.adfit.report.StackTraceConverter
import com.kakao.adfit.report.SystemTimeSource
import com.kakao.adfit.report.ThreadDumper
import com.kakao.adfit.report.ThrowableConverter

internal object MatrixSdk {
    val logger = Logger()

    /**
     * Keeps the latest log events as breadcrumbs and turns each logged throwable into a pending
     * report that carries them; frames from this SDK's packages count as in-app.
     */
    class Logger {
        val breadcrumbs = ArrayList<LogEvent>()
        val reports = ArrayList<MatrixReport>()
        // Frames under this SDK's package count as in-app.
        private val stackTraceConverter = StackTraceConverter(emptyList(), listOf("com.kakao.adfit"))
        private val throwableConverter = ThrowableConverter(stackTraceConverter)
        private val threadDumper = ThreadDumper(stackTraceConverter)
        private val timeSource = SystemTimeSource()

        @Synchronized
        fun log(event: LogEvent) {
            breadcrumbs.add(event)
            // Drops the oldest once past 100, so at most 100 are kept.
            if (breadcrumbs.size > MAX_BREADCRUMBS) breadcrumbs.removeAt(0)
        }

        @Synchronized
        fun log(throwable: Throwable) {
            val exceptions = throwableConverter.convert(throwable)
            // The breadcrumbs are copied so later logging does not change a saved report.
            reports.add(MatrixReport(timeSource.now(), exceptions, threadDumper.dump(null), ArrayList(breadcrumbs)))
        }
    }

    private const val MAX_BREADCRUMBS = 100
}
