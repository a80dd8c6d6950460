/*
 * Converts a MatrixReport to and from one line of JSON. write serializes report.toJson() into the
 * given writer, and read parses the first line of a reader back through MatrixReport.fromJson.
 */
package com.kakao.adfit.report

import com.kakao.adfit.common.matrix.MatrixReport
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.Reader
import java.io.Writer

internal class JsonReportSerializer : ReportSerializer {
    @Throws(IOException::class)
    override fun read(reader: Reader): MatrixReport? {
        val bufferedReader = reader as? BufferedReader
            ?: BufferedReader(reader, BUFFER_SIZE)
        val line = bufferedReader.readLine()
        // Only the first line is read. End of stream or a blank line gives null, and malformed
        // JSON also gives null instead of throwing.
        if (line.isNullOrBlank()) return null
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(line)
        } catch (e: JSONException) {
            return null
        }
        return MatrixReport.fromJson(jsonObject)
    }

    override fun write(report: MatrixReport, writer: Writer) {
        val json = report.toJson().toString()
        val bufferedWriter = writer as? BufferedWriter
            ?: BufferedWriter(writer, BUFFER_SIZE)
        bufferedWriter.write(json)
        // Flushing matters because a wrapper made here is never closed. No newline follows the
        // JSON.
        bufferedWriter.flush()
    }

    companion object {
        private const val BUFFER_SIZE = 8 * 1024
    }
}
