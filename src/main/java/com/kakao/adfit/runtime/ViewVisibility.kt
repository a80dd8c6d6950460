package com.kakao.adfit.runtime

import android.graphics.Rect
import android.view.View

internal object ViewVisibility {
    /**
     * Share of the view's area that is on screen, from 0 to 1. A focusRatio above 0 counts only
     * the part inside the central band of the root view holding that share of its height.
     */
    fun visibleFraction(view: View, focusRatio: Float): Float {
        if (!view.isShown || view.width <= 0 || view.height <= 0) return 0f
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return 0f
        if (focusRatio > 0f) {
            val root = view.rootView
            // With root height 2000 and focusRatio 0.5, the inset is 500, so the band runs from
            // 500 to 1500.
            val inset = (root.height * (1f - focusRatio) / 2f).toInt()
            // intersect clips rect to the band; no overlap means nothing counts.
            if (!rect.intersect(0, inset, root.width, root.height - inset)) return 0f
        }
        // Float math avoids Int overflow: 1000 by 500 visible of 1000 by 1000 gives 0.5.
        return rect.width().toFloat() * rect.height() / (view.width.toFloat() * view.height)
    }

    fun isViewable(view: View, minWidth: Int, minHeight: Int, minVisibleFraction: Float, focusRatio: Float): Boolean {
        if (view.width < minWidth || view.height < minHeight) return false
        val fraction = visibleFraction(view, focusRatio)
        // Nothing visible never passes, even with minVisibleFraction 0.
        return fraction > 0f && fraction >= minVisibleFraction
    }
}
