package com.kakao.adfit.runtime

/**
 * Shared runtime services; the time provider reads the wall clock.
 */
internal object Services {
    val timeProvider = TimeProvider()

    class TimeProvider {
        // Wall-clock millis, so the value jumps if the device clock is changed.
        fun current(): Time = Time(System.currentTimeMillis())
    }

    class Time(val millis: Long)
}
