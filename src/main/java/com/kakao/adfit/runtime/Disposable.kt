package com.kakao.adfit.runtime

/**
 * A registration that can be cancelled once; isCancelled tells whether that has happened.
 */
internal interface Disposable {
    val isCancelled: Boolean

    fun cancel()
}
