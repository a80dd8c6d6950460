/*
 * Converts dp to pixels rounding half up: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.kakao.adfit.runtime

import android.content.Context

internal object DisplayUtils {
    fun dpToPx(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
