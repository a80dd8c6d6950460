/*
 * Builds a fixed list of morph templates in a MorphSequence and keeps a shuffled index order over
 * them that starts at an image morph template. Selection uses -2 and -1 as special raw and random
 * entries, and non-negative values as template indices; saveUserSelectedPos and updateSelectedPos
 * copy a selection out and back in. Thumbnails are found by template name as "thumb_<name>"
 * drawables, with the random thumbnail as fallback. File paths for filter images, a capture and a
 * video all hang off the storage helper's work directory. initTemplates fills the sequence and
 * order, so the index-based lookups rely on it having run.
 */
package app.camera.filter

import android.content.Context
import androidx.lifecycle.ViewModel
import app.morph.MorphSequence
import app.morph.MorphSequence.ActionType
import app.morph.MorphSequence.MorphItem
import app.camera.FileUtils
import com.ster.face.funcam.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Holds the morph templates, their shuffled order and the user's template selection.
 */

class TemplateViewModel : ViewModel() {
    val TAG = "[ ViewModelHCam ]"

    val mAnimationDuration = 500L
    val mTemplateAction = MorphSequence()
    /**
     * A permutation of 0 until the sequence size. shuffleTemplateList rebuilds it and
     * rotateTemplateList turns it one step.
     */
    val mTemplateListRandom = ArrayList<Int>()

    /**
     * Values -2 and -1 pick the raw and random thumbnails in getCurrentThumbRes. Any other value
     * makes it look up mTemplateCurrentSelectIndex instead.
     */
    var mTemplateUserSelectPos: Int = -1
    var mTemplateCurrentSelectIndex: Int = 0

    /**
     * Starts at -1, like mTemplateUserSelectPos. updateSelectedPos therefore returns false until
     * saveUserSelectedPos stores a different value.
     */
    private var mTemplateSavedUserSelectedPos = -1

    val mFilterList = ArrayList<Int>()

    /**
     * getIdentifier returns 0 when no drawable has that name. Both thumbnail getters turn that 0
     * into the random thumbnail.
     */
    private fun resolveThumbId(context: Context, templateName: String): Int {
        return context.resources.getIdentifier("thumb_$templateName", "drawable", context.packageName)
    }

    /**
     * Rebuilds the order from scratch, so entries added since the last call are included and none
     * are duplicated.
     */
    private fun shuffleTemplateList() {
        mTemplateListRandom.clear()
        for (i in 0 until mTemplateAction.size()) {
            mTemplateListRandom.add(i)
        }
        mTemplateListRandom.shuffle()

        // Rotate the shuffled list so that it starts with the first image morph template.
        var firstImageIndex = 0
        // For example, if the shuffle gives [24, 21, 5, ...] and entry 5 is the first MORPH_IMAGE,
        // firstImageIndex is 2. Rotating by -2 puts 5 first and moves 24 and 21 to the end. If no
        // entry is an image morph, the index stays 0 and the order is left as shuffled.
        for (i in mTemplateListRandom.indices) {
            val idx = mTemplateListRandom[i]
            if (idx >= 0 && mTemplateAction.getEntry(idx).actionType == ActionType.MORPH_IMAGE) {
                firstImageIndex = i
                break
            }
        }
        if (firstImageIndex > 0) {
            Collections.rotate(mTemplateListRandom, -firstImageIndex)
        }
    }

    fun rotateTemplateList() {
        // Moves the head to the tail, so [a, b, c] becomes [b, c, a].
        Collections.rotate(mTemplateListRandom, -1)
    }

    fun saveUserSelectedPos() {
        mTemplateSavedUserSelectedPos = mTemplateUserSelectPos
    }

    /**
     * Returns false at the first missing file among filter_0.jpg to filter_(totalCount-1).jpg.
     * Otherwise it returns true.
     */
    fun hasFilterFiles(context: Context, totalCount: Int): Boolean {
        // The filter list is only rebuilt when its size changes; the files are checked each time.
        if (totalCount > 0) {
            // The rebuilt list is -1, 0, then 1..totalCount, so its size is totalCount + 2. For
            // example, totalCount 3 gives [-1, 0, 1, 2, 3]. The size check below therefore skips
            // the rebuild while the count is unchanged.
            if (mFilterList.size != (totalCount + 2)) {
                mFilterList.clear()
                mFilterList.add(-1)
                mFilterList.add(0)
                for (i in 1..totalCount) {
                    mFilterList.add(i)
                }
            }

            val prefix = getFilterPathPrefix(context)
            if (prefix != null) {
                for (i in 0 until totalCount) {
                    // The path is the prefix, the index and ".jpg". With a prefix ending in
                    // "filter_", index 0 gives "filter_0.jpg".
                    if (!FileUtils.Storage.fileExists(prefix + i + ".jpg")) {
                        return false
                    }
                }
                return true
            }
        }
        // Also reached when totalCount <= 0 or when there is no work directory.
        return true
    }

