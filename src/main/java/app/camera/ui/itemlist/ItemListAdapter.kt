/*
 * Recycler adapter that shows the text of each ListItem and marks the row at selectedPosition as
 * selected, then leaves the rest of binding to BaseItemAdapter.
 */
package app.camera.ui.itemlist

class ItemListAdapter(
        model: app.camera.filter.TemplateViewModel,
        mContext: android.content.Context,
        resLayout: Int,
        resIv: Int,
        resTv: Int,
        mListBase: List<ListItem>
) : BaseItemAdapter(model, mContext, resLayout, resIv, resTv) {
    private var listBase = mListBase

    fun getItem(position: Int): ListItem {
        // Out-of-range positions return a fresh default ListItem instead of throwing; for example,
        // position 5 in a 3-item list.
        return if (position in 0 until listBase.size) listBase[position]
        else ListItem()
    }

    override fun onBindViewHolder(holder: BaseItemAdapter.ItemViewHolder, position: Int) {
        // Text is set only for positions inside the list, but the selection state is updated for
        // any position.
        if (position in 0..(listBase.size - 1)) {
            val item = listBase[position]
            holder.textView.setText(item.text)
        }
        val resItem = holder.itemView
        if (selectedPosition == position) {
            resItem.isSelected = true
        } else {
            resItem.isSelected = false
        }
        super.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return listBase.size
    }

    /**
     * Assigning replaces the backing list but does not notify the adapter itself.
     */
    var items: List<ListItem>
        get() {
            return listBase
        }
        set(value) {
            listBase = value
        }
}
