/*
 * Tests small runtime helpers: AdFitLogger levels feeding MatrixSdk breadcrumbs,
 * ConsoleLogListener writing to the Android log, ActivityTracker following activity lifecycle
 * callbacks, and CookieHelper enabling, setting and reading WebView cookies.
 */
package com.kakao.adfit.runtime

import android.app.Activity
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import com.kakao.adfit.common.matrix.MatrixLevel
import com.kakao.adfit.common.matrix.MatrixSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RuntimeTest {
    @Test
    fun loggerLevelsReachMatrixAndStaySilentWithoutQa() {
        AdFitLogger.init(RuntimeEnvironment.getApplication())
        // Levels map as verbose→LOG, debug→DEBUG, info→INFO, warn→WARNING and error→ERROR, in call
        // order.
        AdFitLogger.verbose("v")
        AdFitLogger.debug("d")
        AdFitLogger.info("i")
        AdFitLogger.warn("w")
        AdFitLogger.error("e", IllegalStateException("x"))
        val events = MatrixSdk.logger.breadcrumbs.takeLast(5)
        assertEquals(
            listOf(MatrixLevel.LOG, MatrixLevel.DEBUG, MatrixLevel.INFO, MatrixLevel.WARNING, MatrixLevel.ERROR),
            events.map { it.level })
        // An error's breadcrumb joins the message and the throwable's string with a newline.
        assertEquals("e\njava.lang.IllegalStateException: x", events.last().message)
        // After init, nothing is written to the Android log under the logger's tag.
        assertTrue(ShadowLog.getLogsForTag("AdFit3.7.1").isEmpty())
    }

    @Test
    fun consoleListenerWritesToAndroidLog() {
        AdFitLogger.ConsoleLogListener().write(Log.WARN, "T", "hello")
        AdFitLogger.ConsoleLogListener().write(Log.ERROR, "T", "oops", IllegalStateException("bad"))
        val logs = ShadowLog.getLogsForTag("T")
        assertEquals(listOf(Log.WARN, Log.ERROR), logs.map { it.type })
        // The message is written after a prefix that ends in ")".
        assertTrue(logs[0].msg.endsWith(") hello"))
        assertTrue(logs[1].msg.contains("oops\njava.lang.IllegalStateException: bad"))
    }

    @Test
    fun activityTrackerFollowsLifecycle() {
        // register hooks the tracker into the application's lifecycle callbacks, so the activity
        // must be built afterwards.
        ActivityTracker.register(RuntimeEnvironment.getApplication())
        // An activity that is started but not yet resumed counts only as started.
        val controller = Robolectric.buildActivity(Activity::class.java).create().start()
        assertTrue(ActivityTracker.hasStartedActivity())
        assertFalse(ActivityTracker.hasResumedActivity())
        controller.resume()
        assertTrue(ActivityTracker.hasResumedActivity())
        // Pausing and then stopping the only activity clears both states.
        controller.pause().stop()
        assertFalse(ActivityTracker.hasResumedActivity())
        assertFalse(ActivityTracker.hasStartedActivity())
    }

    @Test
    fun cookiesAreEnabledSetAndRead() {
        // Cookies are switched off first, so the check proves enableCookies turns them back on.
        CookieManager.getInstance().setAcceptCookie(false)
        CookieHelper.enableCookies(WebView(RuntimeEnvironment.getApplication()))
        assertTrue(CookieManager.getInstance().acceptCookie())
        CookieHelper.setCookie("https://ad.example.com", "uid=42")
        // A blank value leaves the earlier cookie in place.
        CookieHelper.setCookie("https://ad.example.com", " ")
        assertEquals("uid=42", CookieHelper.getCookie("https://ad.example.com"))
    }
}
