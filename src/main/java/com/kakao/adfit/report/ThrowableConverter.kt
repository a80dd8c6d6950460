/*
 * Flattens a throwable and its cause chain into a list of ExceptionInfo records. An
 * ExceptionMechanismException is unwrapped so that its mechanism and thread are attached to the
 * throwable it wraps.
 */
package com.kakao.adfit.report

import com.kakao.adfit.common.matrix.exception.ExceptionMechanismException
import com.kakao.adfit.model.ExceptionInfo
import com.kakao.adfit.model.ExceptionMechanism
import com.kakao.adfit.model.StackTraceInfo
import java.util.ArrayDeque
import java.util.Deque
import java.util.HashSet

internal class ThrowableConverter(
    private val converter: StackTraceConverter
) {
    private fun toList(deque: Deque<ExceptionInfo>): List<ExceptionInfo> {
        return ArrayList(deque)
    }

    fun convert(e: Throwable): List<ExceptionInfo> {
        return toList(flatten(e))
    }

    private fun toExceptionInfo(e: Throwable, mechanism: ExceptionMechanism?, thread: Thread?): ExceptionInfo {
        val pkg: Package? = e.javaClass.`package`
        var name = e.javaClass.name
        val value = e.message
        if (pkg != null) {
            // Strips the package prefix, so java.lang.IllegalStateException gives type
            // IllegalStateException and module java.lang.
            name = name.replace(pkg.name + ".", "")
        }
        return ExceptionInfo(
            type = name,
            mechanism = mechanism,
            value = value,
            module = pkg?.name,
            threadId = thread?.id,
            stackTrace = StackTraceInfo(converter.toFrames(e.stackTrace)),
        )
    }

    fun flatten(throwable: Throwable): Deque<ExceptionInfo> {
        val deque: Deque<ExceptionInfo> = ArrayDeque()
        var thread: Thread?
        var mechanism: ExceptionMechanism? = null
        val encountered = HashSet<Throwable>()
        var current: Throwable? = throwable

        // The encountered set ends the walk when a cause chain loops back to a throwable already
        // seen.
        while (current != null && encountered.add(current)) {
            if (current is ExceptionMechanismException) {
                val exceptionMechanism = current
                mechanism = exceptionMechanism.mechanism()
                // If the wrapper holds no throwable, the wrapper itself is reported and its own
                // cause is followed.
                current = exceptionMechanism.wrappedThrowable() ?: current
                thread = exceptionMechanism.thread()
            } else {
                thread = Thread.currentThread()
                mechanism = null
            }

            // Adding at the front reverses the chain: A caused by B caused by C gives [C, B, A],
            // root cause first.
            deque.addFirst(toExceptionInfo(current, mechanism, thread))
            current = current.cause
        }

        return deque
    }
}
