/*
 * Polls the view's visible fraction on the main looper and pushes it to subscribed callbacks while
 * the poller is active and has at least one listener. Each poll reschedules itself after
 * checkIntervalMs, so one chain of delayed posts runs at a time. Deactivating sends 0 to all
 * listeners and clears every pending post. Removing a listener does the same for those left when
 * the poller is inactive or no listener remains. addListener returns a Subscription whose cancel
 * unregisters it.
 */
package com.kakao.adfit.runtime

import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

internal class ViewabilityPoller(
    private val view: View,
    private val threshold: Float = 0.5f,
    private val focusRatio: Float = ViewabilityTracker.defaultFocusRatio(view.context),
    private val checkIntervalMs: Long = 500L,
) {

    private var active = false
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Subscription>()

    val isActive: Boolean get() = active

    private fun currentVisibleFraction(): Float {
        // Returns 0 for a locked screen, except in power-save mode, where the lock check is
        // skipped.
        if (!ViewUtils.isPowerSaveMode(view.context) && ViewUtils.isScreenLocked(view.context)) {
            return 0f
        }
        return ViewVisibility.visibleFraction(view, focusRatio)
    }

    fun setActive(value: Boolean) {
        // Repeating the current value does nothing, so a second setActive(true) cannot start a
        // second polling chain.
        if (active != value) {
            active = value
            if (listeners.isNotEmpty()) {
                if (value) {
                    updateViewable()
                } else {
                    notifyHidden()
                }
            }
        }
    }

    fun addListener(callback: (Float) -> Unit): Disposable {
        return Subscription(this, callback).also {
            registerListener(it)
        }
    }

    private fun registerListener(l: Subscription) {
        // Only the first listener on an active poller starts the chain; the posted block rechecks
        // state because the poller may be deactivated or emptied before it runs.
        if (active && listeners.isEmpty()) {
            handler.post {
                if (active && listeners.isNotEmpty()) {
                    updateViewable()
                }
            }
        }
        listeners.add(l)
    }

    internal fun removeListener(listener: Subscription) {
        if (listeners.isEmpty()) return
        listeners.remove(listener)
        if (!active || listeners.isEmpty()) {
            notifyHidden()
        }
    }

    private fun notifyHidden() {
        listeners.forEach { it.onVisibilityChanged(0f) }
        // Passing null removes every pending post and message on this handler, which ends the
        // polling chain.
        handler.removeCallbacksAndMessages(null)
    }

    private fun updateViewable() {
        val visibleFraction = currentVisibleFraction()
        listeners.forEach { it.onVisibilityChanged(visibleFraction) }

        if (active && listeners.isNotEmpty()) {
            handler.postDelayed(ActionRunnable { updateViewable() }, checkIntervalMs)
        }
    }

    internal class Subscription constructor(
        private val owner: ViewabilityPoller,
        private val callback: (Float) -> Unit,
    ) : Disposable {

        override var isCancelled: Boolean = false
            private set

        override fun cancel() {
            if (isCancelled) return
            isCancelled = true
            owner.removeListener(this)
        }

        fun onVisibilityChanged(fraction: Float) {
            // The copy-on-write list may still hand a cancelled subscription to an iteration
            // already in progress, so this check drops those late calls.
            if (isCancelled) return
            callback(fraction)
        }
    }
}
