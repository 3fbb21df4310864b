/*
 * Drives MainActivity's bottom tabs through the AppTest helpers. passGuide clicks through the
 * guide and returns the MainActivity it starts. tapTab clicks one tab inside the CommonTabLayout
 * and waits until the fragment tagged "main_tab_<i>" is visible. The first test registers an
 * EventBus subscriber, taps each of the four tabs twice and checks which classes the second tap's
 * RefreshEvents name. It then checks that home keeps its instance and that only one tab is
 * visible. The second test opens the search overlays of tabs 0 and 1 and two screens reached from
 * the Mine tab.
 */
package com.dorvezo.android.main

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.AppTest
import com.dorvezo.android.R
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.home.HomePageFragment
import com.dorvezo.android.ui.mine.MineFragment
import com.dorvezo.android.ui.science.ScienceFragment
import com.dorvezo.android.ui.science.article.ArticleFragment
import com.dorvezo.android.ui.search.article.ArticleSearchFragment
import com.dorvezo.android.ui.search.hospital.HospitalSearchFragment
import com.dorvezo.android.ui.setting.AboutActivity
import com.dorvezo.android.ui.setting.security.SecurityActivity
import com.dorvezo.android.ui.shopping.ShoppingMallFragment
import com.flyco.tablayout.CommonTabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Answers the guide's questions along its shortest path; returns the MainActivity it opens. */
fun AppTest.passGuide(): MainActivity {
    // The six ids are clicked in list order. The cast on follow's result fails the test if the
    // last click starts anything but MainActivity.
    val guide = launch()
    for (id in listOf(R.id.line_one_02, R.id.first_question_next, R.id.line_two_02, R.id.other_people_next,
            R.id.guide_interest_1, R.id.interest_next)) guide.findViewById<View>(id).performClick()
    return follow(guide) as MainActivity
}

/** Taps bottom tab [i] and returns the fragment it shows. */
fun AppTest.tapTab(main: MainActivity, i: Int): Fragment {
    // The layout's first child holds one view per tab, so child i is tab i; the wait covers a
    // fragment that only becomes visible after the click.
    val tabs = main.findViewById<CommonTabLayout>(R.id.main_tab_layout)
    (tabs.getChildAt(0) as ViewGroup).getChildAt(i).performClick()
    waitUntil("tab $i") { main.supportFragmentManager.findFragmentByTag("main_tab_$i")?.isVisible == true }
    return main.supportFragmentManager.findFragmentByTag("main_tab_$i")!!
}

class MainTabsTest : AppTest() {

    @Test
    fun afterTheGuideTheFourTabsOpenAndReselectingRefreshes() {
        // A list, not a set, so the order of first appearance can be compared after distinct().
        val posted = ArrayList<Class<*>?>()
        val subscriber = object {
            @Subscribe
            fun on(event: RefreshEvent) { posted.add(event.activityClass) }
        }
        // Registered before the guide runs and unregistered in finally, so a failing assertion
        // does not leave it receiving events in later tests.
        EventBus.getDefault().register(subscriber)
        try {
            val main = passGuide()
            waitUntil("home") { main.supportFragmentManager.findFragmentByTag("main_tab_0")?.isVisible == true }
            // Kept so the end of the test can check that returning to tab 0 shows this same
            // instance.
            val home = main.supportFragmentManager.findFragmentByTag("main_tab_0")!!
            // What each tab's own handler does with its RefreshEvent (fragments of earlier tests still listen too).
            val expected = listOf(
                listOf(HomePageFragment::class.java, ArticleFragment::class.java),
                listOf(ScienceFragment::class.java, ArticleFragment::class.java),
                listOf(ShoppingMallFragment::class.java),
                listOf(MineFragment::class.java))
            // Shopping's list loads from the stand-in: first pages asked for, load-more pages aside.
            val start = server.requests().size
            // Only first-page shopping index requests sent after start are counted; requests
            // carrying page or last_id are load-more calls and are left out.
            fun shoppingLoads() = server.requests().drop(start).count { it["c"] == "shopping" && it["a"] == "index" && it["page"] == null && it["last_id"] == null }
            // The first tap on tab i selects it and the second, on the selected tab, is the
            // reselect. posted is cleared between them, so only the reselect's events are
            // compared.
            for (i in 0..3) {
                val shown = tapTab(main, i)
                assertEquals(expected[i][0], shown.javaClass)
                assertTrue(EventBus.getDefault().isRegistered(shown))
                posted.clear()
                // The first page is shown before the reselect, so its answer cannot close the refresh that follows.
                if (i == 2) waitUntil("shopping list") { shoppingLoads() >= 1 && shown.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
                tapTab(main, i)
                // Compared as an ordered list after distinct(). For tab 0 the expected order is
                // HomePageFragment first, then ArticleFragment.
                assertEquals(expected[i], posted.distinct())
                // Shopping's handler reloads its list.
                if (i == 2) waitUntil("shopping refresh") { shoppingLoads() >= 2 }
            }
            assertSame(home, tapTab(main, 0))
            // Exactly one of the four tab fragments may be visible, so switching tabs hides the
            // others.
            assertEquals(1, (0..3).count { main.supportFragmentManager.findFragmentByTag("main_tab_$it")!!.isVisible })
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    @Test
    fun tabsOpenTheirSearchOverlaysAndMineItsScreens() {
        // MainActivity is started directly here rather than through passGuide.
        val main = start(MainActivity::class.java)
        tapTab(main, 0).requireView().findViewById<View>(R.id.tvSearch).performClick()
        // Each search overlay is placed in android.R.id.content, so the fragment found there names
        // the one that opened. The back press removes it before the next tab is tapped.
        waitUntil("hospital search") { main.supportFragmentManager.findFragmentById(android.R.id.content) is HospitalSearchFragment }
        main.onBackPressed()
        tapTab(main, 1).requireView().findViewById<View>(R.id.tvArticleSearch).performClick()
        waitUntil("article search") { main.supportFragmentManager.findFragmentById(android.R.id.content) is ArticleSearchFragment }
        main.onBackPressed()
        val mine = tapTab(main, 3).requireView()
        mine.findViewById<View>(R.id.tvAboutDorvezo).performClick()
        // follow returns the activity the click started; it is checked by type only.
        assertTrue(follow(main) is AboutActivity)
        mine.findViewById<View>(R.id.tv_security).performClick()
        assertTrue(follow(main) is SecurityActivity)
    }
}
