/*
 * Exposes the activity's mBaseBox field as a mutable property reference: get reads it, and set
 * casts the value to BaseBox, so null or another type throws.
 */
package app.camera.ui

import app.camera.filter.BaseBox
import com.ster.face.funcam.HCamActivity

import kotlin.jvm.internal.MutablePropertyReference0Impl

class BaseBoxProperty(receiver: HCamActivity): MutablePropertyReference0Impl(receiver, HCamActivity::class.java, "mBaseBox", "getMBaseBox()Lcom/ster/face/funcam/toolboxui/BaseBox;", 0) {
    override fun get(): Any? {
        return (this.receiver as HCamActivity).mBaseBox
    }
    override fun set(value: Any?) {
        (this.receiver as HCamActivity).mBaseBox = value as BaseBox
    }
}
