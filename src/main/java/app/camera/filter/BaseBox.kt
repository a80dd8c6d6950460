/*
 * Drives the camera screen's base toolbar. The filter and template buttons hide this toolbar and
 * hand over to HCamActivity. The mode button flips a photo/video flag that the activity reads
 * through isPhotoMode.
 */
package app.camera.filter

import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.ster.face.funcam.HCamActivity
import com.ster.face.funcam.R

/**
 * The base toolbox: opens the filter panel and the template box, shows the current template's
 * thumb and switches between photo and video mode.
 */
class BaseBox(val mContext: Context, val mActivity: HCamActivity, val model: TemplateViewModel) {
    /**
     * Only the mode button flips this, and it sets the button's icon to match in the same step.
     */
    var mPhotoMode = true

    /**
     * The thumb is set during construction, so the activity's content view must already be set or
     * the lookup finds no button.
     */
    init {
        setTemplateThumb(model.getCurrentThumbRes(mContext))
    }

    fun handleClick(resId: Int) {
        // Clicks are dropped while the activity holds the UI lock, so no toolbar changes
        // mid-operation.
        if (mActivity.isUiLocked()) return
        when (resId) {
            R.id.hcam_btn_base_filter -> {
                setToolboxVisible(false)
                mActivity.setOperationMode(HCamActivity.OperationMode.FILTER)
            }
            R.id.hcam_btn_base_template -> {
                setToolboxVisible(false)
                mActivity.showToolbox(HCamActivity.ToolboxMode.TEMPLATE)
            }
            R.id.hcam_btn_base_mode -> {
                mPhotoMode = !mPhotoMode
                mActivity.findViewById<ImageButton>(R.id.hcam_btn_base_mode).setImageResource(
                    if (mPhotoMode) R.drawable.icon48_camera_white else R.drawable.icon48_video_white)
            }
        }
    }

    fun setToolboxVisible(show: Boolean) {
        mActivity.findViewById<View>(R.id.hcam_toolbox_base).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setTemplateThumb(resId: Int) {
        mActivity.findViewById<ImageButton>(R.id.hcam_btn_base_template).setImageResource(resId)
    }
}
