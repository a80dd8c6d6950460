/*
 * Asks the power and keyguard services about power-save mode and a locked screen. Each check
 * answers false when its service is unavailable.
 */
package com.kakao.adfit.runtime

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager

internal object ViewUtils {
    fun isPowerSaveMode(context: Context): Boolean {
        return (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode == true
    }

    fun isScreenLocked(context: Context): Boolean {
        return (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardLocked == true
    }
}
