/*
 * Feeds ViewPager2 one TemplateFragment per page, passing the page position as the category
 * ordinal.
 */
package app.camera.filter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * One TemplateFragment page per TemplateCategory before END.
 */
class TemplatePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * END's ordinal is 3, giving the pages ALL, IMAGE and WARP.
     */
    override fun getItemCount() = TemplateCategory.END.ordinal

    override fun createFragment(position: Int): Fragment = TemplateFragment(position)
}
