/*
 * Copies the two bundled face models from the app's assets into a private directory, and reports
 * whether both files are present there. installModels deletes each target and then streams the
 * asset into it, so it can run again over an earlier install. modelsExist checks only for the
 * files in the same directory that getModelDir returns.
 */
package app.camera;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelInstaller {
    private static final String logTag = "[FirstUtil]";

    public static final String faceDetectionModelName = "face_detection_front_mediapipe.tflite";
    public static final String faceLandmarkModelName = "face_landmark_mediapipe.tflite";


    /**
     * Detection is copied before landmarks; an IOException in one copy is logged and does not stop
     * the other.
     */
    public static void installModels(Context context){
        installModel(context, faceDetectionModelName);
        installModel(context, faceLandmarkModelName);
    }

    private static void installModel(Context context, String modelName) {
        File modelFile = new File(getModelDir(context), modelName);
        copyAsset(context, modelName, modelFile);
    }

    /**
     * Returns false and changes nothing for a null or empty path, a missing file or a directory;
     * otherwise it reports whether the delete succeeded.
     */
    private static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) return false;
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) return false;
        return file.delete();
    }

    public static File getModelDir(Context context){
        // The directory is created if absent.
        return context.getDir("mdata", Context.MODE_PRIVATE);
    }

    /**
     * Any exception while resolving the directory leaves the result false.
     */
    public static boolean modelsExist(Context context) {
        boolean exists = false;
        try {
            File modelDir = getModelDir(context);
            File faceDetectionModel = new File(modelDir, faceDetectionModelName);
            File faceLandmarkModel = new File(modelDir, faceLandmarkModelName);
            // Only presence is checked; a failed copy leaves no file behind.
            exists = faceDetectionModel.exists() && faceLandmarkModel.exists();
        } catch (Exception e){
            e.printStackTrace();
        }
        return exists;
    }

    private static void copyAsset(Context context, String assetName, File targetFile) {
        // Removes any earlier copy before writing; FileOutputStream would also truncate an
        // existing file that could not be deleted.
        deleteFile(targetFile.getAbsolutePath());
        try (InputStream inputStream = context.getAssets().open(assetName);
             FileOutputStream outputStream = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[4096];
            int read;
            while(true) {
                // read returns -1 only at end of stream; only the bytes actually read are written,
                // since the last chunk is usually shorter than 4096.
                read = inputStream.read(buffer);
                if (read == -1) break;
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e){
            // Both streams are closed by now; a partly written model is removed.
            e.printStackTrace();
            deleteFile(targetFile.getAbsolutePath());
        }
    }
}
