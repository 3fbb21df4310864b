/*
 * Covers the hospital list page inside Home's pager, then hospital search and the hospital detail
 * screen. openHospitals waits for the HospitalPageFragment among Home's child fragments to show
 * rows. reload runs an action, waits for a new hospital_list request at the test server and
 * returns that request's parameters. Each refresh, filter or search is therefore checked first by
 * the query it sent, then by what the list shows. The tests cover row content and rank diamonds,
 * refresh and paging to the last page, the four-tab filter menu with its chips, the retry after a
 * failed first load, search keywords and history, and the detail page with its favourite toggle.
 */
package com.dorvezo.android.hospital

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.AppTest
import com.dorvezo.android.R
import com.dorvezo.android.home.clickRow
import com.dorvezo.android.home.openHome
import com.dorvezo.android.home.settle
import com.dorvezo.android.home.started
import com.dorvezo.android.home.v
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.home.HomePageFragment
import com.dorvezo.android.ui.home.HospitalPositionActivity
import com.dorvezo.android.science.row
import com.dorvezo.android.ui.hospital.HospitalPageAdapter
import com.dorvezo.android.ui.hospital.HospitalPageFragment
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.ui.hospital.search_result.HospitalSearchResultActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.search.hospital.HospitalSearchFragment
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The hospital list page inside the Home tab's pager, once its first page is shown. */
fun AppTest.openHospitals(): Pair<HomePageFragment, HospitalPageFragment> {
    val (_, home) = openHome()
    var page: HospitalPageFragment? = null
    waitUntil("hospital list") {
        settle()
        // The fragment is looked up again on every pass, because the pager may create it only
        // after a few looper turns.
        page = home.childFragmentManager.fragments.filterIsInstance<HospitalPageFragment>().firstOrNull()
        // Ready only when the fragment has a view and its adapter holds at least one row.
        page?.view != null && page!!.list().adapter!!.itemCount > 0
    }
    return home to page!!
}

fun HospitalPageFragment.list(): RecyclerView = requireView().findViewById(R.id.recyclerView)

/**
 * Each recorded request is a map of its parameters; "a" names the action, and only hospital_list
 * requests are kept.
 */
fun hospitalRequests() = AppTest.server.requests().filter { it["a"] == "hospital_list" }

/** Does [act] and waits until it led to a new hospital_list request and the list settled. */
fun AppTest.reload(act: () -> Unit): Map<String, String> {
    // Counting first means only a request made after act can end the wait.
    val before = hospitalRequests().size
    act()
    waitUntil("hospital_list request") { settle(); hospitalRequests().size > before }
    // The extra 500 ms lets the response reach the list before the caller checks it.
    settle(500)
    return hospitalRequests().last()
}

class HospitalTest : AppTest() {

