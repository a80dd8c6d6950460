/*
 * Wraps the activity's previewRequestBuilder as a mutable property reference: get returns the
 * current builder, and set casts the value to CaptureRequest.Builder, so null or another type
 * throws.
 */
package app.camera.ui

import android.hardware.camera2.CaptureRequest

import com.ster.face.funcam.HCamActivity

import kotlin.jvm.internal.MutablePropertyReference0Impl

class PreviewRequestBuilderProperty(receiver: HCamActivity): MutablePropertyReference0Impl(receiver, HCamActivity::class.java, "previewRequestBuilder", "getPreviewRequestBuilder()Landroid/hardware/camera2/CaptureRequest\$Builder;", 0) {
    override fun get(): Any? {
        return (this.receiver as HCamActivity).previewRequestBuilder
    }
    override fun set(value: Any?) {
        (this.receiver as HCamActivity).previewRequestBuilder = value as CaptureRequest.Builder
    }
}
