/*
 * Tests ViewabilityTracker, which calls onViewable once a visible view in a focused window
 * qualifies, and ViewabilityPoller, which reports a view's visible fraction to listeners while it
 * is active. show nests the view in a frame inside the content, so a shorter frame clips it, and
 * it gives the window focus. The main looper is paused, so time advances only through idle and
 * idleFor.
 */
package com.kakao.adfit.runtime

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewabilityTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val looper = shadowOf(Looper.getMainLooper())

    /** Puts a view of the given size in a frame of the given height and gives the window focus. */
    private fun show(width: Int, height: Int, frameHeight: Int = height): View {
        val activity = controller.get()
        val view = View(activity)
        // The inner frame is frameHeight tall, so a taller view is clipped to it.
        val frame = FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(width, height)) }
        activity.setContentView(FrameLayout(activity).apply { addView(frame, FrameLayout.LayoutParams(width, frameHeight)) })
        controller.windowFocusChanged(true)
        looper.idle()
        return view
    }

    private fun viewableCount(view: View): Int {
        var count = 0
        // Counts every onViewable call over three seconds, so a value of 1 also shows there is no
        // second call.
        ViewabilityTracker.Builder(view).onViewable { count++ }.build().start()
        looper.idleFor(Duration.ofSeconds(3))
        return count
    }

    @Test
    fun trackerFiresOnceForFocusedVisibleViewOnly() {
        assertEquals(1, viewableCount(show(300, 100)))
        // A 100x100 view in the same focused setup never fires.
        assertEquals(0, viewableCount(show(100, 100)))
        val hidden = show(300, 100).apply { visibility = View.INVISIBLE }
        assertEquals(0, viewableCount(hidden))
    }

    @Test
    fun pollerReportsFractionWhileActive() {
        // A 300x100 view in a 50-high frame shows half its area, giving 0.5.
        val poller = ViewabilityPoller(show(300, 100, frameHeight = 50))
        val seen = ArrayList<Float>()
        poller.setActive(true)
        val subscription = poller.addListener { seen += it }
        looper.idle()
        looper.idleFor(Duration.ofMillis(500))
        // One report comes on the first idle and another within the next 500 ms.
        assertEquals(listOf(0.5f, 0.5f), seen)
        poller.setActive(false)
        looper.idleFor(Duration.ofSeconds(2))
        // Going inactive sends one final 0f, then nothing over two seconds.
        assertEquals(listOf(0.5f, 0.5f, 0f), seen)
        poller.setActive(true)
        subscription.cancel()
        assertTrue(subscription.isCancelled)
        looper.idleFor(Duration.ofSeconds(2))
        // Only one more 0.5 arrives: cancel comes right after reactivation, and nothing follows
        // over two seconds.
        assertEquals(listOf(0.5f, 0.5f, 0f, 0.5f), seen)
    }
}
