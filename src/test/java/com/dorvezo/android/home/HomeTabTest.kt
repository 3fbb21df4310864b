/*
 * Exercises MainActivity's Home tab card by card: banner routing, the user card with login and
 * account events, the newest treatment record, the two-hospital comparison, the nearby-hospital
 * map with its location prompt, and the customer-service link. The top-level helpers are shared
 * with the other test files. openHome opens the tab, v finds views on the fragment, clickRow
 * clicks a visible text wherever it sits, settle runs the main looper forward and started reads
 * the next launched screen. Each test begins from openHome, acts on views, then checks the next
 * started intent, the shown texts or the requests the test server recorded. The fragment loads its
 * data asynchronously, so the checks wait through waitUntil.
 */
package com.dorvezo.android.home

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.Address
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.dorvezo.android.AppTest
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.AccountChangeEvent
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.home.HomePageFragment
import com.dorvezo.android.ui.home.HospitalMapActivity
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.mine.TodayActivity
import com.dorvezo.android.ui.mine.compare.CompareDetailActivity
import com.dorvezo.android.ui.mine.treat.TreatRecordActivity
import com.dorvezo.android.ui.science.article_detail.ArticleDetailActivity
import com.dorvezo.android.ui.shopping.shopping_detail.ShoppingDetailActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MainActivity on its Home tab, with the tips page finished loading as a device's WebView reports it. */
fun AppTest.openHome(): Pair<MainActivity, HomePageFragment> {
    val main = start(MainActivity::class.java)
    // The first tab's fragment is found by this tag; the cast fails if anything else holds it.
    val home = main.supportFragmentManager.findFragmentByTag("main_tab_0") as HomePageFragment
    val tips = home.requireView().findViewById<WebView>(R.id.home_tips_webView)
    // Robolectric's WebView never loads pages, so the page-finished callback is fired by hand; the
    // fragment only pushes user data into the page after this callback.
    shadowOf(tips).webViewClient.onPageFinished(tips, "file:///android_asset/html/home_tips.html")
    // The fragment answers by loading a javascript:setContent(...) URL, so seeing that prefix
    // means the user data has arrived and been handed to the page.
    waitUntil("user data") { tipsContent(home)?.startsWith("javascript:setContent(") == true }
    return main to home
}

/**
 * The last URL given to the tips WebView, or null before any load.
 */
fun tipsContent(home: HomePageFragment): String? = shadowOf(home.requireView().findViewById<WebView>(R.id.home_tips_webView)).lastLoadedUrl

fun <T : View> HomePageFragment.v(id: Int): T = requireView().findViewById(id)

/** Clicks the shown text [text] under [root] (inside a list when [inList]), once it is there. */
fun AppTest.clickRow(root: View, text: String, inList: Boolean = true) {
    // The search is redone from scratch on each waitUntil pass, so a match from an earlier pass
    // cannot survive.
    var row: View? = null
    waitUntil("row $text") {
        settle()
        row = null
        // Walks the tree depth-first and skips invisible subtrees whole. listed turns true below
        // any RecyclerView, and with inList only texts under one count. A later match overwrites
        // an earlier one, so the last match in walk order wins.
        fun walk(v: View, listed: Boolean) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.toString() == text && (listed || !inList)) row = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), listed || v is RecyclerView)
        }
        walk(root, false)
        row != null
    }
    var item: View = row!!
    // Climbs to the direct child of the nearest AdapterView; with none, item ends at the topmost
    // View ancestor.
    while (item.parent is View && item.parent !is android.widget.AdapterView<*>) item = item.parent as View
    val list = item.parent as? android.widget.AdapterView<*>
    var target: View = row!!
    // Finds the nearest view from the text upward that has a click listener, stopping at a
    // RecyclerView's child or at item.
    while (!target.hasOnClickListeners() && target.parent is View && target.parent !is RecyclerView && target !== item) target = target.parent as View
    // AdapterView rows are clicked through performItemClick with the row's position, because their
    // listener sits on the list, not on the row.
    if (list == null) target.performClick() else list.performItemClick(item, list.getPositionForView(item), 0)
}

