/*
 * Checks that MorphSequence builds entries from a base name, deriving .jpg, optional _mask.png and
 * .dat paths, or from a data name alone, and that it counts, looks up, randomly picks and clears
 * them.
 */
package app.morph

import app.morph.MorphSequence.ActionType
import org.junit.Assert.*
import org.junit.Test

class MorphSequenceTest {
    @Test
    fun entriesFromBaseNamesAndDataNames() {
        val s = MorphSequence()
        // On an empty sequence the random pick is null.
        assertNull(s.getRandomEntry())
        s.addFromBaseName("cat", true, 2, ActionType.MORPH_IMAGE, 3, false, true)
        s.addFromBaseName("dog", false, 0, ActionType.MORPH_IMAGE, 1, true, false)
        s.addDataOnly("warp1")
        // The same data name added twice gives two entries, so the size becomes 4.
        s.addDataOnly("warp1")
        val cat = s.getEntry(0)
        assertEquals(listOf("cat.jpg", "cat_mask.png", "cat.dat"), listOf(cat.imagePath, cat.maskPath, cat.dataPath))
        assertEquals(listOf(2, 3, false, true, ActionType.MORPH_IMAGE), listOf(cat.filterNo, cat.drillInfo, cat.loop, cat.detectFace, cat.actionType))
        assertNull(s.getEntry(1).maskPath)
        val warp = s.getEntry(3)
        // A data-only entry gets an empty image path, no mask, filter 0, drill info 1, looping on,
        // face detection off, and the WARP type.
        assertEquals(listOf("", null, "warp1.dat", 0, 1, true, false, ActionType.WARP),
            listOf(warp.imagePath, warp.maskPath, warp.dataPath, warp.filterNo, warp.drillInfo, warp.loop, warp.detectFace, warp.actionType))
        assertEquals(4, s.size())
        // An index past the end returns null.
        assertNull(s.getEntry(4))
        assertTrue(s.getRandomEntry() in s.items)
        s.clear()
        assertEquals(0, s.size())
    }
}
