/*
 * Supplies the current time in milliseconds from Services.timeProvider.
 */
package com.kakao.adfit.report

import com.kakao.adfit.runtime.Services

internal class SystemTimeSource : TimeSource {
    override fun now(): Long {
        return Services.timeProvider.current().millis
    }
}
