/*
 * Hosts the camera screen. It builds the three toolboxes over one shared TemplateViewModel, routes
 * their button clicks to them and talks to the renderer through a single CommandReceiver. Once the
 * permission is held, whether granted now or before, it installs missing models and sends the
 * chosen preview config. applyTemplate resolves the random and raw-camera choices, records them in
 * the model, asks the renderer to load the template and refreshes the thumb. The toolboxes call
 * back here to switch modes and to check the UI lock.
 */
package com.ster.face.funcam

import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.camera.CameraSizeSelector
import app.camera.ModelInstaller
import app.camera.filter.BaseBox
import app.camera.filter.FilterPanel
import app.camera.filter.TemplateBox
import app.camera.filter.TemplateViewModel
import app.camera.render.CommandReceiver
import app.camera.ui.StoragePermissionActivity

/**
 * The camera screen: the base toolbox, the filter panel and the template box over the renderer's
 * camera frame.
 */
class HCamActivity : StoragePermissionActivity() {
    /**
     * FILTER opens the filter panel; BASE shows the base toolbox again.
     */
    enum class OperationMode { BASE, FILTER }
    enum class ToolboxMode { BASE, TEMPLATE }

    companion object {
        // renderer commands besides 1 (apply filter) and 2 (filter panel shown)
        const val COMMAND_LOAD_TEMPLATE = 3
        /**
         * Sent with the chosen camera config as the command payload.
         */
        const val COMMAND_PREVIEW_SIZE = 4
    }

    /**
     * Shared with every toolbox, each of which takes it in its constructor.
     */
    val model: TemplateViewModel by viewModels()
    private val mCommandReceiver = CommandReceiver()
    /**
     * BaseBox ignores clicks while this is true; isBusy and isUiLocked both report it.
     */
    private var mUiLocked = false

    /**
     * Built in onCreate after setContentView; any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBaseBox: BaseBox
    lateinit var mFilterPanel: FilterPanel
    lateinit var mTemplateBox: TemplateBox
    lateinit var previewRequestBuilder: CaptureRequest.Builder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hcam)
        // the view model outlives a recreated activity, and its templates with it
        if (model.mTemplateAction.size() == 0) {
            model.initTemplates()
        }
        // The model gets the receiver's filter count along with this activity.
        model.hasFilterFiles(this, mCommandReceiver.filterCount)

        // The toolboxes look up views in this activity, so they are built after setContentView.
        // BaseBox reads the model's current thumb right away.
        mBaseBox = BaseBox(this, this, model)
        mFilterPanel = FilterPanel(this, this, model, R.id.hcam_filter_recycler)
        mTemplateBox = TemplateBox(this, this, model)
        mTemplateBox.setupTabs()

        // Each handler gets the clicked button's id and switches on it.
        onClicks(intArrayOf(R.id.hcam_btn_filter_ok, R.id.hcam_btn_filter_cancel)) { mFilterPanel.onFilterButtonClick(it) }
        onClicks(intArrayOf(R.id.hcam_btn_template_ok, R.id.hcam_btn_template_cancel)) { mTemplateBox.handleClick(it) }
        onClicks(intArrayOf(R.id.hcam_btn_base_filter, R.id.hcam_btn_base_template, R.id.hcam_btn_base_mode)) { mBaseBox.handleClick(it) }

        // no result callback comes when the permission is already held
        if (checkPermission(0)) {
            onPermissionGranted(0)
        }
    }

    /**
     * Each loop pass captures its own id, so every button reports itself. Each id must exist in
     * activity_hcam, or the null view throws.
     */
    private fun onClicks(ids: IntArray, handler: (Int) -> Unit) {
        for (id in ids) {
            findViewById<View>(id).setOnClickListener { handler(id) }
        }
    }

    override fun onPermissionGranted(requestCode: Int) {
        // Models are installed only when missing, so a repeated grant leaves them alone.
        if (!ModelInstaller.modelsExist(this)) {
            ModelInstaller.installModels(this)
        }
        // the config at factor 1 matches the display's own size
        val configs = CameraSizeSelector.listCameraConfigs(windowManager, getSystemService(CameraManager::class.java), false, true)
        // listCameraConfigs must return at least two configs, or indexing 1 throws.
        val config = configs[1]
        // The preview-size command carries the config as payload, with 0 and an empty string in
        // the other slots.
        mCommandReceiver.sendCommand(COMMAND_PREVIEW_SIZE, 0, "", config)
    }

    /**
     * On denial no models are installed and no preview size is sent.
     */
    override fun onPermissionDenied(requestCode: Int) {
    }

    fun getCommandReceiver() = mCommandReceiver

    fun isUiLocked() = mUiLocked

    fun setUiLocked(locked: Boolean) {
        mUiLocked = locked
    }

    fun isBusy() = mUiLocked

    /**
     * Reads BaseBox's flag, so onCreate must have run.
     */
    fun isPhotoMode() = mBaseBox.mPhotoMode

    fun setCaptureButtonDisabled(disabled: Boolean) {
        findViewById<View>(R.id.hcam_btn_template_takeimage).isEnabled = !disabled
    }

    /**
     * Only shows the new mode's view; hiding the current one is left to the caller, as
     * BaseBox.handleClick hides its toolbar first.
     */
    fun setOperationMode(mode: OperationMode) {
        when (mode) {
            OperationMode.BASE -> showToolbox(ToolboxMode.BASE)
            OperationMode.FILTER -> mFilterPanel.setFilterPanelVisible(true)
        }
    }

    fun showToolbox(mode: ToolboxMode) {
        when (mode) {
            ToolboxMode.BASE -> mBaseBox.setToolboxVisible(true)
            ToolboxMode.TEMPLATE -> mTemplateBox.setToolboxVisible(true)
        }
    }

    /**
     * -2 is the raw camera, -1 a random template (the head of the shuffled list, which then
     * rotates), any other value that template.
     */
    fun applyTemplate(index: Int) {
        var templateIndex = index
        // Example: with a random list of [5, 2, 7], templateIndex becomes 5, and the list is
        // rotated afterwards so the next random pick comes from its new head.
        if (index == -1) {
            templateIndex = model.mTemplateListRandom[0]
            model.rotateTemplateList()
        }
        // The user's choice keeps -1 for random, while the current index holds the resolved
        // template.
        model.mTemplateUserSelectPos = index
        model.mTemplateCurrentSelectIndex = templateIndex
        // the raw camera loads no template
        val item = if (templateIndex >= 0) model.getTemplateItem(templateIndex) else null
        // For the raw camera the command carries -2 and a null item.
        mCommandReceiver.sendCommand(COMMAND_LOAD_TEMPLATE, templateIndex, "", item)
        // Runs after the model update, so the thumb reflects the new selection.
        mBaseBox.setTemplateThumb(model.getCurrentThumbRes(this))
    }
}
