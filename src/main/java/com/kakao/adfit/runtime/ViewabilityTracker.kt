/*
 * Calls onViewable once the view has kept window focus and met the size and visible-fraction
 * thresholds without a break for at least minViewableTime. start queues message 0 on a main-looper
 * handler, and each check either fires the callback and stops or re-sends the message after
 * checkIntervalMs. stop drops queued checks and resets the streak start held in viewableSince.
 */
package com.kakao.adfit.runtime

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

internal class ViewabilityTracker private constructor(builder: Builder) {
    private val view = builder.view
    private val minViewableTime = max(builder.viewableDurationMs, 0)
    private val minVisibleFraction = clampFraction(builder.minVisibleFraction)
    private val minWidth = builder.minWidth
    private val minHeight = builder.minHeight
    private val focusRatio = clampFraction(builder.focusRatio)
    private val onViewable = builder.onViewable

    /**
     * Checks run five times per required duration but no more often than every 500 ms: 1000 ms
     * gives max(200, 500) = 500 ms, and 5000 ms gives 1000 ms.
     */
    private val checkIntervalMs = max(minViewableTime / 5, 500L)
    private val tag = "VC-${instanceCounter.incrementAndGet()}"

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> checkViewable()
            }
        }
    }

    /**
     * -1 means no streak is in progress; otherwise it is the elapsedRealtime when the current
     * streak began.
     */
    private var viewableSince: Long = -1

    class Builder(internal val view: View) {
        var viewableDurationMs: Long = 1000L
        var minVisibleFraction: Float = 0.5f
        var minWidth: Int = DisplayUtils.dpToPx(view.context, 200)
        var minHeight: Int = DisplayUtils.dpToPx(view.context, 50)
        val focusRatio: Float = defaultFocusRatio(view.context)
        /**
         * build() throws if this was never set, since the tracker's constructor reads it.
         */
        lateinit var onViewable: () -> Unit

        fun onViewable(onViewable: () -> Unit): Builder {
            this.onViewable = onViewable
            return this
        }

        fun build(): ViewabilityTracker {
            return ViewabilityTracker(this)
        }
    }

    private fun isVisibleEnough(): Boolean {
        return ViewVisibility.isViewable(view, minWidth, minHeight, minVisibleFraction, focusRatio)
    }

    private fun isViewableLongEnough(): Boolean {
        val hasWindowFocus = view.hasWindowFocus()
        if (!hasWindowFocus) {
            viewableSince = -1
            return false
        }
        val visibleEnough = isVisibleEnough()
        if (!visibleEnough) {
            viewableSince = -1
            return false
        }
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The first passing check only starts the clock. With 1000 ms required and 500 ms checks,
        // passes at t, t+500 and t+1000 fire on the third.
        if (viewableSince <= 0) {
            viewableSince = elapsedRealtime
            return false
        }
        return (elapsedRealtime - viewableSince) >= minViewableTime
    }

    fun start() {
        AdFitLogger.debug("Start $tag")
        // Skips sending if a check is already queued, so repeated start calls keep a single chain.
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessage(0)
        }
    }

    fun stop() {
        AdFitLogger.debug("Stop $tag")
        handler.removeMessages(0)
        viewableSince = -1
    }

    private fun checkViewable() {
        // A successful check sends no further message, so the callback fires at most once per
        // start.
        if (isViewableLongEnough()) {
            AdFitLogger.debug("$tag is viewable")
            onViewable()
        } else {
            handler.sendEmptyMessageDelayed(0, checkIntervalMs)
        }
    }

    companion object {
        private val instanceCounter = AtomicInteger()

        @JvmStatic
        fun defaultFocusRatio(context: Context): Float {
            val supported = isFocusSupported(context)
            if (!supported) {
                return 0f
            }
            return 0.72f
        }

        private fun clampFraction(value: Float): Float {
            // Out-of-range values snap to the nearest bound, so 1.5 becomes 1 and -0.2 becomes 0;
            // NaN fails every comparison and becomes 1.
            return if (value >= 0f && value <= 1f) value else if (value <= 0f) 0f else 1f
        }

        // Focus-based viewability is currently disabled.
        private fun isFocusSupported(context: Context): Boolean {
            return false
        }
    }
}
