/*
 * Central logging entry point. Each level method sends its message both to a sink that forwards
 * events to MatrixSdk.logger and to a listener that discards everything by default. init swaps in
 * a listener that prints to Logcat when the QA signature check passes, and only the first call to
 * init has any effect. All messages carry one fixed tag.
 */
package com.kakao.adfit.runtime

import android.content.Context
import android.util.Log
import com.kakao.adfit.common.matrix.MatrixLevel
import com.kakao.adfit.common.matrix.MatrixSdk
import com.kakao.adfit.model.LogEvent

object AdFitLogger {
    private var initialized = false
    private val sink: LogSink = MatrixLogSink()
    private var listener: LogListener = NoOpLogListener()

    private fun isQaBuild(context: Context): Boolean {
        // Compares the value PackageVerifier.signature returns for the named package with a fixed
        // constant.
        return PackageVerifier.signature(context, "com.kakao.adfit.libraryqa") == -325445849
    }

    @JvmStatic
    fun info(message: String?) {
        log(Log.INFO, message)
    }

    @JvmStatic
    fun verbose(message: String?) {
        log(Log.VERBOSE, message)
    }

    @JvmStatic
    fun warn(message: String?) {
        log(Log.WARN, message)
    }

    @JvmStatic
    fun warn(message: String?, throwable: Throwable?) {
        log(Log.WARN, message, throwable)
    }

    @JvmStatic
    fun debug(message: String?) {
        log(Log.DEBUG, message)
    }

    @JvmStatic
    fun debug(message: String?, throwable: Throwable?) {
        log(Log.DEBUG, message, throwable)
    }

    @JvmStatic
    fun error(message: String?) {
        log(Log.ERROR, message)
    }

    @JvmStatic
    fun error(message: String?, throwable: Throwable?) {
        log(Log.ERROR, message, throwable)
    }

    fun init(context: Context) {
        if (!initialized) {
            // The listener check keeps an existing ConsoleLogListener instead of replacing it.
            if (isQaBuild(context) && listener !is ConsoleLogListener) {
                listener = ConsoleLogListener()
            }
            // Set even when the check fails, so a later init cannot turn console output on.
            initialized = true
        }
    }

    private fun log(level: Int, message: String?) {
        sink.write(level, "AdFit3.7.1", message)
        listener.write(level, "AdFit3.7.1", message)
    }

    private fun log(level: Int, message: String?, throwable: Throwable?) {
        sink.write(level, "AdFit3.7.1", message, throwable)
        listener.write(level, "AdFit3.7.1", message, throwable)
    }

    class MatrixLogSink : LogSink {
        override fun write(level: Int, tag: String, message: String?) {
            // Levels without a mapping, such as ASSERT, pass a null level to the factory.
            val event = LogEvent.factory.create(message, level = this.toMatrixLevel(level))
            MatrixSdk.logger.log(event)
        }

        override fun write(level: Int, tag: String, message: String?, throwable: Throwable?) {
            // String concatenation turns a null message or throwable into the text "null". Only
            // the throwable's toString is kept, not its stack trace.
            val event = LogEvent.factory.create(message + "\n" + throwable, level = this.toMatrixLevel(level))
            MatrixSdk.logger.log(event)
        }

        /**
         * Maps android.util.Log priorities onto MatrixLevel, with VERBOSE becoming LOG and WARN
         * becoming WARNING. ASSERT and any unknown value give null.
         */
        private fun toMatrixLevel(level: Int): MatrixLevel? {
            when (level) {
                Log.VERBOSE -> {
                    return MatrixLevel.LOG
                }

                Log.DEBUG -> {
                    return MatrixLevel.DEBUG
                }

                Log.INFO -> {
                    return MatrixLevel.INFO
                }

                Log.WARN -> {
                    return MatrixLevel.WARNING
                }

                Log.ERROR -> {
                    return MatrixLevel.ERROR
                }

                Log.ASSERT -> {
                    return null
                }

                else -> {
                    return null
                }
            }
        }
    }

    interface LogListener {
        fun write(level: Int, tag: String, message: String?)
        fun write(level: Int, tag: String, message: String?, throwable: Throwable?)
    }

    interface LogSink {
        fun write(level: Int, tag: String, message: String?)
        fun write(level: Int, tag: String, message: String?, throwable: Throwable?)
    }

    class NoOpLogListener : LogListener {
        /**
         * Discards every message; this stays the listener until init selects console output.
         */
        override fun write(level: Int, tag: String, message: String?) {
        }

        override fun write(level: Int, tag: String, message: String?, throwable: Throwable?) {
        }
    }

    class ConsoleLogListener : LogListener {
        override fun write(level: Int, tag: String, message: String?) {
            // Index 3 skips this write, the private log and the public level method. The prefix
            // therefore names the file and line of the code that called the logger, e.g.
            // "(Main.kt:42) message".
            val stackTraceElement = Throwable().stackTrace[3]
            val stackInfo = "(" + stackTraceElement.fileName + ":" + stackTraceElement.lineNumber + ") "
            val logMessage = stackInfo + message
            Log.println(level, tag, logMessage)
        }

        override fun write(level: Int, tag: String, message: String?, throwable: Throwable?) {
            val stackTraceElement = Throwable().stackTrace[3]
            val stackInfo = "(" + stackTraceElement.fileName + ":" + stackTraceElement.lineNumber + ") "
            val logMessage = stackInfo + message
            // Log.getStackTraceString appends the full stack trace of the throwable below the
            // message.
            Log.println(level, tag, logMessage + "\n" + Log.getStackTraceString(throwable))
        }
    }
}
