package com.kakao.adfit.report

/**
 * Gives the current time in milliseconds for reports.
 */
internal interface TimeSource {
    /**
     * Reports store this value as their timestamp.
     */
    fun now(): Long
}
