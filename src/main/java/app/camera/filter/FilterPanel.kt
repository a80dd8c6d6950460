/*
 * Drives the filter picker, a grid of FilterAdapter cells over the model's filter list. Tapping a
 * cell sends command 1 with that cell's filter value, so the filter is previewed at once. Two
 * indices track the choice: mCurrentFilterIndex holds the last tapped value, and
 * mBeforeFilterIndex holds the value last confirmed with OK, which Cancel sends again to undo the
 * preview. Showing the panel locks the activity UI until its fade-in ends or is cancelled. While
 * the UI is locked, taps, button clicks and show or hide requests are ignored.
 */
package app.camera.filter

import android.animation.Animator
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.camera.ui.itemlist.LayoutHelper
import app.camera.ui.itemlist.RecyclerTouchListener
import com.ster.face.funcam.HCamActivity
import com.ster.face.funcam.R

class FilterPanel(
    val mContext: Context,
    val mActivity: HCamActivity,
    val model: TemplateViewModel,
    resId: Int,
    ) {
    private val mRecyclerView: RecyclerView = mActivity.findViewById(resId)
    /**
     * Both indices start at -1, so a Cancel before any OK sends -1.
     */
    var mBeforeFilterIndex = -1
    var mCurrentFilterIndex = -1

    init {
        val filterList = model.mFilterList
        mRecyclerView.adapter = FilterAdapter(
            model, mContext,
            R.layout.list_item_filter, // mResLayout,
            R.id.listfilter_iv, // mResIV,
            R.id.listfilter_tv, // mResTV,
            filterList,
        )

        LayoutHelper.setupGridItemSizeMax(mRecyclerView, mActivity.windowManager, mContext, 5)

        mRecyclerView.addOnItemTouchListener(RecyclerTouchListener(mContext,
            mRecyclerView,
            object : RecyclerTouchListener.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Guards the list lookup below against positions that fall outside the model's
                    // list.
                    if (position !in model.mFilterList.indices) {
                        return
                    }

                    if (mActivity.isUiLocked()) {
                        return
                    }

                    // Highlights the tapped cell. The cell's stored value, not its position,
                    // becomes the current index.
                    val adapter = mRecyclerView.adapter ?: return
                    if (adapter is FilterAdapter) {
                        adapter.setSelectedPosition(position)
                    }
                    val filterIndex = model.mFilterList[position]
                    mCurrentFilterIndex = filterIndex
                    // command 1 applies the filter with the given index
                    mActivity.getCommandReceiver().sendCommand(1, filterIndex, "", null)
                }

                override fun onItemLongClick(view: View?, position: Int) {

                }

            })) // OnItemTouchListener
    }

    fun applyCurrentFilter() {
        // Only copies the index, because the tap's command has already applied the filter. OK just
        // commits it as the value that Cancel returns to.
        mBeforeFilterIndex = mCurrentFilterIndex
    }

    fun onFilterButtonClick(resId: Int) {
        if (mActivity.isUiLocked())
        {
            return
        }

        when(resId) {
            R.id.hcam_btn_filter_cancel -> {
                // Sends the last committed value again to undo any previewed taps, then hides the
                // panel and returns to BASE mode.
                mActivity.getCommandReceiver().sendCommand(1, mBeforeFilterIndex, "", null)
                setFilterPanelVisible(false)
                mActivity.setOperationMode(HCamActivity.OperationMode.BASE)
            }

            R.id.hcam_btn_filter_ok -> {
                applyCurrentFilter()
                setFilterPanelVisible(false)
                mActivity.setOperationMode(HCamActivity.OperationMode.BASE)
            }
        } // when
    }

    fun setFilterPanelVisible(showFlag: Boolean) {
        if (mActivity.isUiLocked())
        {
            return
        }

        val toolboxFilter = mActivity.findViewById<View>(R.id.hcam_toolbox_filter)

        if (showFlag) {
            // The lock is set before the fade starts, so taps and button clicks are ignored while
            // it runs.
            mActivity.setUiLocked(true)

            mActivity.getCommandReceiver().sendCommand(2, 0, "", null)

            // fade the toolbox in, unlocking the UI when the animation is over
            toolboxFilter.alpha = 0f
            toolboxFilter.visibility = View.VISIBLE
            toolboxFilter.animate()
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator?) {
                    }

                    // Cancel also unlocks the UI, so an interrupted fade does not leave it locked.
                    override fun onAnimationCancel(animator: Animator?) {
                        mActivity.setUiLocked(false)
                    }

                    override fun onAnimationEnd(animator: Animator?) {
                        mActivity.setUiLocked(false)
                    }

                    override fun onAnimationRepeat(animator: Animator?) {
                    }
                })
                .alpha(1f)
                .setDuration(model.mAnimationDuration)
        } else {
            // Hiding happens at once, with no animation, and does not change the lock.
            toolboxFilter.visibility = View.GONE
        }
    } // fun setFilterPanelVisible

    fun refreshFilterList() {
        // Rebinds all cells from the adapter's current list and selection.
        mRecyclerView.adapter?.notifyDataSetChanged()
    }
}
