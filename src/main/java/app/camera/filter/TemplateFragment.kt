/*
 * Shows one template category as a grid and applies a template to the hosting HCamActivity when an
 * item is tapped or long-pressed. The category index is kept in the fragment arguments, and
 * loadTemplates turns it into a list of template positions taken from the activity-scoped
 * TemplateViewModel, which TemplateBox also uses. refreshAdapterSelection keeps the adapter's
 * highlighted row matched to the model's mTemplateUserSelectPos. It runs once when the recycler is
 * built and again from TemplateBox whenever the toolbox opens.
 */
package app.camera.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.camera.ui.itemlist.LayoutHelper
import app.camera.ui.itemlist.RecyclerTouchListener
import app.morph.MorphSequence
import com.ster.face.funcam.HCamActivity
import com.ster.face.funcam.R

class TemplateFragment() : Fragment() {
    // A recreated activity restores its fragments through the no-arg constructor, so the
    // category index is kept in the arguments, which are restored with them.
    constructor(index: Int) : this() {
        arguments = Bundle().apply { putInt("mIndex", index) }
    }
    /**
     * requireArguments throws if no arguments were set, and a missing key reads as 0.
     */
    val mIndex: Int get() = requireArguments().getInt("mIndex")

    /**
     * Scoped to the activity, so every page and TemplateBox share one instance and one selection
     * state.
     */
    private val model: TemplateViewModel by activityViewModels()
    private var mRecyclerTemplate: RecyclerView? = null
    val TAG = TemplateFragment::class.java.name

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_template, container, false)
        createRecycler(rootView)
        return rootView
    }
    private fun createRecycler(rootView: View) {
        if (mRecyclerTemplate == null) {
            val list = loadTemplates()
            mRecyclerTemplate = rootView.findViewById(R.id.hcam_tbtemplate_recycler)
            val rv: RecyclerView? = mRecyclerTemplate
            if (null != rv) {
                rv.adapter = TemplateAdapter(
                    model,
                    requireContext(),
                    R.layout.list_item_template,
                    R.id.listtemplate_iv,
                    R.id.listtemplate_tv,
                    list
                )
                LayoutHelper.setupGridItemSizeMax(rv, requireActivity().windowManager, requireContext(), 5)
                rv.addOnItemTouchListener(RecyclerTouchListener(
                    requireContext(), rv,
                    object : RecyclerTouchListener.OnItemClickListener {
                        // Tapping highlights the row and applies its template at once, but writes
                        // nothing to the model's user-selected position.
                        override fun onItemClick(view: View?, position: Int) {
                            val adapter = rv.adapter
                            if (adapter is TemplateAdapter) {
                                adapter.setSelectedPosition(position)
                                // The row index is mapped to a template position, because a
                                // filtered category's rows do not line up with positions in the
                                // full list.
                                processTemplate(adapter.getTemplateValue(position))
                            }
                        }
                        // A long press does exactly what a tap does.
                        override fun onItemLongClick(view: View?, position: Int) {
                            val adapter = rv.adapter
                            if (adapter is TemplateAdapter) {
                                adapter.setSelectedPosition(position)
                                processTemplate(adapter.getTemplateValue(position))
                            }
                        }
                    }
                ))
            }
            // Runs after the adapter is attached so that the saved user selection is highlighted
            // on first display.
            refreshAdapterSelection()
        }
    }
    // load list of template pos for this fragment's category
    private fun loadTemplates(): List<Int> {
        // Any index that is not ALL, IMAGE or WARP falls back to the full template list.
        return when {
            mIndex == TemplateCategory.ALL.ordinal -> model.getTemplateIndexList()
            mIndex == TemplateCategory.IMAGE.ordinal -> model.getIndicesByType(MorphSequence.ActionType.MORPH_IMAGE)
            mIndex == TemplateCategory.WARP.ordinal -> model.getIndicesByType(MorphSequence.ActionType.WARP)
            else -> model.getTemplateIndexList()
        }
    }
    // Pass template pos back to Activity
    private fun processTemplate(index: Int) {
        (activity as HCamActivity).applyTemplate(index)
    }
    // Select the user selected template in the list
    fun refreshAdapterSelection() {
        mRecyclerTemplate?.adapter?.let {
            if (it is TemplateAdapter) {
                // Converts the model's template position into a row of this category's list.
                val index = it.indexOfTemplate(model.mTemplateUserSelectPos)
                // The data set is only notified when the row actually changes, so refreshes from
                // TemplateBox do not redraw pages whose highlight is already right.
                if (index != it.getSelectedPosition()) {
                    it.setSelectedPosition(index)
                    // A full notify rebinds both the previously highlighted row and the new one.
                    it.notifyDataSetChanged()
                }
            }
        }
    }
}
