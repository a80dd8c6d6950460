/*
 * Builds ThreadInfo entries for live threads. dump snapshots Thread.getAllStackTraces, and
 * dumpThreads converts each entry, marking the calling thread and the requested ids as current.
 * Frames are attached only when includeStackTraces is set.
 */
package com.kakao.adfit.report

import com.kakao.adfit.model.StackTraceInfo
import com.kakao.adfit.model.ThreadInfo

internal class ThreadDumper(
    private val stackTraceConverter: StackTraceConverter,
    private val includeStackTraces: Boolean = false
) {

    fun dump(threadIds: List<Long>?): List<ThreadInfo>? {
        return dumpThreads(Thread.getAllStackTraces(), threadIds)
    }

    fun dumpThreads(
        stackTraceMap: Map<Thread, Array<StackTraceElement?>?>,
        threadIds: List<Long>?,
    ): List<ThreadInfo>? {
        val currentThread: Thread = Thread.currentThread()
        // An empty map gives null, and the calling thread is not added in that case.
        if (stackTraceMap.isEmpty()) return null
        val threads = ArrayList<ThreadInfo>()
        // When the calling thread is missing from the map, it is put first with its own live stack
        // trace.
        if (!stackTraceMap.containsKey(currentThread)) {
            val stackTraceElements = currentThread.stackTrace
            val isTarget = currentThread == currentThread || (threadIds != null && threadIds.contains(currentThread.id))
            threads.add(toThreadInfo(isTarget, stackTraceElements, currentThread))
        }
        for ((thread: Thread, stackTraceElements: Array<StackTraceElement?>?) in stackTraceMap) {
            // A null threadIds list leaves only the calling thread marked as current.
            val isTarget = thread == currentThread || (threadIds != null && threadIds.contains(thread.id))
            threads.add(toThreadInfo(isTarget, stackTraceElements, thread))
        }
        return threads
    }

    private fun toThreadInfo(
        current: Boolean,
        elements: Array<StackTraceElement?>?,
        thread: Thread,
    ): ThreadInfo {
        // Frames come from the shared StackTraceConverter; when there are no frames the stack
        // trace is null.
        val stackTrace = if (includeStackTraces) {
            stackTraceConverter.toFrames(elements)?.let {
                if (it.isEmpty()) null else StackTraceInfo(it)
            }
        } else {
            null
        }
        return ThreadInfo(
            name = thread.name,
            priority = thread.priority,
            id = thread.id,
            daemon = thread.isDaemon,
            state = thread.state.name,
            stackTrace = stackTrace,
            current = current,
        )
    }
}
