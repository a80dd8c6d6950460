package com.kakao.adfit.runtime

import android.content.Context
import android.content.pm.PackageManager

internal object PackageVerifier {
    /**
     * Hash of the first signing certificate of the installed package, or 0 when the package is
     * not installed or carries no signature.
     */
    @Suppress("DEPRECATION")
    fun signature(context: Context, packageName: String): Int {
        return try {
            // GET_SIGNATURES is deprecated but still fills the signatures field.
            val info = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            // Only the first certificate counts; one whose hash is 0 looks the same as none.
            info.signatures?.firstOrNull()?.hashCode() ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }
}
