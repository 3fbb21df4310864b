/*
 * Hosts the bottom tab bar and swaps the tab fragments inside R.id.main_container. setupViews runs
 * from setContentView during onCreate, through BaseActivity, fills the bar with title-only tabs
 * and shows tab 0. Selections go through showTab, and a reselect posts a RefreshEvent carrying the
 * shown fragment's class on the default EventBus. Tags of the form main_tab_<position> are the
 * only record of which fragments exist, so tabTag, tabCount and createTabFragment must agree.
 */
package com.dorvezo.android.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorvezo.android.R
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.logic.model.TabEntity
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.home.HomePageFragment
import com.dorvezo.android.ui.mine.MineFragment
import com.dorvezo.android.ui.science.ScienceFragment
import com.dorvezo.android.ui.shopping.ShoppingMallFragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import org.greenrobot.eventbus.EventBus

/**
 * The four bottom tabs: home, science, shopping and mine. A tab's fragment is created the first
 * time the tab is shown and then only hidden and shown, so each keeps its state. Selecting the
 * shown tab again asks its fragment to refresh.
 */
class MainActivity : BaseActivity() {

    /**
     * Must equal the number of TabEntity entries; showTab hides only the tags for positions 0 to
     * tabCount-1.
     */
    private val tabCount = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun setupViews() {
        super.setupViews()
        val tabLayout = findViewById<CommonTabLayout>(R.id.main_tab_layout)
        tabLayout.setTabData(arrayListOf<CustomTabEntity>(
            TabEntity(getString(R.string.main_tab_home)),
            TabEntity(getString(R.string.main_tab_science)),
            TabEntity(getString(R.string.main_tab_shopping)),
            TabEntity(getString(R.string.main_tab_mine))
        ))
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                showTab(position)
            }

            override fun onTabReselect(position: Int) {
                // With no fragment under that tag there is nothing to refresh, so nothing is
                // posted.
                val fragment = supportFragmentManager.findFragmentByTag(tabTag(position)) ?: return
                EventBus.getDefault().post(RefreshEvent(fragment.javaClass))
            }
        })
        showTab(0)
    }

    private fun tabTag(position: Int) = "main_tab_$position"

    /**
     * Position 3, and any position above it, falls to MineFragment.
     */
    private fun createTabFragment(position: Int): Fragment = when (position) {
        0 -> HomePageFragment.newInstance()
        1 -> ScienceFragment.newInstance()
        2 -> ShoppingMallFragment.newInstance()
        else -> MineFragment.newInstance()
    }

    private fun showTab(position: Int) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        for (i in 0 until tabCount) {
            val fragment = manager.findFragmentByTag(tabTag(i)) ?: continue
            if (i != position) transaction.hide(fragment)
        }
        val shown = manager.findFragmentByTag(tabTag(position))
        // On a first visit, for example selecting tab 2, no main_tab_2 exists yet, so a new
        // ShoppingMallFragment is added under that tag. Later visits only show it.
        if (shown == null) {
            transaction.add(R.id.main_container, createTabFragment(position), tabTag(position))
        } else {
            transaction.show(shown)
        }
        transaction.commit()
    }
}
