package app.camera

import android.content.Context
import java.io.File

class FileUtils {
    object Storage {
        /**
         * True for folders too, not only files.
         */
        fun fileExists(path: String) = File(path).exists()

        /**
         * The app's external files folder, or null when no external storage is mounted.
         */
        fun getWorkDir(context: Context): File? = context.getExternalFilesDir(null)
    }
}
