/*
 * Tests that MatrixSdk.logger turns a logged throwable into a crash report that carries its
 * exception chain, threads, timestamp and earlier breadcrumbs, and that JsonReportSerializer
 * writes a report and reads it back equal. Reading blank or malformed text gives null.
 */
package com.kakao.adfit.report

import com.kakao.adfit.common.matrix.MatrixLevel
import com.kakao.adfit.common.matrix.MatrixSdk
import com.kakao.adfit.model.LogEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringReader
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @Test
    fun crashBecomesReportThatSerializesPerLine() {
        // An info event logged first becomes the report's last breadcrumb.
        MatrixSdk.logger.log(LogEvent.factory.create("before", level = MatrixLevel.INFO))
        MatrixSdk.logger.log(RuntimeException("outer", IllegalStateException("inner")))
        val report = MatrixSdk.logger.reports.last()
        // The exception chain is listed innermost cause first.
        assertEquals(listOf("IllegalStateException", "RuntimeException"), report.exceptions.map { it.type })
        assertEquals("inner", report.exceptions[0].value)
        // The last frame of the outer exception's trace is the method that threw it, marked as app
        // code.
        val thrower = report.exceptions[1].stackTrace.frames!!.last()
        assertTrue(thrower.inApp)
        assertEquals("crashBecomesReportThatSerializesPerLine", thrower.function)
        assertEquals(CrashReportTest::class.java.name, thrower.module)
        // Exactly one thread is flagged current, and it is the test thread.
        assertEquals(Thread.currentThread().id, report.threads!!.single { it.current }.id)
        assertTrue(report.timestamp > 0)
        assertEquals(LogEvent("before", MatrixLevel.INFO), report.breadcrumbs.last())

        val serializer = JsonReportSerializer()
        val out = StringWriter()
        serializer.write(report, out)
        // A trailing newline is tolerated, and the result serializes to the same JSON and equals
        // the original report.
        val back = serializer.read(StringReader(out.toString() + "\n"))!!
        assertEquals(out.toString(), back.toJson().toString())
        assertEquals(report, back)
        assertNull(serializer.read(StringReader("  \n")))
        assertNull(serializer.read(StringReader("{broken")))
    }
}
