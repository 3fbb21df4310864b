/*
 * Wires a tab bar to a ViewPager2 once the host activity is created, using the view kept by
 * BaseFragment.onCreateView. If that was never called, rootView is null and nothing is wired.
 * Subclasses supply the tab entities and the page fragments, and their counts must match, since
 * tab i selects page i.
 */
package com.dorvezo.android.ui.common.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dorvezo.android.R
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * Pages getCreateFragments() in a ViewPager2 (id `viewPager`) under a CommonTabLayout (id
 * `tabLayout`) titled by getCreateTitles(); tab i shows page i and the two follow each other.
 */
abstract class BaseViewPagerFragment : BaseFragment() {

    var viewPager: ViewPager2? = null

    abstract fun getCreateTitles(): ArrayList<CustomTabEntity>

    abstract fun getCreateFragments(): Array<Fragment>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val root = rootView ?: return
        val tabs = root.findViewById<CommonTabLayout>(R.id.tabLayout)
        val pager = root.findViewById<ViewPager2>(R.id.viewPager)
        viewPager = pager
        val fragments = getCreateFragments()
        // FragmentStateAdapter(this) keeps the pages as child fragments of this fragment and hands
        // out entries from the fragments array fetched just above.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        tabs.setTabData(getCreateTitles())
        tabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                pager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // Swipes move the tab highlight, so tab and page stay in step both ways.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabs.currentTab = position
            }
        })
    }
}
