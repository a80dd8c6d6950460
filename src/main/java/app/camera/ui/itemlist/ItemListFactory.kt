/*
 * Fills the given list from a string-array resource after clearing it. Each entry becomes a
 * ListItem whose index is its array position and whose tag is -1.
 */
package app.camera.ui.itemlist

import android.content.res.Resources

class ItemListFactory {
    companion object {
        fun loadItems(resource: Resources, resArr: Int, listItem: ArrayList<ListItem>) {
            var item: ListItem
            listItem.clear()
            val itemArr = resource.getStringArray(resArr)
            for (i in 0 until itemArr.size) {
                item = ListItem()
                item.text = itemArr[i]
                item.index = i
                item.tag = -1
                listItem.add(item)
            }
        }
    }
}
