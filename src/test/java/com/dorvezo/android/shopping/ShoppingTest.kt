/*
 * Robolectric tests for the 商城 tab: the paged two-column goods grid, its search, the city picker,
 * the drop-down filter menu with its chips, a custom price range and the goods detail screen.
 * Checks pair what the views show with the parameters of the last shopping index request (c
 * "shopping", a "index") recorded after a snapshot of server.requests().size. choose() drives the
 * menu by tapping a tab, finding the single visible panel inside the menu's last child and
 * clicking a row of it. It then waits for the reload that the choice triggers and returns that
 * request's parameters.
 */
package com.dorvezo.android.shopping

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.AbsListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dorvezo.android.AppTest
import com.dorvezo.android.R
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.dorvezo.android.science.openTab
import com.dorvezo.android.science.row
import com.dorvezo.android.science.settle
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.ui.shopping.ShoppingAdapter
import com.dorvezo.android.ui.shopping.shopping_detail.ShoppingDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ShoppingTest : AppTest() {

    /**
     * Only shopping index requests after the first from, in the order they were recorded.
     */
    private fun goodsRequests(from: Int) = server.requests().drop(from).filter { it["c"] == "shopping" && it["a"] == "index" }

    private fun list(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * The adapter's own list, which is what the grid shows.
     */
    private fun goods(f: Fragment) = (list(f).adapter as ShoppingAdapter).dataList

    /** The Shopping tab with its first page and its filter bar loaded. */
    private fun shop(): Pair<android.app.Activity, Fragment> {
        val (main, f) = openTab("商城", 2)
        // Waits for goods and for the filter bar's "受欢迎度" label, so tests can touch both at once.
        settle("goods and filters") { goods(f).isNotEmpty() && texts(f.requireView()).contains("受欢迎度") }
        return main to f
    }

    /** Taps [tab] of the filter bar, then row [pos] of the open panel's [column] list. */
    private fun choose(f: Fragment, tab: String, column: (View) -> AbsListView, pos: Int): Map<String, String> {
        // Snapshot so the request returned below comes from this choice.
        val before = server.requests().size
        val menu = f.requireView().findViewById<ViewGroup>(R.id.dropDownMenu)
        tap(menu, tab)
        // The menu's last child holds one panel per tab. first() throws if no panel is visible.
        val panels = menu.getChildAt(menu.childCount - 1) as ViewGroup
        val panel = (0 until panels.childCount).map { panels.getChildAt(it) }.first { it.visibility == View.VISIBLE }
        // A new empty View serves as the clicked row, and pos is passed as both position and id.
        column(panel).let { it.performItemClick(View(it.context), pos, pos.toLong()) }
        // Returns the last index request after the snapshot, which is the reload the choice
        // caused.
        settle("reload after $tab") { goodsRequests(before).isNotEmpty() }
        return goodsRequests(before).last()
    }

    private fun chip(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id)

    /**
     * Checks the first page, a failed load-more, the last page, a refresh, a search and opening a
     * goods detail.
     */
    @Test
    fun goodsListShowsPagesSearchesAndOpensDetail() {
        val (main, f) = shop()
        val rv = list(f)
        val refresh = f.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The grid has 2 columns and a full page holds 10 goods.
        assertEquals(2, (rv.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        assertEquals(10, goods(f).size)
        val first = goods(f)[0]
        assertTrue(texts(row(rv, 0)).containsAll(listOf(first.title, first.price, first.city)))
        // A load-more that fails offline shows a toast, keeps the 10 goods and closes the footer.
        offline {
            refresh.autoLoadMore()
            settle("failed page") { lastToast() != null && refresh.state == RefreshState.None }
        }
        assertEquals(10, goods(f).size)
        // Online, the next page is the last one with this data: 10 + 2 = 12.
        refresh.autoLoadMore()
        settle("last page") { goods(f).size == 12 && refresh.state == RefreshState.None }
        val before = server.requests().size
        // A refresh sends a new index request and returns to one page of 10 goods.
        refresh.autoRefresh()
        settle("refresh") { goodsRequests(before).isNotEmpty() && goods(f).size == 10 && refresh.state == RefreshState.None }
        val search = f.requireView().findViewById<EditText>(R.id.listSearch)
        search.setText("洗牙")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The search narrows the list to 1 to 9 goods, both ends included, and sends its text as
        // search.
        settle("search") { goods(f).size in 1..9 }
        assertEquals("洗牙", goodsRequests(before).last()["search"])
        // Tapping a title opens ShoppingDetailActivity with the goods id as the string
        // "ShoppingId".
        row(rv, 0).findViewById<View>(R.id.title).performClick()
        val opened = nextStarted(main)!!
        assertEquals(ShoppingDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(goods(f)[0].id.toString(), opened.getStringExtra("ShoppingId"))
    }

    /**
     * Choosing a city in the picker reloads that city's goods. It also resets the price filter
     * chosen before, and the arrow icon flips while the picker is open.
     */
    @Test
    fun cityPickerDrillsDownAndReloadsTheCitysGoods() {
        runBlocking { ServiceCreator.create(MainPageService::class.java).getNearbyHospital(23.1402, 113.3291, 5) }
        val (_, f) = shop()
        // A price is chosen first so the test can show later that picking a city resets it.
        choose(f, "价格排序", { it as AbsListView }, 1)
        val arrow = f.requireView().findViewById<ImageView>(R.id.select_city_arrow)
        // Taps the picker's location entry while offline, then dismisses the dialog, so
        // getLatestDialog later finds the picker opened next.
        offline {
            f.requireView().findViewById<View>(R.id.city_select).performClick()
            ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.location).performClick()
            ShadowDialog.getLatestDialog().dismiss()
        }
        f.requireView().findViewById<View>(R.id.city_select).performClick()
        // The arrow shows white_arrow_up while the picker is open and white_arrow_down after it
        // closes.
        assertEquals(R.drawable.white_arrow_up, shadowOf(arrow.drawable).createdFromResId)
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.window!!.decorView
        val level1 = picker.findViewById<RecyclerView>(R.id.picker_level_1)
        settle("provinces") { (level1.adapter?.itemCount ?: 0) > 0 }
        assertEquals("广州市", picker.findViewById<TextView>(R.id.location).text)
        assertEquals(listOf("广州", "深圳", "杭州", "成都"), texts(picker.findViewById(R.id.recommend_layout)))
        var pos = 0
        // Scans level-1 rows for "四川省". Past the last row, row() throws on the missing view
        // holder, so an absent name fails the test.
        while (texts(row(level1, pos)).firstOrNull() != "四川省") pos++
        row(level1, pos).findViewById<View>(R.id.picker_name).performClick()
        val level2 = picker.findViewById<RecyclerView>(R.id.picker_level_2)
        settle("cities") { level2.visibility == View.VISIBLE && (level2.adapter?.itemCount ?: 0) > 0 }
        val before = server.requests().size
        // Picking the first city closes the dialog and reloads goods for it.
        row(level2, 0).findViewById<View>(R.id.picker_name).performClick()
        settle("city goods") { goodsRequests(before).isNotEmpty() && !dialog.isShowing }
        assertEquals("成都市", chip(f, R.id.currentCity).text)
        // The reload carries the city's linkageid "3010", and the price filter returns to "0" with
        // its chip hidden.
        assertEquals("3010", goodsRequests(before).last()["linkageid"])
        assertEquals("0", goodsRequests(before).last()["price"])
        assertEquals(View.GONE, chip(f, R.id.option_price).visibility)
        assertEquals(R.drawable.white_arrow_down, shadowOf(arrow.drawable).createdFromResId)
        // Every listed goods item must be in 成都市.
        settle("goods of Chengdu") { goods(f).all { it.city == "成都市" } }
    }

    /**
     * If the first load fails, the error view's retry must bring back both the goods and the
     * filter bar.
     */
    @Test
    fun filtersComeWithTheRetryAfterAFailedFirstLoad() {
        val (_, f) = offline {
            val opened = openTab("商城", 2)
            settle("error view") { opened.second.requireView().findViewById<View>(R.id.loadErrorkRootView)?.isShown == true }
            opened
        }
        f.requireView().findViewById<View>(R.id.loadErrorkRootView).performClick()
        settle("goods and filters") { goods(f).isNotEmpty() && texts(f.requireView()).contains("受欢迎度") }
    }

    /**
     * Each filter choice sends its own parameter and shows a chip. Tapping a chip removes only
     * that filter, and the clear chip resets all of them.
     */
    @Test
    fun filterChoicesReloadShowChipsAndClear() {
        val (_, f) = shop()
        val menu = f.requireView().findViewById<ViewGroup>(R.id.dropDownMenu)
        // The menu's first child holds the four tab labels, in order.
        assertEquals(listOf("受欢迎度", "位置距离", "价格排序", "筛 选"), texts(menu.getChildAt(0)))
        assertEquals("rank", choose(f, "受欢迎度", { it as AbsListView }, 1)["order"])
        // The distance and 筛 选 panels keep their list as the panel's second child.
        assertEquals("3", choose(f, "位置距离", { (it as ViewGroup).getChildAt(1) as AbsListView }, 2)["distance"])
        assertEquals("3km", chip(f, R.id.option_range).text)
        assertEquals("0_500", choose(f, "价格排序", { it as AbsListView }, 1)["price"])
        assertEquals("500元以下", chip(f, R.id.option_price).text)
        assertEquals("7011", choose(f, "筛 选", { (it as ViewGroup).getChildAt(1) as AbsListView }, 1)["item"])
        assertEquals("单颗种植", chip(f, R.id.option_item).text)
        var before = server.requests().size
        // Tapping the price chip sends price "0" and hides that chip only.
        chip(f, R.id.option_price).performClick()
        settle("price removed") { goodsRequests(before).isNotEmpty() }
        assertEquals("0", goodsRequests(before).last()["price"])
        assertEquals(View.GONE, chip(f, R.id.option_price).visibility)
        before = server.requests().size
        chip(f, R.id.option_clear).performClick()
        settle("cleared") { goodsRequests(before).isNotEmpty() }
        val cleared = goodsRequests(before).last()
        // Clearing sends "0" for price, distance and item, and no order at all, which is read as
        // "". The range, item and clear chips are then hidden.
        assertEquals(listOf("0", "0", "0", ""), listOf("price", "distance", "item", "order").map { cleared[it] ?: "" })
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.option_range, R.id.option_item, R.id.option_clear).map { chip(f, it).visibility })
    }

    /**
     * Several choices plus typed search text are sent together in one request.
     */
    @Test
    fun filtersBuildOneQueryStringOfAllConditions() {
        val (_, f) = shop()
        // Popularity row 4 gives order "price", and price row 2 gives "500_5000".
        choose(f, "受欢迎度", { it as AbsListView }, 4)
        choose(f, "价格排序", { it as AbsListView }, 2)
        // Typed without pressing search, so the text is read from the field when the next reload
        // is built.
        f.requireView().findViewById<EditText>(R.id.listSearch).setText("种植")
        val sent = choose(f, "筛 选", { (it as ViewGroup).getChildAt(1) as AbsListView }, 0)
        val expected = mapOf("price" to "500_5000", "distance" to "0", "item" to "6968", "order" to "price", "linkageid" to "0", "search" to "种植")
        // Only the keys listed are compared, each against the last request.
        assertEquals(expected, expected.keys.associateWith { sent[it] })
        // Every goods price must fall within 500 to 5000, both ends included.
        settle("filtered goods") { goods(f).isNotEmpty() && goods(f).all { it.price.toDouble() in 500.0..5000.0 } }
    }

    /**
     * The custom price entry opens a dialog that refuses empty bounds. Bounds of 100 and 1000 are
     * sent as "100_1000", shown as "100-1000元", and limit the goods to that range.
     */
    @Test
    fun customPriceRangeFiltersByLowAndHigh() {
        val (_, f) = shop()
        val before = server.requests().size
        val menu = f.requireView().findViewById<ViewGroup>(R.id.dropDownMenu)
        tap(menu, "价格排序")
        // The price panel is the third panel in the menu's last child. Its row 4 is the custom
        // entry.
        val grid = (menu.getChildAt(menu.childCount - 1) as ViewGroup).getChildAt(2) as AbsListView
        assertEquals("自定义", (grid.adapter.getItem(4) as com.dorvezo.android.ui.hospital.menu.demobean.InstitutionPriceBean).name)
        grid.performItemClick(View(grid.context), 4, 4)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // With both fields empty, confirming only toasts.
        dialog.findViewById<View>(R.id.price_sure).performClick()
        assertEquals("请确定价格范围", lastToast())
        dialog.findViewById<EditText>(R.id.low_price).setText("100")
        dialog.findViewById<EditText>(R.id.high_price).setText("1000")
        dialog.findViewById<View>(R.id.price_sure).performClick()
        settle("range") { goodsRequests(before).isNotEmpty() }
        assertEquals("100_1000", goodsRequests(before).last()["price"])
        assertEquals("100-1000元", chip(f, R.id.option_price).text)
        settle("goods in range") { goods(f).isNotEmpty() && goods(f).all { it.price.toDouble() in 100.0..1000.0 } }
        // 4 goods fall within 100 to 1000 with this data.
        assertEquals(4, goods(f).size)
    }

    /**
     * The detail screen for goods "201" fills its fields and banner, pushes content into its
     * WebView, and links to its hospital "101". It switches between tab pages, each fetched again,
     * and opens WebViewActivity from its price and btn_swt views.
     */
    @Test
    fun goodsDetailShowsTheGoodsHospitalBannerAndTabs() {
        val detail = start(ShoppingDetailActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), ShoppingDetailActivity::class.java).putExtra("ShoppingId", "201"))
        val web = detail.findViewById<WebView>(R.id.shopping_webview)
        // The template asset loads first. Content is pushed only after onPageFinished, which the
        // shadow needs called by hand.
        assertEquals("file:///android_asset/html/shopping_detail.html", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val title = detail.findViewById<TextView>(R.id.shopping_title)
        settle("goods") { title.text.isNotEmpty() }
        assertEquals("单颗进口种植牙（含牙冠）", title.text)
        assertEquals("6800", detail.findViewById<TextView>(R.id.shopping_price).text)
        // The marked price is drawn with strike-through.
        assertTrue(detail.findViewById<TextView>(R.id.shopping_mark_price).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("天河悦齿口腔医院", detail.findViewById<TextView>(R.id.shopping_hospital_name).text)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:setContent("))
        val banner = detail.findViewById<ViewGroup>(R.id.product_thumb_swiper)
        // The banner's first child must be a ViewPager with at least one page.
        assertTrue(banner.getChildAt(0).let { it is androidx.viewpager.widget.ViewPager && it.adapter!!.count > 0 })
        detail.findViewById<View>(R.id.shopping_to_hospital).performClick()
        val hospital = nextStarted(detail)!!
        assertEquals(HospitalDetailActivity::class.java.name, hospital.component!!.className)
        assertEquals("101", hospital.getStringExtra("hospital"))
        // Each tab loads its own asset page and becomes selected. After the page finishes it gets
        // setContent, and the last app_shopping_detail request after the snapshot is for id "201".
        for ((tab, page) in listOf(R.id.shopping_detail_evaluate to "shopping_evaluate", R.id.shopping_detail_environment to "shopping_environment")) {
            val before = server.requests().size
            detail.findViewById<View>(tab).performClick()
            assertEquals("file:///android_asset/html/$page.html", shadowOf(web).lastLoadedUrl)
            assertTrue(detail.findViewById<View>(tab).isSelected)
            shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
            settle("$page content") { shadowOf(web).lastLoadedUrl.startsWith("javascript:setContent(") }
            assertEquals("201", server.requests().drop(before).last { it["a"] == "app_shopping_detail" }["id"])
        }
        // The price view and btn_swt each open a WebViewActivity.
        for (button in listOf(R.id.shopping_price, R.id.btn_swt)) {
            detail.findViewById<View>(button).performClick()
            assertEquals(WebViewActivity::class.java.name, nextStarted(detail)!!.component!!.className)
        }
    }
}