    @Test
    fun hospitalListShowsRowsRefreshesPagesAndSearches() {
        val (_, page) = openHospitals()
        val list = page.list()
        // The first page holds ten rows.
        assertEquals(10, list.adapter!!.itemCount)
        waitUntil("rows laid out") { settle(); list.childCount > 0 }
        val row = texts(list.getChildAt(0))
        assertTrue(row.toString(), row.containsAll(listOf("天河悦齿口腔医院", "种植专科", "广州市天河区体育东路88号")))
        assertTrue(row.toString(), row.any { it.contains("326") })
        val diamonds = listOf(R.id.xing_one, R.id.xing_two, R.id.xing_three, R.id.xing_four, R.id.xing_five)
        // The rank is shown as five diamond views, and the first hospital shows four of them.
        assertEquals(4, diamonds.count { list.getChildAt(0).findViewById<View>(it).visibility == View.VISIBLE })
        (list.adapter as HospitalPageAdapter).dataList[0].rank.all = ""
        list.adapter!!.notifyItemChanged(0)
        assertTrue(diamonds.all { row(list, 0).findViewById<View>(it).visibility == View.INVISIBLE })
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        reload { refresh.autoRefresh() }
        // Pull-to-refresh replaces the rows instead of appending, so the count stays ten.
        assertEquals(10, list.adapter!!.itemCount)
        reload { refresh.autoLoadMore() }
        // Load-more appends the next page of four rows, giving fourteen.
        waitUntil("second page") { settle(); list.adapter!!.itemCount == 14 }
        val search = page.requireView().findViewById<EditText>(R.id.listSearch)
        search.setText("天河")
        val sent = reload { search.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // The IME search action sends the typed text as search, and the list narrows to two
        // matches.
        assertEquals("天河", sent["search"])
        waitUntil("search result") { settle(); list.adapter!!.itemCount == 2 }
    }

    @Test
    fun pagingStopsWhenNextUrlIsEmpty() {
        val (_, page) = openHospitals()
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        reload { refresh.autoLoadMore() }
        waitUntil("last page") { settle(); page.list().adapter!!.itemCount == 14 }
        val count = hospitalRequests().size
        // At fourteen rows the last page is loaded, so another load-more sends no request and the
        // list keeps its rows.
        refresh.autoLoadMore()
        settle(1000)
        assertEquals(count, hospitalRequests().size)
        assertEquals(14, page.list().adapter!!.itemCount)
    }

    @Test
    fun filterMenuBuildsFourTabsAndEachChoiceReloadsWithItsChip() {
        val (home, page) = openHospitals()
        val menu = page.requireView().findViewById<ViewGroup>(R.id.dropDownMenu)
        val tabs = menu.getChildAt(0) as ViewGroup
        // The four tab titles, in order.
        assertEquals(listOf("受欢迎度", "位置距离", "项 目", "地 区"), texts(tabs))
        val appBar = home.v<AppBarLayout>(R.id.app_bar)
        tabs.getChildAt(0).performClick()
        settle(1000)
        val behavior = (appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior
        // Opening a menu tab collapses Home's app bar fully: its offset equals minus the total
        // scroll range.
        assertTrue("collapsed ${behavior.topAndBottomOffset} of ${appBar.totalScrollRange}", appBar.totalScrollRange > 0 && behavior.topAndBottomOffset == -appBar.totalScrollRange)
        // Each choice sends its own parameter: 评分最高 gives order=rank, 3km gives distance=3, 单颗种植
        // gives item=7011 and 天河区 gives linkageid=1011. Only the last click of a nested choice is
        // wrapped in reload.
        assertEquals("rank", reload { clickRow(menu, "评分最高", inList = false) }["order"])
        tabs.getChildAt(1).performClick()
        clickRow(menu, "附近", inList = false)
        assertEquals("3", reload { clickRow(menu, "3km", inList = false) }["distance"])
        tabs.getChildAt(2).performClick()
        clickRow(menu, "种植牙", inList = false)
        assertEquals("7011", reload { clickRow(menu, "单颗种植", inList = false) }["item"])
        tabs.getChildAt(3).performClick()
        clickRow(menu, "广东省", inList = false)
        clickRow(menu, "广州市", inList = false)
        assertEquals("1011", reload { clickRow(menu, "天河区", inList = false) }["linkageid"])
        // The chips with ids option_range, option_item and option_price show the distance, item
        // and area choices, in that order.
        val chips = listOf(R.id.option_range, R.id.option_item, R.id.option_price).map { page.requireView().findViewById<TextView>(it) }
        assertEquals(listOf("3km", "单颗种植", "天河区"), chips.map { it.text.toString() })
        // Tapping a chip drops its filter: item goes back to "0" and the chip hides.
        assertEquals("0", reload { chips[1].performClick() }["item"])
        assertEquals(View.GONE, chips[1].visibility)
        // Clearing resets distance and linkageid to "0" and order to empty, and hides every chip.
        val cleared = reload { page.requireView().findViewById<View>(R.id.option_clear).performClick() }
        assertEquals(listOf("0", "0", ""), listOf(cleared["distance"], cleared["linkageid"], cleared["order"]))
        assertTrue(chips.all { it.visibility == View.GONE })
    }

    @Test
    fun filterQueryStringCarriesEveryKeyWithTheCurrentValues() {
        val (_, page) = openHospitals()
        val menu = page.requireView().findViewById<ViewGroup>(R.id.dropDownMenu)
        val tabs = menu.getChildAt(0) as ViewGroup
        val search = page.requireView().findViewById<EditText>(R.id.listSearch)
        search.setText("口腔")
        reload { search.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        tabs.getChildAt(3).performClick()
        clickRow(menu, "广东省", inList = false)
        clickRow(menu, "深圳市", inList = false)
        // 不限 under a city sends that city's id, 1020 for 深圳市. All seven keys travel with empty or
        // "0" defaults, and the typed search is kept.
        val sent = reload { clickRow(menu, "不限", inList = false) }
        assertEquals(mapOf("level" to "", "service" to "", "distance" to "0", "item" to "0", "order" to "", "search" to "口腔", "linkageid" to "1020"),
            sent.filterKeys { it in setOf("level", "service", "distance", "item", "order", "search", "linkageid") })
        val cleared = reload { page.requireView().findViewById<View>(R.id.option_clear).performClick() }
        // Clearing keeps the search text but resets the area.
        assertEquals("口腔", cleared["search"])
        assertEquals("0", cleared["linkageid"])
    }

    @Test
    fun hospitalSearchShowsHotKeywordsHistoryAndResults() {
        val (main, home) = openHome()
        home.v<View>(R.id.tvSearch).performClick()
        settle()
        // The search overlay is a HospitalSearchFragment on MainActivity's fragment manager;
        // single() fails if there is none or more than one.
        val overlay = main.supportFragmentManager.fragments.filterIsInstance<HospitalSearchFragment>().single()
        val root = overlay.requireView()
        waitUntil("hot keywords") { settle(); texts(root.findViewById(R.id.recyclerView)).containsAll(listOf("种植", "正畸", "天河")) }
        val query = root.findViewById<EditText>(R.id.etQuery)
        // An empty query only shows the input-keywords toast.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(main.getString(R.string.input_keywords_tips), lastToast())
        // Each search starts the result screen with the query as the input extra and adds it to
        // the history.
        for (q in listOf("西湖", "没有这家")) {
            query.setText(q)
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(HospitalSearchResultActivity::class.java.name, intent.component!!.className)
            assertEquals(q, intent.getStringExtra("input"))
        }
        // The history lists newest first.
        assertEquals(listOf("没有这家", "西湖"), texts(root.findViewById(R.id.search_history_container)))
        clickRow(root.findViewById(R.id.search_history_container), "西湖", inList = false)
        val found = follow(main)
        // Tapping a history entry starts a search for that entry, and its result list must show
        // rows.
        waitUntil("results") { settle(); found.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0 > 0 }
        assertTrue(texts(found.findViewById(R.id.recyclerView)).contains("西湖晴川口腔医院"))
        // Tapping a hot keyword also starts a search, with that keyword as input.
        clickRow(root.findViewById(R.id.recyclerView), "种植")
        assertEquals("种植", shadowOf(main).nextStartedActivity.getStringExtra("input"))
        val none = start(HospitalSearchResultActivity::class.java, android.content.Intent(main, HospitalSearchResultActivity::class.java).putExtra("input", "没有这家"))
        // A query with no match shows the not-found message naming the query, plus a hint to try
        // other words.
        waitUntil("no match") { settle(); texts(none.window.decorView).contains("没有找到与\"没有这家\"相关的内容") }
        assertTrue(texts(none.window.decorView).contains("请尝试其他关键字"))
        root.findViewById<View>(R.id.img_clear_history).performClick()
        // Clearing the history hides the whole history layout.
        assertEquals(View.GONE, root.findViewById<View>(R.id.search_history_layout).visibility)
        offline {
            val failed = start(HospitalSearchResultActivity::class.java, android.content.Intent(main, HospitalSearchResultActivity::class.java).putExtra("input", "西湖"))
            // Offline, a failed search shows a toast and the loading view is no longer shown.
            waitUntil("failure shown") { settle(); lastToast() != null && failed.findViewById<View>(R.id.loading)?.isShown != true }
        }
    }

    @Test
    fun filterMenuComesWithTheRetryAfterAFailedFirstLoad() {
        // Offline, the first load of the list shows its error view; the fragment is found the same
        // way openHospitals finds it.
        val page = offline {
            val home = start(com.dorvezo.android.ui.MainActivity::class.java).supportFragmentManager.findFragmentByTag("main_tab_0") as HomePageFragment
            var page: HospitalPageFragment? = null
            waitUntil("error view") {
                settle()
                page = home.childFragmentManager.fragments.filterIsInstance<HospitalPageFragment>().firstOrNull()
                page?.view?.findViewById<View>(R.id.loadErrorkRootView)?.isShown == true
            }
            page!!
        }
        // Back online, tapping the error view retries, and the filter menu is built together with
        // the rows.
        page.requireView().findViewById<View>(R.id.loadErrorkRootView).performClick()
        waitUntil("menu built") { settle(); texts(page.requireView().findViewById(R.id.dropDownMenu)).contains("受欢迎度") && page.list().adapter!!.itemCount > 0 }
    }

    @Test
    fun hospitalDetailShowsTheHospitalAndFavouritesAfterLogin() {
        val (main, page) = openHospitals().let { it.first.requireActivity() to it.second }
        waitUntil("rows laid out") { settle(); page.list().childCount > 0 }
        page.list().getChildAt(0).findViewById<View>(R.id.hospital_item).performClick()
        val detail = follow(main)
        assertTrue(detail is HospitalDetailActivity)
        val web = detail.findViewById<WebView>(R.id.hospital_detail_webview)
        // The page-finished callback is fired by hand here as well, since Robolectric loads no
        // page.
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/html/hospital_detail.html")
        waitUntil("detail") { settle(); detail.findViewById<TextView>(R.id.hospital_companyname).text.toString() == "天河悦齿口腔医院" }
        val shown = texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("1800㎡", "24台", "广州市天河区体育东路88号", "种植专科", "种植经验多")))
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:setContent("))
        val devices = detail.findViewById<ViewGroup>(R.id.device)
        val arrow = detail.findViewById<View>(R.id.down_arrow)
        fun shownDevices() = (0 until devices.childCount).count { devices.getChildAt(it).visibility == View.VISIBLE }
        // Eight device entries are built and six are shown until the arrow is tapped.
        assertEquals(listOf(8, 6), listOf(devices.childCount, shownDevices()))
        val built = listOf(R.id.hospital_service_box, R.id.device, R.id.start_num).map { detail.findViewById<ViewGroup>(it).childCount }
        var answers = 0
        // Observing a LiveData that already holds a value delivers that value at once, which
        // counts as one answer; the second page-finished brings the second.
        ViewModelProvider(detail as HospitalDetailActivity).get(HospitalDetailViewModel::class.java).requestParamLiveData.observe(detail) { answers++ }
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/html/hospital_detail.html")
        waitUntil("reloaded") { settle(); answers == 2 }
        // The same child counts after the reload mean the service, device and star views are
        // rebuilt rather than added to.
        assertEquals(built, listOf(R.id.hospital_service_box, R.id.device, R.id.start_num).map { detail.findViewById<ViewGroup>(it).childCount })
        // The arrow toggles between showing all eight devices and showing six.
        arrow.performClick()
        assertEquals(8, shownDevices())
        arrow.performClick()
        assertEquals(6, shownDevices())
        // Logged out, the favourite button goes to login tagged add_favorite. After logging in
        // with that tag, the favourite is added on its own, with a toast.
        detail.findViewById<View>(R.id.hospital_collect).performClick()
        val toLogin = shadowOf(detail).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertEquals("add_favorite", toLogin.getStringExtra("tag"))
        login(tag = "add_favorite")
        waitUntil("favourite added") { settle(); lastToast() == "收藏成功" }
        val collect = detail.findViewById<ImageView>(R.id.hospital_collect)
        // createdFromResId tells which drawable resource the icon was built from.
        assertEquals(R.drawable.collected_icon, shadowOf(collect.drawable).createdFromResId)
        // A second tap removes the favourite and switches the icon back.
        collect.performClick()
        waitUntil("favourite removed") { settle(); shadowOf(collect.drawable).createdFromResId == R.drawable.collect_icon }
        assertFalse(lastToast() == "收藏成功")
        detail.findViewById<View>(R.id.toMap).performClick()
        val map = shadowOf(detail).nextStartedActivity
        // The map screen gets the hospital's name as an extra.
        assertEquals(HospitalPositionActivity::class.java.name, map.component!!.className)
        assertEquals("天河悦齿口腔医院", map.getStringExtra("name"))
        detail.findViewById<View>(R.id.btn_swt).performClick()
        assertEquals(WebViewActivity::class.java, started(detail))
    }
}
