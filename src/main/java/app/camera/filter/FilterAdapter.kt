/*
 * Binds a list of integer filter values to grid cells, each with a text label and a preview image
 * that Glide loads from the model's filter path prefix plus the value and ".jpg". The cell at the
 * base adapter's selected position is marked selected, and getFilterValue maps a position back to
 * its value.
 */
package app.camera.filter

import android.content.Context
import app.camera.ui.itemlist.BaseItemAdapter
import com.bumptech.glide.Glide

class FilterAdapter(
        model: TemplateViewModel,
        mContext : Context,
        mResLayout: Int,
        mResIV: Int,
        mResTV: Int,
        var mListFilter: List<Int>,
) : BaseItemAdapter(model, mContext, mResLayout, mResIV, mResTV) {

    val TAG = FilterAdapter::class.java.name

    override fun getItemCount() = mListFilter.size

    override fun onBindViewHolder(holder: BaseItemAdapter.ItemViewHolder, position: Int) {
        if (position in mListFilter.indices) {
            val photoPath = getModel().getFilterPathPrefix(getContext())
            val value = mListFilter[position]
            // Values -1 and 0 both load 0.jpg and differ only in their label. Any other value v
            // loads v.jpg, so 7 gives prefix + "7.jpg" with the label "#7".
            val path: String = when (value) {
                -1 -> {
                    holder.getTextView().text = "Default"
                    "${photoPath}0.jpg"
                }
                0 -> {
                    holder.getTextView().text = "No Filter"
                    "${photoPath}0.jpg"
                }
                else -> {
                    holder.getTextView().text = "#$value"
                    "${photoPath}$value.jpg"
                }
            }

            Glide.with(getContext())
                .load(path)
                .centerCrop()
                .into(holder.getImageView())
        }

        // This runs outside the bounds check, so a cell's selected state is always updated, even
        // when its position has no entry.
        holder.itemView.isSelected = (getSelectedPosition() == position)
        super.onBindViewHolder(holder, position)
    }// fun onBindViewHolder

    /**
     * Returns -1 for an out-of-range position, which is also the value that is labelled Default.
     */
    fun getFilterValue(i: Int): Int {
        return if (i in mListFilter.indices) {
            mListFilter[i]
        } else {
            -1
        }
    }
} // class FilterAdapter
