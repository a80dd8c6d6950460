/*
 * Drives the template toolbox panel of HCamActivity: setupTabs links a ViewPager2 of template
 * pages to a TabLayout, setToolboxVisible fades the panel in or hides it, and handleClick closes
 * it from its OK or cancel button. Opening the panel stores the user's selection in the shared
 * TemplateViewModel, keeps the capture button disabled until the fade-in finishes, and has every
 * page that already exists re-highlight that selection. Cancel applies the model's stored position
 * again when updateSelectedPos returns true. Both buttons then return the activity to the BASE
 * toolbox.
 */
package app.camera.filter

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ster.face.funcam.HCamActivity
import com.ster.face.funcam.R

class TemplateBox(val mContext: Context, val mActivity: HCamActivity, val model: TemplateViewModel) {
    private lateinit var mTemplateViewPager2: ViewPager2
    val TAG = "TemplateBox"

    fun setupTabs() {
        // TabLayout
        val tabLayout: TabLayout = mActivity.findViewById(R.id.hcam_tbtemplate_tab)
        // ViewPager2
        mTemplateViewPager2 = mActivity.findViewById<ViewPager2>(R.id.hcam_tbtemplate_viewpager2)
        // init pager
        val adapter: TemplatePagerAdapter = TemplatePagerAdapter(mActivity)
        mTemplateViewPager2.adapter = adapter
        adapter.notifyDataSetChanged()

        // Link ViewPager2
        TabLayoutMediator(tabLayout, mTemplateViewPager2,
            TemplateTabListener()
        ).attach()
    }

    fun handleClick(resId: Int) {
        // While the activity reports busy, clicks are dropped, so the panel stays open and nothing
        // is applied.
        if (mActivity.isBusy()) return
        when (resId) {
            // OK keeps whatever template is currently applied and only closes the panel.
            R.id.hcam_btn_template_ok -> {
                setToolboxVisible(false)
                mActivity.showToolbox(HCamActivity.ToolboxMode.BASE)
            }
            R.id.hcam_btn_template_cancel -> {
                // Only a true result from the model pushes the stored user position back to the
                // activity; otherwise the current template stays.
                if (model.updateSelectedPos()) {
                    mActivity.applyTemplate(model.mTemplateUserSelectPos)
                }
                setToolboxVisible(false)
                mActivity.showToolbox(HCamActivity.ToolboxMode.BASE)
            }
        }
    }

    fun setToolboxVisible(show: Boolean) {
        // The busy guard covers hiding too, so a hide request while busy leaves the panel on
        // screen.
        if (mActivity.isBusy()) return
        val toolboxTemplate = mActivity.findViewById<View>(R.id.hcam_toolbox_template)
        if (show) {
            // Saved before the pages refresh below, since both refreshFragments and the cancel
            // path read the model's user-selected position afterwards.
            model.saveUserSelectedPos()
            // disable capture button
            mActivity.setCaptureButtonDisabled(true)
            // update take image button icon (image or video)
            val ivTakephoto: ImageButton = mActivity.findViewById(R.id.hcam_btn_template_takeimage)
            if (mActivity.isPhotoMode()) {
                ivTakephoto.setImageResource(R.drawable.icon48_camera_white)
            } else {
                ivTakephoto.setImageResource(R.drawable.icon48_video_white)
            }
            // setup animator
            toolboxTemplate.alpha = 0F
            toolboxTemplate.visibility = View.VISIBLE
            toolboxTemplate.animate().alpha(1F).setDuration(model.mAnimationDuration).setListener(object :
                Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}
                // Capture is re-enabled on end and also on cancel, so an interrupted fade does not
                // leave the button disabled.
                override fun onAnimationEnd(animation: Animator?) {
                    // enable capture button
                    mActivity.setCaptureButtonDisabled(false)}
                override fun onAnimationCancel(animation: Animator?) {
                    // enable capture button
                    mActivity.setCaptureButtonDisabled(false)}
                override fun onAnimationRepeat(animation: Animator?) {}
            })
            // Update template list state in UI (for user selected entry)
            refreshFragments()
        } else {
            // Hiding is immediate, with no animation, and does not touch the capture button.
            toolboxTemplate.visibility = View.GONE
        }
    }
    fun refreshFragments() {
        // Pages run from 0 up to END's ordinal minus one, so END must stay the last
        // TemplateCategory entry and must not get a page of its own.
        // refresh each template fragment that the pager currently holds (looked up by its pager tag)
        for (f in 0 until TemplateCategory.END.ordinal) {
            // Page 1, for example, is looked up under the tag "f1". Pages the pager has not
            // created yet have no fragment here and are skipped; they highlight the selection
            // themselves when their recycler is built.
            val curFragment: Fragment? = mActivity.supportFragmentManager.findFragmentByTag("f$f")
            if (curFragment is TemplateFragment) {
                curFragment.refreshAdapterSelection()
            }
        }
    }

    /**
     * Gives tabs 0 to 2 their titles; a tab at any other position is left without text.
     */
    class TemplateTabListener : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            when (position) {
                0 -> {
                    tab.setText("ALL")
                }
                1 -> {
                    tab.setText("Image")
                }
                2 -> {
                    tab.setText("Warp")
                }
            }
        }
    }
}
