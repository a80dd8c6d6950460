/*
 * Drives HCamActivity through whole user flows under Robolectric with native graphics: startup
 * installing models and filling the lists, the storage permission refusal dialog, the filter panel
 * and the template box. launch optionally grants storage first and idles the main looper so posted
 * startup work runs. sent reads the commands the activity handed to its command receiver, filtered
 * by code, and most checks compare those commands. tap feeds a down and up pair through the
 * RecyclerView itself, so the list's touch handling selects rows. jpeg writes filter images that
 * must exist before launch.
 */
package com.ster.face.funcam

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.camera.CameraSizeSelector
import app.camera.ModelInstaller
import app.camera.filter.TemplateFragment
import app.camera.ui.itemlist.BaseItemAdapter
import app.morph.MorphSequence
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HCamActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    private fun launch(granted: Boolean = true): HCamActivity {
        if (granted) shadowOf(app).grantPermissions(*perms)
        // Idling after setup runs the work posted during startup before any check.
        return Robolectric.buildActivity(HCamActivity::class.java).setup().get().also { looper.idle() }
    }

    private fun HCamActivity.sent(command: Int) = getCommandReceiver().commands.filter { it.command == command }
    /**
     * Idling after the click lets posted work and fades finish.
     */
    private fun click(v: View) = v.performClick().also { looper.idle() }
    private fun HCamActivity.click(id: Int) = click(findViewById(id))
    private fun row(rv: RecyclerView, pos: Int) = rv.findViewHolderForAdapterPosition(pos) as BaseItemAdapter.ItemViewHolder

    /** A tap at the row's centre, through the list's touch listener. */
    private fun tap(rv: RecyclerView, pos: Int) {
        // Both events share one timestamp and target the row's centre in list coordinates. The
        // idle at the end also ends any running fade.
        val v = row(rv, pos).itemView
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.left + v.width / 2f, v.top + v.height / 2f, 0))
        }
        looper.idle()
    }

    @Test
    fun launchInstallsModelsAndFillsTheLists() {
        val a = launch()
        assertTrue(ModelInstaller.modelsExist(a))
        assertEquals(32, a.model.mTemplateAction.size())
        assertEquals((0 until 32).toList(), a.model.mTemplateListRandom.sorted())
        // The filter list is -1, then 0, then 1..filterCount; with a count of 3 it is [-1, 0, 1,
        // 2, 3].
        assertEquals(listOf(-1, 0) + (1..a.getCommandReceiver().filterCount), a.model.mFilterList)
        val tabs = a.findViewById<TabLayout>(R.id.hcam_tbtemplate_tab)
        assertEquals(listOf("ALL", "Image", "Warp"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Exactly one preview size command is sent, carrying a CameraConfig.
        assertTrue(a.sent(HCamActivity.COMMAND_PREVIEW_SIZE).single().obj is CameraSizeSelector.CameraConfig)
        assertEquals(R.drawable.thumb_random, shadowOf(a.findViewById<ImageView>(R.id.hcam_btn_base_template).drawable).createdFromResId)
    }

    @Test
    fun refusedStorageAsksAgainOffersSettingsAndExit() {
        // Without the grants, launch requests both storage permissions.
        val a = launch(granted = false)
        val first = shadowOf(a).lastRequestedPermission
        assertEquals(perms.toList(), first.requestedPermissions.toList())
        // Each denial answers the first request code and must bring up a dialog that cannot be
        // cancelled, with the need_permission text and an Exit button.
        fun deny(): AlertDialog {
            a.onRequestPermissionsResult(first.requestCode, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
            looper.idle()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            assertFalse(shadowOf(d).isCancelable)
            assertEquals(a.getString(R.string.need_permission), d.findViewById<TextView>(android.R.id.message)!!.text)
            assertEquals("Exit", d.getButton(BUTTON_NEGATIVE).text)
            return d
        }
        // with a rationale the dialog asks again
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        // With a rationale, the positive button reads "Try again" and issues a new permission
        // request.
        var d = deny()
        assertEquals("Try again", d.getButton(BUTTON_POSITIVE).text)
        click(d.getButton(BUTTON_POSITIVE))
        assertNotSame(first, shadowOf(a).lastRequestedPermission)
        // Models are not installed until storage is granted; the grant installs them with no idle
        // needed.
        assertFalse(ModelInstaller.modelsExist(a))
        a.onRequestPermissionsResult(first.requestCode, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertTrue(ModelInstaller.modelsExist(a))
        // without one only the settings can grant it
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
        d = deny()
        // Without a rationale, "Settings" opens the app details screen for this package for a
        // result.
        assertEquals("Settings", d.getButton(BUTTON_POSITIVE).text)
        click(d.getButton(BUTTON_POSITIVE))
        val settings = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:com.ster.face.funcam", settings.intent.dataString)
        // Exit finishes the activity.
        click(deny().getButton(BUTTON_NEGATIVE))
        assertTrue(a.isFinishing)
    }

    /**
     * Writes an 8x8 solid-colour JPEG named filter_n.jpg in the external files directory, where
     * the filter list looks for its files.
     */
    private fun jpeg(n: Int, color: Int) = File(app.getExternalFilesDir(null), "filter_$n.jpg").outputStream().use {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 100, it)
    }

    /**
     * Thumbnails load asynchronously, so this polls for up to 400 × 25 ms = 10 s, then reads the
     * centre pixel.
     */
    private fun thumbColor(iv: ImageView): Int {
        for (i in 0 until 400) {
            if (iv.drawable != null) break
            Thread.sleep(25)
            looper.idle()
        }
        return (iv.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
    }

    @Test
    fun filterPanelPreviewsKeepsAndCancels() {
        // Only two filter files exist: filter_0 is blue and filter_1 is red.
        jpeg(0, Color.BLUE)
        jpeg(1, Color.RED)
        val a = launch()
        val panel = a.findViewById<View>(R.id.hcam_toolbox_filter)
        val rv = a.findViewById<RecyclerView>(R.id.hcam_filter_recycler)
        // locked until the fade ends (idle runs it): OK does nothing
        a.findViewById<View>(R.id.hcam_btn_base_filter).performClick()
        // Opening the panel locks the UI for the fade and sends one command with code 2.
        assertTrue(a.isUiLocked())
        assertEquals(1, a.sent(2).size)
        // OK pressed while locked is ignored: the panel stays visible and the base toolbox stays
        // hidden.
        a.findViewById<View>(R.id.hcam_btn_filter_ok).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.hcam_toolbox_base).visibility)
        looper.idle()
        // Idling ends the fade and unlocks the UI.
        assertFalse(a.isUiLocked())

        assertEquals(listOf("Default", "No Filter", "#1", "#2"), (0..3).map { row(rv, it).getTextView().text.toString() })
        // "Default" shows filter_0.jpg (blue), "#1" filter_1.jpg (red)
        val c0 = thumbColor(row(rv, 0).getImageView())
        val c1 = thumbColor(row(rv, 2).getImageView())
        // The thresholds allow for JPEG colour shift.
        assertTrue(Color.blue(c0) > 200 && Color.red(c0) < 50 && Color.red(c1) > 200 && Color.blue(c1) < 50)

        // Tapping row "#2" selects it, and OK closes the panel, bringing back the base toolbox.
        tap(rv, 3)
        assertTrue(row(rv, 3).itemView.isSelected)
        a.click(R.id.hcam_btn_filter_ok)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.hcam_toolbox_base).visibility)

        // a tap during the fade is dropped
        a.findViewById<View>(R.id.hcam_btn_base_filter).performClick()
        tap(rv, 1)
        // tap idles afterwards, which ends the fade, so only the tap on row 1 is dropped and the
        // tap on row 0 is handled.
        tap(rv, 0)
        a.click(R.id.hcam_btn_filter_cancel)
        // The code 1 values are row 3's 2, row 0's -1, and then 2 again, the kept filter restored
        // by cancel.
        assertEquals(listOf(2, -1, 2), a.sent(1).map { it.value })
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun templateBoxAppliesCancelsAndKeeps() {
        val a = launch()
        val m = a.model
        val box = a.findViewById<View>(R.id.hcam_toolbox_template)
        val take = a.findViewById<ImageView>(R.id.hcam_btn_template_takeimage)
        val thumb = a.findViewById<ImageView>(R.id.hcam_btn_base_template)
        // No idle follows this click, so the fade is still running when the box is checked.
        a.findViewById<View>(R.id.hcam_btn_base_template).performClick()
        assertEquals(View.VISIBLE, box.visibility)
        // In photo mode the capture button shows the camera icon.
        assertEquals(R.drawable.icon48_camera_white, shadowOf(take.drawable).createdFromResId)
        // capture is off until the fade ends (idle runs it)
        assertFalse(take.isEnabled)
        looper.idle()
        assertTrue(take.isEnabled)

        // row 5 of ALL is template 3 (after -2 and -1)
        val all = (a.supportFragmentManager.findFragmentByTag("f0") as TemplateFragment).requireView() as RecyclerView
        // The tap sets the user position, sends LOAD_TEMPLATE carrying the template item, and
        // switches the base thumb to tiger1.
        tap(all, 5)
        assertEquals(3, m.mTemplateUserSelectPos)
        assertSame(m.getTemplateItem(3), a.sent(HCamActivity.COMMAND_LOAD_TEMPLATE).last().obj)
        assertEquals(R.drawable.thumb_tiger1, shadowOf(thumb.drawable).createdFromResId)
        assertTrue(row(all, 5).itemView.isSelected)
        // Moving to the Image page creates its fragment under tag "f1"; template 3 shows selected
        // there at row 3.
        a.findViewById<ViewPager2>(R.id.hcam_tbtemplate_viewpager2).setCurrentItem(1, false)
        looper.idle()
        val images = (a.supportFragmentManager.findFragmentByTag("f1") as TemplateFragment).requireView() as RecyclerView
        assertTrue(row(images, 3).itemView.isSelected)

        // cancel re-applies the saved random choice: the head of the shuffled list
        val head = m.mTemplateListRandom[0]
        a.click(R.id.hcam_btn_template_cancel)
        assertEquals(-1, m.mTemplateUserSelectPos)
        // Cancel resets the position to -1 and loads the shuffled head by value, without an
        // object.
        assertEquals(head, a.sent(HCamActivity.COMMAND_LOAD_TEMPLATE).last().value)
        assertEquals(R.drawable.thumb_random, shadowOf(thumb.drawable).createdFromResId)
        assertEquals(View.GONE, box.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.hcam_toolbox_base).visibility)

        // in video mode the box shows the video icon; OK keeps the new template
        a.click(R.id.hcam_btn_base_mode)
        a.click(R.id.hcam_btn_base_template)
        assertEquals(R.drawable.icon48_video_white, shadowOf(take.drawable).createdFromResId)
        // Row 1 of the Image page is template 1, whose thumb is dog2.
        tap(images, 1)
        val count = a.sent(HCamActivity.COMMAND_LOAD_TEMPLATE).size
        a.click(R.id.hcam_btn_template_ok)
        assertEquals(1, m.mTemplateUserSelectPos)
        // OK keeps template 1 and sends no further LOAD_TEMPLATE.
        assertEquals(count, a.sent(HCamActivity.COMMAND_LOAD_TEMPLATE).size)
        assertEquals(R.drawable.thumb_dog2, shadowOf(thumb.drawable).createdFromResId)
        assertEquals(View.GONE, box.visibility)
        // cancel without a change applies nothing
        a.click(R.id.hcam_btn_base_template)
        // Cancel with no new choice leaves the position at 1 and sends nothing.
        a.click(R.id.hcam_btn_template_cancel)
        assertEquals(1, m.mTemplateUserSelectPos)
        assertEquals(count, a.sent(HCamActivity.COMMAND_LOAD_TEMPLATE).size)

        // a recreated activity restores its pages, each with its own category
        val c = Robolectric.buildActivity(HCamActivity::class.java).setup()
        c.get().click(R.id.hcam_btn_base_template)
        c.get().findViewById<ViewPager2>(R.id.hcam_tbtemplate_viewpager2).setCurrentItem(2, false)
        looper.idle()
        // After recreation the fragment manager restores the pages; the Warp page "f2" must list
        // exactly the WARP templates.
        c.recreate()
        looper.idle()
        val warps = (c.get().supportFragmentManager.findFragmentByTag("f2") as TemplateFragment).requireView() as RecyclerView
        assertEquals(c.get().model.getIndicesByType(MorphSequence.ActionType.WARP).size, warps.adapter!!.itemCount)
    }
}
