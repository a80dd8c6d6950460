/*
 * Checks that BaseBoxProperty and PreviewRequestBuilderProperty write and read HCamActivity's
 * mBaseBox and previewRequestBuilder fields, and that passing a value of the other type throws
 * ClassCastException.
 */
package app.camera.ui

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraMetadataNative
import app.camera.filter.BaseBox
import com.ster.face.funcam.HCamActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyTest {
    @Test
    fun propertiesSetAndGetTheActivityFields() {
        val a = Robolectric.buildActivity(HCamActivity::class.java).setup().get()
        val box = BaseBox(a, a, a.model)
        BaseBoxProperty(a).set(box)
        assertSame(box, a.mBaseBox)
        assertSame(box, BaseBoxProperty(a).get())
        // The builder is made directly from empty native metadata, since no camera device is open
        // under Robolectric.
        val builder = CaptureRequest.Builder(CameraMetadataNative(), false, -1, "0", null)
        PreviewRequestBuilderProperty(a).set(builder)
        assertSame(builder, a.previewRequestBuilder)
        assertSame(builder, PreviewRequestBuilderProperty(a).get())
        // Each property accepts only its own type; the failed set throws and leaves mBaseBox
        // unchanged.
        assertThrows(ClassCastException::class.java) { BaseBoxProperty(a).set(builder) }
        assertThrows(ClassCastException::class.java) { PreviewRequestBuilderProperty(a).set(box) }
        assertSame(box, a.mBaseBox)
    }
}
