/*
 * Launches HCamActivity under Robolectric with storage permissions granted, drains the main
 * looper, draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.ster.face.funcam

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, the Android host on these machines, and saves what the camera
 * screen shows to target/hcam.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Granted before the activity is built, so any permission check during setup sees them as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(HCamActivity::class.java).setup().get()
        // Runs work posted to the main thread, so deferred layout and UI updates finish before the
        // view is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // The size follows the configured qualifiers: 360dp wide at xhdpi's factor of two gives
        // 720 pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The "screenshot" system property overrides the output path; PNG is lossless, so the
        // quality value of 100 has no effect.
        File(System.getProperty("screenshot", "target/hcam.png")).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
