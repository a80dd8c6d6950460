/*
 * Checks two camera helpers against Robolectric shadows: CameraSizeSelector.listCameraConfigs,
 * which picks a camera by facing and one output size per target from fake camera characteristics,
 * and ModelInstaller, which copies the model assets into its model directory. addCamera registers
 * each fake camera on the one CameraManager that configs later queries, so cameras must be added
 * before configs is called. configs flattens every returned config into a plain list, so a whole
 * result can be compared with one assertEquals.
 */
package app.camera

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.view.WindowManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraPartsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Builds a stream map with the preview sizes as plain output sizes and the JPEG sizes under
     * their own format, attaches it with the facing and sensor orientation, and registers the
     * characteristics under the given id.
     */
    private fun addCamera(id: String, facing: Int, orientation: Int, jpeg: List<Size>, vararg preview: Size) {
        val map = StreamConfigurationMapBuilder.newBuilder()
        preview.forEach { map.addOutputSize(it) }
        jpeg.forEach { map.addOutputSize(0x21, it) } // HAL_PIXEL_FORMAT_BLOB, JPEG inside the map
        val cs = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(cs).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(cs).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        shadowOf(cs).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        shadowOf(ctx.getSystemService(CameraManager::class.java)).addCamera(id, cs)
    }

    /**
     * The jpeg and front flags go straight to the selector; each config becomes [cameraId,
     * frontal, sensorOrientation, width, height].
     */
    private fun configs(jpeg: Boolean, front: Boolean) = CameraSizeSelector.listCameraConfigs(
        ctx.getSystemService(WindowManager::class.java), ctx.getSystemService(CameraManager::class.java), jpeg, front)
        .map { listOf(it.cameraId, it.frontal, it.sensorOrientation, it.width, it.height) }

    /** A 720x1280 display: the targets' short sides are 540, 720, 1080, 1440, all 3:4. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun picksTheFirstCameraFacingThatWayAndTheClosestSize() {
        // Camera 0 has only 16:9 sizes; for the 720 target its 1280x720 matches the short side
        // exactly, so the second back config is 720x1280 after turning to the portrait window.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90, listOf(), Size(1280, 720), Size(1920, 1080))
        // Preview trace for the front camera: target 540 takes 640x480 (60 away, against 180 for
        // 720), 720 and 1080 match 960x720 and 1440x1080 exactly, and 1440 takes 1440x1080. For
        // JPEG, target 720 takes 1280x960, since 960 is closer than 3000.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270, listOf(Size(4000, 3000), Size(1280, 960)),
            Size(640, 480), Size(960, 720), Size(1440, 1080), Size(2560, 1440))
        // Camera 2 also faces front but is registered after camera 1, so every front config
        // expected names camera 1 and its lone 720x540 size never appears.
        addCamera("2", CameraCharacteristics.LENS_FACING_FRONT, 90, listOf(), Size(720, 540))
        // 2560x1440 matches 1440 exactly but is 16:9, so 1440x1080 wins; sizes turn to the window
        assertEquals(listOf(480 to 640, 720 to 960, 1080 to 1440, 1080 to 1440).map { listOf("1", true, 270, it.first, it.second) },
            configs(false, true))
        // JPEG sizes stay as the camera lists them
        assertEquals(listOf("1", true, 270, 1280, 960), configs(true, true)[1])
        // no size near 3:4: the closest short side is taken
        assertEquals(listOf("0", false, 90, 720, 1280), configs(false, false)[1])
    }

    /**
     * The model directory is expected to be named app_mdata, and each installed file must match
     * its asset byte for byte.
     */
    @Test
    fun installsTheModelsFromTheAssets() {
        val names = listOf(ModelInstaller.faceDetectionModelName, ModelInstaller.faceLandmarkModelName)
        val dir = ModelInstaller.getModelDir(ctx)
        assertEquals("app_mdata", dir.name)
        assertFalse(ModelInstaller.modelsExist(ctx))
        // Only the landmark file exists here, holding text rather than the asset, and modelsExist
        // still reports false.
        File(dir, names[1]).writeText("old")
        assertFalse(ModelInstaller.modelsExist(ctx))
        ModelInstaller.installModels(ctx)
        assertTrue(ModelInstaller.modelsExist(ctx))
        for (name in names) {
            assertArrayEquals(ctx.assets.open(name).readBytes(), File(dir, name).readBytes())
        }
    }
}
