/*
 * Tests MoreAppView, which builds app cells in grid, row and list layouts from MoreAppItems,
 * reports each click to a MoreAppCallback and opens the item's url in the store app, and loads
 * icons with circle or rounded-rectangle borders through Glide. The callback records each click as
 * "tag|title|url", so both order and content can be compared. cell finds item pos in any layout
 * made of rows of three cells.
 */
package app.moreapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import com.bumptech.glide.Glide
import com.ster.face.funcam.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MoreAppViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val clicks = ArrayList<String?>()
    private val callback = object : MoreAppCallback {
        override fun onMoreAppClicked(tag: String, title: String?, url: String?) {
            clicks += "$tag|$title|$url"
        }
    }

    /**
     * Glide.tearDown resets Glide's singleton after each test, so icon loads in the next test
     * start fresh.
     */
    @After
    fun tearDown() = Glide.tearDown()

    /**
     * pos / 3 selects the row and pos % 3 the cell within it; pos 7 is row 2, cell 1.
     */
    private fun cell(root: LinearLayout, pos: Int) =
        (root.getChildAt(pos / 3) as LinearLayout).getChildAt(pos % 3) as LinearLayout

    /**
     * Reads the solid colour of the background's current state, which must be a GradientDrawable.
     */
    private fun colour(v: LinearLayout) = (v.background.current as GradientDrawable).color!!.defaultColor

    @Test
    fun buildsCellsAndOpensTheStore() {
        // Eight items: seven titled "App n- Pro" with a url, and a last one with no url.
        val items = (0..6).map { MoreAppItem("App $it- Pro", "market://details?id=a$it") } +
            MoreAppItem("No url", null)
        val view = MoreAppView(activity, activity).apply { setCallback(callback) }
        val grid = LinearLayout(activity)
        view.buildGrid(LayoutInflater.from(activity), grid, items)
        // Eight cells need three rows of three.
        assertEquals(3, grid.childCount)
        // "App 0- Pro" is shown as "App 0\nPro": the "- " becomes a line break.
        assertEquals("App 0\nPro", cell(grid, 0).findViewById<TextView>(R.id.listmoreapp_tv).text.toString())
        // Background colours repeat: cell 6 matches cell 0, while neighbouring cells differ.
        assertEquals(colour(cell(grid, 0)), colour(cell(grid, 6)))
        assertTrue(colour(cell(grid, 0)) != colour(cell(grid, 1)))
        // Only indices 0..7 hold items, so cell 8 is a filler with no click listener.
        assertFalse(cell(grid, 8).hasOnClickListeners())

        cell(grid, 1).performClick()
        assertEquals(listOf("moreapp|App 1- Pro|market://details?id=a1"), clicks)
        // The url opens through ACTION_VIEW restricted to the store app's package.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=a1", intent.dataString)
        assertEquals("com.android.vending", intent.`package`)
        // An item without a url is still reported, but no activity is started.
        cell(grid, 7).performClick()
        assertEquals("moreapp|No url|null", clicks[1])
        assertNull(shadowOf(activity).nextStartedActivity)

        val rows = LinearLayout(activity)
        // Four items fill two rows; cell 4 is an empty filler with no children.
        view.buildRows(rows, items.take(4))
        assertEquals(2, rows.childCount)
        assertEquals(0, cell(rows, 4).childCount)
        // In a row cell, child 0 is the icon and child 1 is the title.
        assertEquals("App 2\nPro", (cell(rows, 2).getChildAt(1) as TextView).text.toString())
        val list = LinearLayout(activity)
        // buildList adds one child per item, and their clicks report the same way as grid cells.
        view.buildList(list, items.take(2))
        assertEquals(2, list.childCount)
        list.getChildAt(1).performClick()
        assertEquals("moreapp|App 1- Pro|market://details?id=a1", clicks[2])
        // without the store app the click is still reported and nothing crashes
        shadowOf(activity.application).checkActivities(true)
        cell(grid, 2).performClick()
        assertEquals("moreapp|App 2- Pro|market://details?id=a2", clicks[3])
    }

    @Test
    fun loadsIconsWithBorders() {
        val file = File(activity.cacheDir, "icon.png")
        // An 80x80 PNG in the cache directory serves as the local icon file.
        file.outputStream().use { Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        for (type in listOf(MoreAppView.BORDER_CIRCLE, MoreAppView.BORDER_ROUND_RECT)) {
            val root = LinearLayout(activity)
            // The border is red and 3f wide.
            MoreAppView(activity, activity, type, Color.RED, 3f).buildRows(root, listOf(MoreAppItem("A", "u", file.path)))
            val iv = cell(root, 0).getChildAt(0) as ImageView
            // Glide decodes off the main thread, so the loop keeps idling the main looper and
            // sleeping, for up to 200 × 25 ms = 5 s, until the drawable is set.
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (iv.drawable != null) break
                Thread.sleep(25)
            }
            val drawable = iv.drawable as RoundedBitmapDrawable
            assertEquals(type == MoreAppView.BORDER_CIRCLE, drawable.isCircular)
            // The bordered bitmap is the view width plus 6, twice the 3f border.
            assertEquals(iv.layoutParams.width + 6, drawable.bitmap!!.width)
        }
    }
}
