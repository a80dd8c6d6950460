/*
 * Keeps an ordered list of morph steps, each naming an image, an optional mask and a data file
 * along with playback settings. Entries are added by name and read back by index or at random,
 * with no checks and no removal of duplicates.
 */
package app.morph;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MorphSequence{
    public enum ActionType{
        MORPH_IMAGE, WARP
    }

    /**
     * Non-static, so items can only be created through a MorphSequence instance, as addEntry does.
     */
    public class MorphItem{
        public String imagePath = null;
        public String maskPath = null;
        public String dataPath = null;
        public boolean loop = false;
        public MorphSequence.ActionType actionType;
        public int drillInfo;
        public boolean detectFace;
        public int filterNo;
    }

    public List<MorphItem> items;

    public MorphSequence(){
        items = new ArrayList<MorphItem>();
    }

    /**
     * Derives every file name from one base: base "a" with a mask gives a.jpg, a_mask.png and
     * a.dat; without a mask, maskPath is null.
     */
    public void addFromBaseName(String baseName, boolean hasMask, int filterNo, ActionType actionType, int drillInfo, boolean loop, boolean needsFace){
        String imageName = baseName + ".jpg";
        String dataName = baseName + ".dat";
        String maskName = hasMask? baseName + "_mask.png": null;
        addEntry(imageName, maskName, dataName, filterNo, actionType, drillInfo, loop, needsFace);
    }

    public void addEntry(String bmpName, String bmpMask, String datName, int filterNo, ActionType actionType, int drillInfo, boolean loop, boolean needsFace){
        MorphSequence.MorphItem item = new MorphItem();
        item.imagePath = bmpName;
        item.maskPath = bmpMask;
        item.dataPath = datName;
        item.actionType = actionType;
        item.loop = loop;
        item.detectFace = needsFace;
        item.drillInfo = drillInfo;
        item.filterNo = filterNo;
        items.add(item);
    }

    public void addDataOnly(String dataName){
        // Data-only entries get an empty image path, no mask, WARP, drillInfo 1, looping on and no
        // face detection.
        addEntry("", null, dataName + ".dat", 0, ActionType.WARP, 1, true, false);
    }

    public void clear(){
        items.clear();
    }

    public MorphItem getEntry(int no){
        // An index at or past the end gives null, while a negative index still throws from get.
        if (no >= items.size()) return null;
        return items.get(no);
    }

    public MorphItem getRandomEntry(){
        if (items.size() == 0) return null;
        // Uses a new Random on each call; with one item it always returns that item.
        int no = new Random().nextInt(items.size());
        return items.get(no);
    }

    public int size() {
        return items.size();
    }


}
