package app.camera.ui.itemlist

import android.content.Context
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

object LayoutHelper {
    /** Lays the items out in a grid of [count] columns (windowManager is not needed for that). */
    fun setupGridItemSizeMax(recyclerView: RecyclerView, windowManager: WindowManager, context: Context, count: Int) {
        // count must be at least 1; GridLayoutManager rejects fewer columns.
        recyclerView.layoutManager = GridLayoutManager(context, count)
    }
}
