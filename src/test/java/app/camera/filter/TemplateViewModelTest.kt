/*
 * Tests TemplateViewModel's template bookkeeping: the shuffled order of the 32 built-in templates,
 * index lists that put -2 and -1 before the templates, name and thumbnail lookup, and the filter
 * list and work-file paths under the external files directory. model() builds a fresh instance and
 * calls initTemplates, which the template tests need before reading mTemplateAction.
 */
package app.camera.filter

import android.content.ContextWrapper
import app.morph.MorphSequence.ActionType
import com.ster.face.funcam.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TemplateViewModelTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private fun model() = TemplateViewModel().apply { initTemplates() }

    @Test
    fun shuffledListStartsWithAnImageAndRotates() {
        // The shuffle is random, so it is checked 20 times: each run must be a permutation of
        // 0..31 whose head is a MORPH_IMAGE entry.
        repeat(20) {
            val m = model()
            assertEquals((0 until 32).toList(), m.mTemplateListRandom.sorted())
            assertEquals(ActionType.MORPH_IMAGE, m.mTemplateAction.getEntry(m.mTemplateListRandom[0]).actionType)
        }
        val m = model()
        val before = m.mTemplateListRandom.toList()
        // rotateTemplateList moves the head to the tail, e.g. [5, 2, 9, …] becomes [2, 9, …, 5].
        m.rotateTemplateList()
        assertEquals(before.drop(1) + before[0], m.mTemplateListRandom)
        assertEquals(listOf(-2, -1) + (0 until 32), m.getTemplateIndexList())
        // The built-in entries are grouped by type: indices 0..18 are images and 19..31 are warps.
        assertEquals((0..18).toList(), m.getIndicesByType(ActionType.MORPH_IMAGE))
        assertEquals((19..31).toList(), m.getIndicesByType(ActionType.WARP))
        // Index -1 resolves to the very same entry object as template 0.
        assertSame(m.mTemplateAction.getEntry(0), m.getTemplateItem(-1))
    }

    @Test
    fun namesAndThumbs() {
        val m = model()
        // The added entries take indices 32 to 35: a data-only entry, an image name with two dots,
        // a null image name, and empty names, which give "NoName".
        m.mTemplateAction.addDataOnly("nothumb")
        m.mTemplateAction.addEntry("a.b.jpg", null, "c.dat", 0, ActionType.MORPH_IMAGE, 1, true, false)
        m.mTemplateAction.addEntry(null, null, "d.dat", 0, ActionType.WARP, 1, true, false)
        m.mTemplateAction.addEntry("", null, "", 0, ActionType.WARP, 1, true, false)
        // the image name wins over the data name; only the text before the first dot counts
        assertEquals(listOf("girl3", "warp1", "nothumb", "a", "d", "NoName"),
            listOf(0, 19, 32, 33, 34, 35).map { m.getTemplateName(it) })
        // Thumbs come from drawables matching the template name; entry 32 has no such drawable and
        // -5 is out of range, so both fall back to thumb_random.
        assertEquals(listOf(R.drawable.thumb_raw, R.drawable.thumb_random, R.drawable.thumb_girl3,
            R.drawable.thumb_warp1, R.drawable.thumb_random, R.drawable.thumb_random),
            listOf(-2, -1, 0, 19, 32, -5).map { m.getThumbResForIndex(ctx, it) })
        // the current thumb follows the user's choice, then the applied template
        m.mTemplateCurrentSelectIndex = 3
        // Position -2 gives thumb_raw and -1 gives thumb_random whatever the applied index; for
        // position 3 the thumb comes from mTemplateCurrentSelectIndex, which the next step shows
        // by moving it to 32 while the position stays 3.
        assertEquals(listOf(R.drawable.thumb_raw, R.drawable.thumb_random, R.drawable.thumb_tiger1),
            listOf(-2, -1, 3).map { m.mTemplateUserSelectPos = it; m.getCurrentThumbRes(ctx) })
        m.mTemplateCurrentSelectIndex = 32
        assertEquals(R.drawable.thumb_random, m.getCurrentThumbRes(ctx))
    }

    @Test
    fun filterListAndWorkDirPaths() {
        // Every work path is expected directly under the app's external files directory.
        val dir = ctx.getExternalFilesDir(null)!!.absolutePath
        val m = TemplateViewModel()
        assertEquals("$dir/filter_", m.getFilterPathPrefix(ctx))
        assertEquals("$dir/tmp_capture.jpg", m.getTmpCapturePath(ctx))
        assertEquals("$dir/tmp_video.mp4", m.getTmpVideoPath(ctx))
        // files filter_0..filter_2 are needed for three filters
        File(dir, "filter_0.jpg").writeText("x")
        File(dir, "filter_1.jpg").writeText("x")
        // filter_2.jpg is missing, so the check fails, and mFilterList is still rebuilt as -1
        // followed by 0..count.
        assertFalse(m.hasFilterFiles(ctx, 3))
        assertEquals(listOf(-1, 0, 1, 2, 3), m.mFilterList)
        // an unchanged count skips the rebuild but not the check
        assertFalse(m.hasFilterFiles(ctx, 3))
        // A count of 0 needs no file, so the check passes, and the list built for 3 is left as it
        // was.
        assertTrue(m.hasFilterFiles(ctx, 0))
        assertEquals(listOf(-1, 0, 1, 2, 3), m.mFilterList)
        // A count of 4 also needs filter_3.jpg, which does not exist.
        assertFalse(m.hasFilterFiles(ctx, 4))
        File(dir, "filter_2.jpg").writeText("x")
        // A fresh model passes once filter_0 to filter_2 all exist.
        assertTrue(TemplateViewModel().hasFilterFiles(ctx, 3))
        // without a work dir there are no paths and nothing to check
        val noDir = object : ContextWrapper(ctx) { override fun getExternalFilesDir(type: String?): File? = null }
        // With getExternalFilesDir returning null, every path is null, and hasFilterFiles reports
        // true while still rebuilding the list for the new count of 2.
        assertNull(m.getFilterPathPrefix(noDir))
        assertNull(m.getTmpCapturePath(noDir))
        assertNull(m.getTmpVideoPath(noDir))
        assertTrue(m.hasFilterFiles(noDir, 2))
        assertEquals(listOf(-1, 0, 1, 2), m.mFilterList)
    }
}
