/*
 * Wraps WebView cookie handling across Android versions. Below Lollipop it drives the
 * CookieSyncManager singleton, which initSyncManager must create before the other sync calls; on
 * Lollipop and later it uses CookieManager directly. Every call catches any Throwable, so cookie
 * failures never reach the caller. An AndroidRuntimeException caused by
 * PackageManager.NameNotFoundException is dropped silently, and anything else is logged through
 * MatrixSdk.logger.
 */
package com.kakao.adfit.runtime

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.AndroidRuntimeException
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.kakao.adfit.common.matrix.MatrixSdk

internal object CookieHelper {

    fun initSyncManager(context: Context) {
        // CookieSyncManager is only used below Lollipop, so this does nothing on newer versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                CookieSyncManager.createInstance(context)
            } catch (e: Throwable) {
                if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                    MatrixSdk.logger.log(e)
                }
            }
        }
    }

    fun startSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // getInstance throws when createInstance has not run yet; that exception is caught
                // and logged below.
                CookieSyncManager.getInstance().startSync()
            } catch (e: Throwable) {
                if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                    MatrixSdk.logger.log(e)
                }
            }
        }
    }

    fun stopSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                CookieSyncManager.getInstance().stopSync()
            } catch (e: Throwable) {
                if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                    MatrixSdk.logger.log(e)
                }
            }
        }
    }

    fun enableCookies(view: WebView) {
        // Creates the sync manager first on old versions so later sync calls have an instance.
        initSyncManager(view.context)
        try {
            CookieManager.getInstance().setAcceptCookie(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookie acceptance is set per WebView and exists only from Lollipop.
                CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
            }
        } catch (e: Throwable) {
            if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                MatrixSdk.logger.log(e)
            }
        }
    }

    fun getCookie(url: String): String? {
        return try {
            CookieManager.getInstance().getCookie(url)
        } catch (e: Throwable) {
            if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                MatrixSdk.logger.log(e)
            }
            // Null covers both a failed lookup and a URL with no cookies.
            null
        }
    }

    fun setCookie(url: String, value: String?) {
        // Null or blank values are ignored, and no cookie is written.
        if (value.isNullOrBlank()) return
        try {
            CookieManager.getInstance().setCookie(url, value)
            // Flushing right after setting persists the cookie to storage instead of waiting for a
            // later sync.
            flushCookies()
        } catch (e: Throwable) {
            if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                MatrixSdk.logger.log(e)
            }
        }
    }

    fun flushCookies() {
        // Below Lollipop, sync() pushes cookies through the sync manager; from Lollipop, flush()
        // writes them to persistent storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                CookieSyncManager.getInstance().sync()
            } catch (e: Throwable) {
                if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                    MatrixSdk.logger.log(e)
                }
            }
        }
        else {
            try {
                CookieManager.getInstance().flush()
            } catch (e: Throwable) {
                if (e !is AndroidRuntimeException || e.cause !is PackageManager.NameNotFoundException) {
                    MatrixSdk.logger.log(e)
                }
            }
        }
    }
}
