/*
 * Contract for reading a MatrixReport from a Reader and writing one to a Writer; read may return
 * null.
 */
package com.kakao.adfit.report

import com.kakao.adfit.common.matrix.MatrixReport
import java.io.IOException
import java.io.Reader
import java.io.Writer

internal interface ReportSerializer {

    @Throws(IOException::class)
    fun read(reader: Reader): MatrixReport?

    fun write(report: MatrixReport, writer: Writer)
}
