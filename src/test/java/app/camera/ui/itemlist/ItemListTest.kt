/*
 * Checks that ItemListFactory.loadItems turns a string-array resource into numbered ListItems, and
 * that ItemListAdapter binds an item's text and selection state and answers out-of-range positions
 * with a placeholder item.
 */
package app.camera.ui.itemlist

import android.widget.FrameLayout
import app.camera.filter.TemplateViewModel
import com.ster.face.funcam.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ItemListTest {
    @Test
    fun loadsItemsAndBindsTheirText() {
        val ctx = RuntimeEnvironment.getApplication()
        val texts = ctx.resources.getStringArray(android.R.array.emailAddressTypes).toList()
        // The list starts with one item, yet afterwards it matches the array exactly, so that item
        // does not remain as an extra entry.
        val items = arrayListOf(ListItem())
        ItemListFactory.loadItems(ctx.resources, android.R.array.emailAddressTypes, items)
        assertEquals(texts, items.map { it.text })
        assertEquals(texts.indices.toList(), items.map { it.index })
        // Loaded items get the tag -1.
        assertTrue(items.all { it.tag == -1 })

        val adapter = ItemListAdapter(TemplateViewModel(), ctx, R.layout.list_item_filter,
            R.id.listfilter_iv, R.id.listfilter_tv, items)
        val holder = adapter.onCreateViewHolder(FrameLayout(ctx), 0)
        // selectedPosition is set before binding, so the row bound at position 1 comes out
        // selected.
        adapter.selectedPosition = 1
        adapter.onBindViewHolder(holder, 1)
        assertEquals(texts[1], holder.textView.text.toString())
        assertTrue(holder.itemView.isSelected)
        // Positions past either end give a placeholder item with empty text and index -1 rather
        // than throwing.
        assertEquals("", adapter.getItem(texts.size).text)
        assertEquals(-1, adapter.getItem(-1).index)
    }
}
