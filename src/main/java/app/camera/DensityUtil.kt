package app.camera

import android.content.Context
import android.content.res.Resources

object DensityUtil {
    /** dp to whole pixels with the context's density, or the system's when there is no context. */
    fun dpToPx(context: Context?, dp: Int): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Rounds to nearest: 3 dp at density 1.5 is 4.5 px, giving 5.
        return Math.round(dp * density)
    }
}
