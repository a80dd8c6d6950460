package com.kakao.adfit.common.matrix.exception

import com.kakao.adfit.model.ExceptionMechanism

/**
 * Carries a throwable together with how it was caught and on which thread, so the report keeps
 * that mechanism instead of this wrapper.
 */
internal class ExceptionMechanismException(
    private val mechanism: ExceptionMechanism,
    private val throwable: Throwable?,
    private val thread: Thread?,
) : RuntimeException() {
    fun mechanism(): ExceptionMechanism = mechanism

    /**
     * May be null; getCause stays null, so the wrapped throwable is reachable only here.
     */
    fun wrappedThrowable(): Throwable? = throwable

    /**
     * The thread can be null as well.
     */
    fun thread(): Thread? = thread
}