    fun initTemplates() {
        // The nineteen image templates come first, in this order, and all use the same flags
        // except girl2's third argument.
        mTemplateAction.addFromBaseName("girl3", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("dog2", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("man1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("tiger1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("paint2", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("girl2", true, 4, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("cat1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("lion1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("paint1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("beard1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("doll1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("monkey2", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("dog1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("mask1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("monkey1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("girl1", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("bread", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("orange", true, 0, ActionType.MORPH_IMAGE, 1, true, false)
        mTemplateAction.addFromBaseName("owl", true, 0, ActionType.MORPH_IMAGE, 1, true, false)

        mTemplateAction.addDataOnly("warp1")
        mTemplateAction.addDataOnly("warp2")
        mTemplateAction.addDataOnly("warp3")
        mTemplateAction.addDataOnly("warp4")
        mTemplateAction.addDataOnly("warp5")
        mTemplateAction.addDataOnly("warp6")
        mTemplateAction.addDataOnly("warp7")
        mTemplateAction.addDataOnly("warp8")
        mTemplateAction.addDataOnly("warp9")
        mTemplateAction.addDataOnly("warp10")
        mTemplateAction.addDataOnly("warp11")
        mTemplateAction.addDataOnly("warp12")
        mTemplateAction.addDataOnly("warp13")

        // Runs after every add so the shuffled order covers all entries.
        shuffleTemplateList()
    }

    fun getCurrentThumbRes(context: Context): Int {
        val resId = when {
            mTemplateUserSelectPos == -2 -> R.drawable.thumb_raw
            mTemplateUserSelectPos == -1 -> R.drawable.thumb_random
            else -> resolveThumbId(context, getTemplateName(mTemplateCurrentSelectIndex))
        }
        // Falls back when resolveThumbId finds no drawable and returns 0.
        return if (resId != 0) resId else R.drawable.thumb_random
    }

    fun getFilterPathPrefix(context: Context): String? {
        // Returns null when the storage helper has no work directory. The other two path getters
        // do the same.
        val dir = FileUtils.Storage.getWorkDir(context) ?: return null
        return dir.absolutePath + File.separator + "filter_"
    }

    fun getTmpCapturePath(context: Context): String? {
        val dir = FileUtils.Storage.getWorkDir(context) ?: return null
        return dir.absolutePath + File.separator + "tmp_capture.jpg"
    }

    fun getTmpVideoPath(context: Context): String? {
        val dir = FileUtils.Storage.getWorkDir(context) ?: return null
        return dir.absolutePath + File.separator + "tmp_video.mp4"
    }

    /**
     * For three templates this gives [-2, -1, 0, 1, 2]. The two leading entries are the raw and
     * random choices that getThumbResForIndex maps to fixed drawables.
     */
    fun getTemplateIndexList(): List<Int> {
        val list = ArrayList<Int>()
        list.add(-2)
        list.add(-1)
        for (i in 0 until mTemplateAction.size()) {
            list.add(i)
        }
        return list
    }

    fun getTemplateItem(index: Int): MorphItem {
        // Every negative index, including -2 and -1, maps to entry 0.
        return if (index < 0) mTemplateAction.getEntry(0) else mTemplateAction.getEntry(index)
    }

    fun getIndicesByType(actionType: ActionType): List<Int> {
        val list = ArrayList<Int>()
        for (i in 0 until mTemplateAction.size()) {
            if (mTemplateAction.getEntry(i).actionType == actionType) {
                list.add(i)
            }
        }
        return list
    }

    /**
     * Prefers imagePath and falls back to dataPath, keeping the text before the first dot, so
     * "girl3.jpg" gives "girl3". If both are null or empty, the result is "NoName".
     */
    fun getTemplateName(index: Int): String {
        val item = mTemplateAction.getEntry(index)
        item.imagePath?.let {
            if (it.isNotEmpty()) {
                val parts = it.split(".")
                return if (parts.isNotEmpty()) parts[0] else "NoName"
            }
        }
        item.dataPath?.let {
            if (it.isNotEmpty()) {
                val parts = it.split(".")
                return if (parts.isNotEmpty()) parts[0] else "NoName"
            }
        }
        return "NoName"
    }

    fun getThumbResForIndex(context: Context, index: Int): Int {
        val resId = when {
            index == -2 -> R.drawable.thumb_raw
            index == -1 -> R.drawable.thumb_random
            // Any index below -2 falls through to the random thumbnail.
            index >= 0 -> resolveThumbId(context, getTemplateName(index))
            else -> R.drawable.thumb_random
        }
        return if (resId > 0) resId else R.drawable.thumb_random
    }

    fun createTimestampName(): String {
        // Produces the date, an underscore, then 24-hour time to the second. The three-letter year
        // pattern still prints the full year, and the fixed locale keeps the digit format
        // independent of the device locale.
        return SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN).format(Date())
    }

    /**
     * Copies the saved position back and returns true only when it differs from the current one.
     * False means the selection was already the same.
     */
    fun updateSelectedPos(): Boolean {
        if (mTemplateUserSelectPos == mTemplateSavedUserSelectedPos) {
            return false
        }
        mTemplateUserSelectPos = mTemplateSavedUserSelectedPos
        return true
    }
}
