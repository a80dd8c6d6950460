/*
 * Wraps a Kotlin lambda as a Runnable that calls it when run.
 */
package com.kakao.adfit.runtime

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
