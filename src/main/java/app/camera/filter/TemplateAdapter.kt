/*
 * Binds a list of integer template values to grid cells, showing for each value the drawable
 * resource that the model picks, and marks the cell at the base adapter's selected position.
 * getTemplateValue maps a position to its value, and indexOfTemplate maps a value back to its
 * first position.
 */
package app.camera.filter

import android.content.Context
import app.camera.ui.itemlist.BaseItemAdapter

class TemplateAdapter (
   model: TemplateViewModel,
   mContext : Context,
   mResLayout: Int,
   mResIV: Int,
   mResTV: Int,
   var mListTemplate: List<Int>,
)
   : BaseItemAdapter(model, mContext, mResLayout, mResIV, mResTV)
{
   val TAG = TemplateAdapter::class.java.name

   override fun getItemCount() = mListTemplate.size

   override fun onBindViewHolder(holder: BaseItemAdapter.ItemViewHolder, position: Int)
   {
      if (position in mListTemplate.indices)
      {
         val templateValue = mListTemplate[position]
         holder.getImageView().setImageResource(getModel().getThumbResForIndex(getContext(), templateValue))
      }

      // Set outside the bounds check, so the selected state is updated for every bound position.
      holder.itemView.isSelected = (getSelectedPosition() == position)
      super.onBindViewHolder(holder, position)
   }// fun onBindViewHolder

   fun getTemplateValue(i: Int): Int {
      // An out-of-range position gives -1.
      return if (i in mListTemplate.indices) {
         mListTemplate[i]
      } else {
         -1
      }
   }

   /**
    * A linear search that returns the first match, so later duplicates are never found. For the
    * list [4, 9, 4], the value 4 gives 0 and the value 5 gives -1.
    */
   fun indexOfTemplate(i: Int): Int {
      for (pos in mListTemplate.indices) {
         if (i == mListTemplate[pos]) {
            return pos
         }
      }
      return -1
   }
} // class TemplateAdapter
