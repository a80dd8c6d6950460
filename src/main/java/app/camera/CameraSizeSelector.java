/*
 * Picks an output size for the front or back camera whose shorter side best matches a target
 * window, and returns one CameraConfig per scale factor. listCameraConfigs gets a 3:4 portrait
 * target from the display's shorter side for each factor through windowSizeFor. It passes that
 * target to buildCameraConfig, which finds the camera, reads its size list and ranks the sizes.
 * Each config is built by its own independent call, with no state shared between calls.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class CameraSizeSelector {

    /**
     * Result holder: width and height stay 0 and cameraId stays null when no matching camera or no
     * size list was found.
     */
    public static class CameraConfig{
        public int width = 0;
        public int height = 0;
        public boolean frontal = true;
        public String cameraId = null;
        public int sensorOrientation = 0;
        /**
         * Copies every field, so this instance ends up equal to source.
         */
        public void copyFrom(CameraConfig source){
            width = source.width;
            height = source.height;
            cameraId = source.cameraId;
            frontal = source.frontal;
            sensorOrientation = source.sensorOrientation;
        }
    }

    /**
     * Finds the camera and its size list first, then ranks the sizes in two passes: the first pass
     * filters by aspect ratio and the second does not. The result's orientation then depends on
     * the format.
     */
    private static CameraConfig buildCameraConfig(CameraManager manager, Size windowSize, boolean jpegFormat, boolean frontal){
        CameraConfig cc = new CameraConfig();
        cc.frontal = frontal;
        Size[] sizes = null;
        try {
            // take the first camera facing the requested direction
            for (String camId : manager.getCameraIdList()) {
                CameraCharacteristics cs = manager.getCameraCharacteristics(camId);
                Integer camDir = cs.get(CameraCharacteristics.LENS_FACING);
                if (camDir != (frontal? CameraCharacteristics.LENS_FACING_FRONT: CameraCharacteristics.LENS_FACING_BACK)) continue;
                StreamConfigurationMap map = cs.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    // The size list depends on the consumer: JPEG images or a SurfaceTexture.
                    sizes = jpegFormat? map.getOutputSizes(ImageFormat.JPEG):map.getOutputSizes(SurfaceTexture.class);
                }
                Integer sensorOrientation = cs.get(CameraCharacteristics.SENSOR_ORIENTATION);
                cc.sensorOrientation = sensorOrientation;
                cc.cameraId = camId;
                // The loop stops here even when the stream map was null; sizes then stays null and
                // the config is returned with no size set.
                break;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // Shorter side over longer side, so orientation does not matter: a 1080x1440 window gives
        // 0.75, as does every window from windowSizeFor, up to integer truncation.
        final double windowRatio = Math.min(windowSize.getWidth(), windowSize.getHeight())/(double) Math.max(windowSize.getWidth(), windowSize.getHeight());

        //choose camera size

        if (sizes == null) return cc;

        // Starts above any reachable difference, since both ratios lie in [0, 1].
        double bestRatioDelta = 3; // aspect ratio difference
        int bestResWidth = 0;
        int bestResHeight = 0;

        // Sizes are ranked by how close their shorter side is to the window's shorter side; the
        // longer side only counts through the ratio filter.
        int winDim = Math.min(windowSize.getWidth(), windowSize.getHeight());

        double minSizeDelta;

        minSizeDelta = Double.MAX_VALUE;

        for (Size s: sizes){
            double ratioDelta = Math.abs(Math.min(s.getWidth(), s.getHeight()) / (double) Math.max(s.getWidth(), s.getHeight()) - windowRatio);
            // Against a 0.75 window, 1440x1080 (ratio 0.75) passes, while 1920x1080 (ratio 0.5625,
            // delta 0.1875) is skipped.
            if (ratioDelta > 0.1) {
                continue;
            }
            double len = Math.abs(Math.min(s.getWidth(), s.getHeight()) - winDim);
            // The smallest shorter-side gap wins, and on a tie the smaller ratio gap wins; on a
            // full tie the earlier size is kept. For winDim 1080, 1440x1080 (gap 0) beats 960x720
            // (gap 360).
            if (len < minSizeDelta || (len == minSizeDelta && ratioDelta < bestRatioDelta)) {
                minSizeDelta = len;
                bestRatioDelta = ratioDelta;
                bestResWidth = s.getWidth();
                bestResHeight = s.getHeight();
            }
        }

        // These are still zero here when the first pass accepted no size.
        if (bestResWidth == 0 || bestResHeight == 0){
            // no size with a close aspect ratio: pick by dimension only
            minSizeDelta = Double.MAX_VALUE;
            for (Size s: sizes){
                // Same ranking without the 0.1 filter, so any listed size can be chosen.
                double ratioDelta = Math.abs(Math.min(s.getWidth(), s.getHeight()) / (double) Math.max(s.getWidth(), s.getHeight()) - windowRatio);
                double len = Math.abs(Math.min(s.getWidth(), s.getHeight()) - winDim);
                if (len < minSizeDelta || (len == minSizeDelta && ratioDelta < bestRatioDelta)) {
                    minSizeDelta = len;
                    bestRatioDelta = ratioDelta;
                    bestResWidth = s.getWidth();
                    bestResHeight = s.getHeight();
                }
            }

        }

        // For JPEG the dimensions are kept as the camera listed them.
        if (jpegFormat){
            cc.width = bestResWidth;
            cc.height = bestResHeight;
        } else {
            // match the orientation of the window
            if (windowSize.getWidth() > windowSize.getHeight()){
                cc.width = Math.max(bestResWidth, bestResHeight);
                cc.height = Math.min(bestResWidth, bestResHeight);
            } else {
                // This branch is taken for every window from windowSizeFor with a positive width,
                // since width/0.75 exceeds width; a chosen 1440x1080 becomes 1080x1440.
                cc.width = Math.min(bestResWidth, bestResHeight);
                cc.height = Math.max(bestResWidth, bestResHeight);
            }
        }

        return cc;
    }

    /**
     * Returns four configs, one per factor in ascending order, each with a fresh camera lookup. On
     * a display whose shorter side is 1080, the targets are 810x1080, 1080x1440, 1620x2160 and
     * 2160x2880.
     */
    public static List<CameraConfig> listCameraConfigs(WindowManager windowManager, CameraManager cameraManager, boolean jpegFormat, boolean frontal) {

        List<CameraConfig> configs = new ArrayList<>();

        float[] factors = {0.75f, 1, 1.5f, 2};

        for (int i=0; i< factors.length; i++){
            configs.add(buildCameraConfig(cameraManager, windowSizeFor(windowManager, factors[i], frontal), jpegFormat, frontal));
        }

        return configs;
    }

    /**
     * Scales the display's shorter side by factor and makes it a 3:4 portrait size: 1080 and 1.5
     * give 1620x2160, with both casts truncating.
     */
    private static Size windowSizeFor(WindowManager windowManager, float factor, boolean frontal) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        if (frontal){
            int width = (int)(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * factor);
            return new Size(width, (int)(width/0.75f));
        } else {
            int width = (int)(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * factor);
            return new Size(width, (int)(width/0.75f));
        }
    }

}