/**
 * Advances the main looper's clock by ms, 50 by default, and runs everything that falls due.
 */
fun settle(ms: Long = 50) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/**
 * Takes the next started intent off the shadow's queue, so each call consumes one; null when
 * nothing was started.
 */
fun started(activity: Activity): Class<*>? = shadowOf(activity).nextStartedActivity?.component?.className?.let { Class.forName(it) }

class HomeTabTest : AppTest() {

    @Test
    fun bannerShowsStandInBannersAndRoutesTapsByType() {
        val (main, home) = openHome()
        // The banner view's first child is the ViewPager2, and the pager's own first child is the
        // RecyclerView that holds the pages.
        val pages = (home.v<ViewGroup>(R.id.homeBannerViewPager).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        waitUntil("banners") { pages.adapter != null && pages.childCount > 0 }
        // The stand-in serves banners of type 1, 2 and 3, in that order: hospital, goods, article.
        val routes = mapOf(0 to HospitalDetailActivity::class.java, 1 to ShoppingDetailActivity::class.java, 2 to ArticleDetailActivity::class.java)
        for ((page, screen) in routes) {
            (home.v<ViewGroup>(R.id.homeBannerViewPager).getChildAt(0) as androidx.viewpager2.widget.ViewPager2).setCurrentItem(page, false)
            // Adapter positions are matched modulo the three banners, so position 4 counts as page
            // 1, the goods banner.
            waitUntil("page $page") { (0 until pages.childCount).any { pages.getChildViewHolder(pages.getChildAt(it)).adapterPosition % 3 == page } }
            val view = (0 until pages.childCount).map { pages.getChildAt(it) }.first { pages.getChildViewHolder(it).adapterPosition % 3 == page }
            view.performClick()
            assertEquals(screen, started(main))
        }
    }

    @Test
    fun userCardOffersLoginThenShowsTheUserAndFollowsAccountEvents() {
        val (main, home) = openHome()
        // Logged out, the card shows the login layout, and tapping it starts LoginActivity.
        assertEquals(View.VISIBLE, home.v<View>(R.id.home_status_layout_login).visibility)
        home.v<View>(R.id.home_status_layout_login).performClick()
        assertEquals(LoginActivity::class.java, started(main))
        login()
        waitUntil("logged-in card") { home.v<View>(R.id.home_status_layout_info).visibility == View.VISIBLE }
        assertTrue(home.v<TextView>(R.id.home_status_nickname).text.isNotBlank())
        // After login the level shows the text for a new user, and the tips page content is
        // rebuilt with the user's tip.
        assertEquals("护牙新人", home.v<TextView>(R.id.home_status_level).text.toString())
        assertTrue(tipsContent(home)!!.contains("每天早晚各刷牙一次"))
        home.v<View>(R.id.home_status_tips_container).performClick()
        assertEquals(TodayActivity::class.java, started(main))
        // Asserted straight after posting with no settle, so the fragment must update during the
        // post call on this thread.
        EventBus.getDefault().post(AccountChangeEvent("新昵称", "http://127.0.0.1/a.png"))
        assertEquals("新昵称", home.v<TextView>(R.id.home_status_nickname).text.toString())
        EventBus.getDefault().post(LogoutEvent())
        // Logout swaps the card back to the login layout and hides the info layout.
        assertEquals(View.VISIBLE, home.v<View>(R.id.home_status_layout_login).visibility)
        assertEquals(View.GONE, home.v<View>(R.id.home_status_layout_info).visibility)
    }

    @Test
    fun recordCardShowsNewestRecordAndMoreOpensRecordsAfterLogin() {
        val (main, home) = openHome()
        home.v<View>(R.id.home_record_more).performClick()
        // Logged out, "more" goes to login with a tag naming where it came from; logging in with
        // that tag then opens the records screen.
        val toLogin = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertEquals("home_record_more", toLogin.getStringExtra("tag"))
        login(tag = "home_record_more")
        waitUntil("records after login") { started(main) == TreatRecordActivity::class.java }
        val service = ServiceCreator.create(MainPageService::class.java)
        // The records are submitted through the service directly; the second one has the later
        // date.
        runBlocking {
            service.submitTreatRecord("拔智齿", "2024-03-01", "天河悦齿口腔医院", "101", "300", "门诊")
            service.submitTreatRecord("洗牙", "2024-04-02", "天河悦齿口腔医院", "101", "200", "洁治")
        }
        // The card reads the newest record when the Home tab loads the user's data.
        val (again, home2) = openHome()
        home2.v<View>(R.id.record_tab).performClick()
        // The card shows the later-dated record, so its reason is the one waited for.
        waitUntil("record card") { home2.v<TextView>(R.id.home_record_reason).text.toString() == "洗牙" }
        // The five fields are read in the order reason, time, hospital, method, expenses.
        assertEquals(listOf("洗牙", "2024-04-02", "天河悦齿口腔医院", "洁治", "200"),
            listOf(R.id.home_record_reason, R.id.home_record_time, R.id.home_record_hospital, R.id.home_record_method, R.id.home_record_expenses)
                .map { home2.v<TextView>(it).text.toString() })
        home2.v<View>(R.id.home_record_more).performClick()
        assertEquals(TreatRecordActivity::class.java, started(again))
    }

    @Test
    fun comparisonCardPicksTwoHospitalsAndVsOpensTheStoredComparison() {
        val (main, home) = openHome()
        login()
        home.v<View>(R.id.compare_tab).performClick()
        // Any uncaught exception is collected instead of ending the run. Pressing the location
        // button offline, while the picker's regions failed to load, must raise none.
        val crashes = ArrayList<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        offline {
            home.v<View>(R.id.hospital_select_left).performClick()
            val unloaded = ShadowDialog.getLatestDialog()
            unloaded.window!!.decorView.findViewById<View>(R.id.location).performClick()
            // Twenty rounds of settling and sleeping give callbacks that arrive later time to run,
            // so a crash would show up in crashes.
            repeat(20) { settle(); Thread.sleep(20) }
            unloaded.dismiss()
        }
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
        // Opens the picker for one side and clicks each row in turn; clickRow waits for every row
        // to appear.
        fun pick(side: Int, vararg rows: String) {
            home.v<View>(side).performClick()
            val picker = ShadowDialog.getLatestDialog().window!!.decorView
            for (row in rows) clickRow(picker, row)
        }
        pick(R.id.hospital_select_left, "广东省", "广州市", "天河区", "天河悦齿口腔医院")
        assertEquals("天河悦齿口腔医院", home.v<TextView>(R.id.hospital_name_left).text.toString())
        assertEquals(View.VISIBLE, home.v<View>(R.id.hospital_image_left).visibility)
        home.v<View>(R.id.home_compare_vs).performClick()
        // With only one side chosen, VS starts nothing.
        assertNull(started(main))
        // The second picker opens on the region chosen in the first.
        pick(R.id.hospital_select_right, "越秀区", hospitalIn("1012"))
        home.v<View>(R.id.home_compare_vs).performClick()
        val compare = follow(main)
        assertTrue(compare is CompareDetailActivity)
        // The comparison is stored on the server, seen as an a=set_hospital_pk_info request,
        // before the figures are checked.
        waitUntil("stored comparison") { server.requests().any { it["a"] == "set_hospital_pk_info" } }
        waitUntil("figures") { compare.findViewById<TextView>(R.id.compare_hospital_name_2).text.toString() == hospitalIn("1012") }
        assertEquals("天河悦齿口腔医院", compare.findViewById<TextView>(R.id.compare_hospital_name_1).text.toString())
        assertTrue(compare.findViewById<TextView>(R.id.compare_hospital_chair_1).text.isNotBlank())
        assertTrue(compare.findViewById<TextView>(R.id.compare_hospital_device_number_1).text.isNotBlank())
    }

    @Test
    fun mapCardAsksThenShowsNearbyHospitalsAndItsButtonsWork() {
        val (main, home) = openHome()
        home.v<View>(R.id.hospital_tab).performClick()
        // Tapping the hospital tab first shows a yes/no prompt, before any permission request.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.VISIBLE, home.v<View>(R.id.home_card_hospital).visibility)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(main.application).grantPermissions(*perms)
        // Permissions are granted in the shadow, then the result the fragment would get for
        // request code 10086 is delivered by hand.
        home.onRequestPermissionsResult(10086, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // A location is fed straight into the fragment's listener. The city and latitude then land
        // on the application's companion as strings.
        home.MyLocationListener().onReceiveLocation(BDLocation(23.1402, 113.3291, 10f, 0f, "广州市天河区", Address("广州市")))
        assertEquals("广州市", DorvezoApplication.city)
        assertEquals("23.1402", DorvezoApplication.lat)
        val map = home.v<MapView>(R.id.mapView)
        waitUntil("info windows") { texts(map).isNotEmpty() }
        assertTrue(texts(map).contains("天河悦齿口腔医院"))
        // The info-window texts sit inside the MapView, not in a list, so inList is off.
        clickRow(map, "天河悦齿口腔医院", inList = false)
        assertEquals(HospitalDetailActivity::class.java, started(main))
        home.v<View>(R.id.location).performClick()
        // The map's center is read by reflection. After the location button it must equal the
        // reported latitude.
        val center = MapView::class.java.getDeclaredField("center").apply { isAccessible = true }.get(map) as LatLng
        assertEquals(23.1402, center.latitude, 1e-6)
        home.v<View>(R.id.full_screen).performClick()
        assertEquals(HospitalMapActivity::class.java, started(main))
    }

    @Test
    fun locationDenialToastsAndThePromptStaysQuietForAnHour() {
        val (_, home) = openHome()
        home.v<View>(R.id.hospital_tab).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        home.onRequestPermissionsResult(10086, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("请手动开启定位权限,使用地图功能", lastToast())
        // After a denial, leaving the tab and coming back shows no new dialog, so the latest
        // dialog stays the same object.
        val quiet = ShadowDialog.getLatestDialog()
        home.v<View>(R.id.status_tab).performClick()
        home.v<View>(R.id.hospital_tab).performClick()
        assertSame(quiet, ShadowDialog.getLatestDialog())
        // locationDeniedTime is in seconds. A denial exactly 3600 s ago still keeps the prompt
        // quiet, while one 3602 s ago lets it return.
        DorvezoApplication.locationDeniedTime = System.currentTimeMillis() / 1000 - 3600
        home.v<View>(R.id.hospital_tab).performClick()
        assertSame(quiet, ShadowDialog.getLatestDialog())
        DorvezoApplication.locationDeniedTime = System.currentTimeMillis() / 1000 - 3602
        home.v<View>(R.id.hospital_tab).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("是否查看附近医院？"))
    }

    @Test
    fun customerServiceOpensTheStandInsDialogUrl() {
        val (main, home) = openHome()
        home.v<View>(R.id.btn_swt).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The chat page is the test server's base URL plus chat.html.
        assertEquals(server.baseUrl() + "chat.html", intent.getStringExtra("url"))
    }
}

/** The first hospital the stand-in lists for an area, as the picker shows it. */
fun AppTest.hospitalIn(area: String): String = runBlocking {
    // Reads the first hospital's companyname for the area id through the same service the app
    // uses.
    ServiceCreator.create(MainPageService::class.java).getAreaHospital(area).data[0].companyname
}
