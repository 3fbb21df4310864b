/*
 * Helpers and tests for the Mine tab and the screens it opens: treatment records, hospital
 * comparisons, favourites, thumbs-up and Today. Requests are tracked through the server's log:
 * mark takes its size, and sent waits for a request with a given "a" parameter after that mark, so
 * each check sees only what its own action sent. Screens are reached by clicking, and follow or
 * nextStarted give the activity or intent that was started. rows forces a layout so a RecyclerView
 * has child views to inspect. The paging tests fill a list with 11 items, page through it on one
 * screen and delete the eleventh there. A second screen, still showing its first page, then pulls
 * up onto an empty page.
 */
package com.dorvezo.android.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.AppTest
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.AccountChangeEvent
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.science.row
import com.dorvezo.android.science.settle
import com.dorvezo.android.ui.mine.MineViewModel
import com.dorvezo.android.ui.mine.compare.compareRecord.CompareRecordViewModel
import com.dorvezo.android.ui.mine.favorite.FavoriteViewModel
import com.dorvezo.android.ui.mine.treat.TreatRecordViewModel
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertFalse
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.guide.GuidePageActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.mine.MineFragment
import com.dorvezo.android.ui.mine.ThumbUpActivity
import com.dorvezo.android.ui.mine.TodayActivity
import com.dorvezo.android.ui.mine.compare.CompareDetailActivity
import com.dorvezo.android.ui.mine.compare.CompareDetailViewModel
import com.dorvezo.android.ui.mine.compare.compareRecord.CompareRecordActivity
import com.dorvezo.android.ui.mine.favorite.FavoriteActivity
import com.dorvezo.android.ui.mine.treat.TreatRecordActivity
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.ui.science.article_detail.ArticleDetailActivity
import com.dorvezo.android.ui.setting.AboutActivity
import com.dorvezo.android.ui.setting.security.SecurityActivity
import com.flyco.tablayout.CommonTabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Index of requests so far, to look only at those sent after it. */
fun AppTest.mark() = AppTest.server.requests().size

/** Waits for the request a=[a] sent after [from] and gives its parameters. */
fun AppTest.sent(a: String, from: Int): Map<String, String> {
    // Waits until a match exists, then returns the last match, so when the action repeats after
    // from, its newest parameters are returned. The cast treats each request map as holding String
    // values.
    waitUntil(a) { AppTest.server.requests().drop(from).any { it["a"] == a } }
    @Suppress("UNCHECKED_CAST")
    return AppTest.server.requests().drop(from).last { it["a"] == a } as Map<String, String>
}

/** The first view under [v] that takes clicks. */
fun clickable(v: View): View? {
    // Depth-first: the view itself comes before its children, and children are tried in index
    // order; returns null when nothing in the tree has a click listener.
    if (v.hasOnClickListeners()) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) clickable(v.getChildAt(i))?.let { return it }
    return null
}

/** The latest XPopup's content. */
fun AppTest.popup(): View = ShadowDialog.getLatestDialog().window!!.decorView

/** Lays [list] out and gives its rows. */
fun RecyclerView.rows(): List<View> {
    // Lays out at a fixed 1080 by 4000 px, so children exist without a real screen. childCount
    // counts only the rows laid out within that height, not the adapter's items, so checks that
    // need every item use adapter itemCount instead.
    val w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
    measure(w, View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Answers the latest AlertDialog, checking its question. */
fun AppTest.answer(question: String, which: Int = DialogInterface.BUTTON_POSITIVE) {
    // The message is checked first, so a different dialog fails the test instead of being
    // answered.
    val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    assertEquals(question, shadowOf(dialog).message.toString())
    dialog.getButton(which).performClick()
    waitUntil { true }
}

/** MainActivity with the Mine tab selected, its first my/index answered. */
fun AppTest.openMine(main: MainActivity = start(MainActivity::class.java)): MineFragment {
    // The mark comes before the click, so sent waits for the index request this tab opening sends.
    // The loop climbs from the title view through its parents until it reaches a view with a click
    // listener.
    val from = mark()
    val tabs = main.findViewById<CommonTabLayout>(R.id.main_tab_layout)
    var tab: View = tabs.getTitleView(3)
    while (!tab.hasOnClickListeners()) tab = tab.parent as View
    tab.performClick()
    sent("index", from)
    // The cast fails if the fragment tagged main_tab_3 is not a MineFragment. The view wait covers
    // a view created after the index request.
    val mine = main.supportFragmentManager.findFragmentByTag("main_tab_3") as MineFragment
    waitUntil("mine view") { mine.view != null }
    return mine
}

/** Logs in, then starts what the login's LoginEvent asked [from] to start. */
fun AppTest.loginAndFollow(from: Activity, tag: String): Activity {
    // The first follow must return the LoginActivity started by the gated click, with tag in its
    // "tag" extra. The second follow, after login, returns the screen started for that tag.
    val login = follow(from)
    assertTrue(login is LoginActivity)
    assertEquals(tag, login.intent.getStringExtra("tag"))
    login(tag = tag)
    waitUntil("index again") { true }
    return follow(from)
}

/** Adds a treatment record through the form of [screen], picking the first hospital the picker offers. */
fun AppTest.addRecord(screen: TreatRecordActivity, reason: String) {
    // Opens the form, fills the reason and confirms the date popup as it stands, before walking
    // the hospital picker.
    screen.findViewById<View>(R.id.tvTreatDetail).performClick()
    screen.findViewById<EditText>(R.id.edit_record_reason).setText(reason)
    screen.findViewById<View>(R.id.text_record_time).performClick()
    tap(popup(), "确定")
    val hospital = screen.findViewById<TextView>(R.id.text_record_hospital)
    hospital.performClick()
    val picker = popup()
    // Levels are checked from 4 down to 1, so the deepest visible level with rows is the one
    // clicked. last holds the adapter just clicked, so the loop waits for a new list rather than
    // clicking the same one again.
    val levels = listOf(R.id.picker_level_4, R.id.picker_level_3, R.id.picker_level_2, R.id.picker_level_1).map { picker.findViewById<RecyclerView>(it) }
    var last: RecyclerView.Adapter<*>? = null
    // Each pass clicks the first clickable view in the first row of the newly shown level.
    // Example: level 1 lists rows, its first row is clicked, and level 2 gets a new adapter. This
    // repeats until a pick fills the hospital field.
    while (hospital.text.isEmpty()) {
        var list: RecyclerView? = null
        waitUntil("picker rows") {
            list = levels.firstOrNull { it.visibility == View.VISIBLE && it.adapter != null && it.adapter != last && it.rows().isNotEmpty() }
            // The wait also ends when the field fills, since the last click may close the picker
            // without showing another level.
            list != null || hospital.text.isNotEmpty()
        }
        if (hospital.text.isNotEmpty()) break
        last = list!!.adapter
        list!!.rows().firstNotNullOf { clickable(it) }.performClick()
        waitUntil { true }
    }
    waitUntil("hospital picked") { hospital.text.isNotEmpty() }
    screen.findViewById<EditText>(R.id.edit_record_method).setText("补牙")
    screen.findViewById<EditText>(R.id.edit_record_price).setText("300")
    // The mark is taken just before save, so sent sees only this save's add request; the toast
    // wait then shows the app handled the reply.
    val from = mark()
    screen.findViewById<View>(R.id.treat_record_save).performClick()
    sent("add_seeing_doctor", from)
    waitUntil("saved") { lastToast() == "新增记录成功！" }
}

/** Compares two hospitals as the Home card does, which stores the comparison for a logged-in user. */
fun AppTest.compare(from: Activity, id1: String, id2: String) {
    // Waiting for set_hospital_pk_info after at means the comparison has been sent before the
    // caller opens the comparison list.
    val at = mark()
    CompareDetailActivity.start(from, null, id1, id2)
    follow(from)
    sent("set_hospital_pk_info", at)
}

/** Favourites an article (or with [hospital], a hospital) through its detail page. */
fun AppTest.favourite(from: Activity, id: String, hospital: Boolean = false) {
    // Robolectric's WebView loads nothing, so onPageFinished is called by hand on the page's
    // client with the last loaded URL; a filled title shows the detail answer arrived.
    if (hospital) HospitalDetailActivity.start(from, id) else ArticleDetailActivity.start(from, id)
    val page = follow(from)
    val web = page.findViewById<WebView>(if (hospital) R.id.hospital_detail_webview else R.id.article_webView)
    shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
    val title = page.findViewById<TextView>(if (hospital) R.id.hospital_companyname else R.id.article_title)
    waitUntil("detail") { title.text.isNotEmpty() }
    val at = mark()
    page.findViewById<View>(if (hospital) R.id.hospital_collect else R.id.article_detail_favorite).performClick()
    sent("add_favorite", at)
    waitUntil { true }
    // The page stays alive in the test; a later test's login must not make it favourite again.
    EventBus.getDefault().unregister(page)
}

/** Pulls [screen]'s list up as a user does at its end; false when the list says there is no more. */
fun AppTest.pullUp(screen: Activity): Boolean {
    // autoLoadMore's result tells whether the layout started a load. The twenty 100 ms idles
    // advance the main looper by 2 s, so delayed callbacks and the request's reply can run.
    val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    val asked = refresh.autoLoadMore(0, 1, 1f, false)
    repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    return asked
}

/** Pages through [screen]'s list of 11 rows: 10, then 11 after pulling up, then no further request. */
fun AppTest.pagesThrough(screen: Activity, list: String) {
    val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
    // The first page must lay out exactly 10 rows. The second page is checked by adapter
    // itemCount: 10 + 1 = 11.
    waitUntil("first page") { rows.rows().size == 10 }
    val from = mark()
    assertTrue(pullUp(screen))
    // The next page is asked for with a non-empty last_id, so paging follows the last item's id.
    assertTrue(sent(list, from)["last_id"]!!.isNotEmpty())
    waitUntil("second page") { rows.adapter!!.itemCount == 11 }
    val end = mark()
    // pullUp's result is not asserted here; only the count of list requests after end matters, and
    // it must be 0.
    pullUp(screen)
    waitUntil { true }
    assertEquals(0, AppTest.server.requests().drop(end).count { it["a"] == list })
}

/** Deletes row [pos] of [screen]'s list with its [button], confirming, and waits for request [a]. */
fun AppTest.deleteRow(screen: Activity, pos: Int, button: Int, a: String) {
    // The mark comes after the delete click and before the confirmation, so the request waited for
    // is the one the confirmation sends.
    row(screen.findViewById(R.id.recyclerView), pos).findViewById<View>(button).performClick()
    val from = mark()
    answer("确定要删除吗?")
    sent(a, from)
}

/** Pulls [screen]'s 10 rows up onto a next page that [empty] says came back empty: the rows stay, and no [errorView] covers them. */
fun AppTest.keepsRowsOnEmptyPage(screen: Activity, errorView: Int, empty: () -> Boolean) {
    // settle waits until the caller's view-model check sees an empty page. Then all 10 rows must
    // still be laid out, and errorView, if the screen has one, must not be shown.
    assertTrue(pullUp(screen))
    settle("empty last page", empty)
    assertEquals(10, screen.findViewById<RecyclerView>(R.id.recyclerView).rows().size)
    assertFalse(screen.findViewById<View>(errorView)?.isShown == true)
}

/**
 * Reasons of the laid-out rows in display order, each read from the row's treat_record_reason.
 */
fun TreatRecordActivity.listed(): List<String> =
    findViewById<RecyclerView>(R.id.recyclerView).rows().map { it.findViewById<TextView>(R.id.treat_record_reason).text.toString() }

class MineTest : AppTest() {

    @Test
    fun myPageShowsLoginThenTheUserAndFollowsEvents() {
        // Answers the guide by a different path from passGuide. The label tapped here later shows
        // on the Mine page with a space between its characters.
        val guide = launch() as GuidePageActivity
        guide.findViewById<View>(R.id.line_one_00).performClick()
        guide.findViewById<View>(R.id.first_question_next).performClick()
        guide.findViewById<View>(R.id.line_one_20).performClick()
        guide.findViewById<View>(R.id.second_next).performClick()
        tap(guide.findViewById(R.id.final_questions), "缺牙")
        guide.findViewById<View>(R.id.final_next).performClick()
        val main = follow(guide) as MainActivity
        val mine = openMine(main)
        val page = mine.view!!
        // Logged out, the page shows the login entry and the grey avatar resource.
        waitUntil("logged-out page") { page.findViewById<View>(R.id.mine_login).visibility == View.VISIBLE }
        assertEquals(R.drawable.avatar_grey, shadowOf(page.findViewById<android.widget.ImageView>(R.id.mine_avatar).drawable).createdFromResId)

        page.findViewById<View>(R.id.mine_login).performClick()
        assertTrue(follow(main) is LoginActivity)
        val phone = newPhone()
        login(phone)
        waitUntil("user shown") { page.findViewById<View>(R.id.mine_user_info).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.mine_login).visibility)
        assertTrue(page.findViewById<TextView>(R.id.mine_id).text.startsWith("ID:"))
        assertTrue(page.findViewById<TextView>(R.id.mine_nickname).text.isNotBlank())
        assertTrue(page.findViewById<TextView>(R.id.mine_level).text.isNotBlank())
        assertTrue(texts(page.findViewById(R.id.flex_layout_labels)).contains("缺 牙"))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.mine_achievement).visibility)
        val labels = texts(page.findViewById(R.id.flex_layout_labels))
        var answers = 0
        // observe delivers the LiveData's current value first, so answers reaching 2 means the
        // LoginEvent caused one new answer; the labels must not change.
        ViewModelProvider(mine).get(MineViewModel::class.java).mineInitLiveData.observe(mine.viewLifecycleOwner) { answers++ }
        EventBus.getDefault().post(LoginEvent(""))
        waitUntil("page again") { answers == 2 }
        assertEquals(labels, texts(page.findViewById(R.id.flex_layout_labels)))

        // Both events are checked right after posting, with no wait.
        EventBus.getDefault().post(AccountChangeEvent("新名字", ""))
        assertEquals("新名字", page.findViewById<TextView>(R.id.mine_nickname).text.toString())
        EventBus.getDefault().post(LogoutEvent())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.mine_login).visibility)
        assertEquals(false, DorvezoApplication.isLogin)

        page.findViewById<View>(R.id.tvAboutDorvezo).performClick()
        // nextStarted gives the next started intent, so these entries are checked by target class
        // name without being followed.
        assertEquals(AboutActivity::class.java.name, nextStarted(main)!!.component!!.className)
        page.findViewById<View>(R.id.tv_security).performClick()
        assertEquals(SecurityActivity::class.java.name, nextStarted(main)!!.component!!.className)
        page.findViewById<View>(R.id.tv_contact_us).performClick()
        assertTrue(nextStarted(main)!!.component!!.className.endsWith("WebViewActivity"))
    }

    @Test
    fun gatedEntriesAskForLoginThenOpenTheirScreen() {
        // Each entry maps to the tag LoginActivity must receive and the screen that login leads
        // to.
        val expected = mapOf(R.id.mine_treat_record to ("treat_record" to TreatRecordActivity::class.java),
            R.id.mine_compare_record to ("compare_record" to CompareRecordActivity::class.java),
            R.id.mine_favorite to ("my_favorite" to FavoriteActivity::class.java),
            R.id.mine_thumb_up to ("my_thumb_up" to ThumbUpActivity::class.java))
        for ((id, pair) in expected) {
            val main = start(MainActivity::class.java)
            val page = openMine(main).view!!
            // Forced to logged out after the page opens, so each entry asks for login even after
            // the previous pass logged in.
            DorvezoApplication.isLogin = false
            page.findViewById<View>(id).performClick()
            assertTrue(loginAndFollow(main, pair.first).javaClass == pair.second)
            // Now logged in, the same click starts the screen directly.
            page.findViewById<View>(id).performClick()
            assertEquals(pair.second.name, nextStarted(main)!!.component!!.className)
        }
    }

    @Test
    fun treatmentRecordsAreAddedEditedAndDeleted() {
        login()
        val main = start(MainActivity::class.java)
        val page = openMine(main).view!!
        page.findViewById<View>(R.id.mine_treat_record).performClick()
        val screen = follow(main) as TreatRecordActivity
        waitUntil("empty list") { lastToast() == "暂无数据" }
        addRecord(screen, "牙痛")
        waitUntil("listed") { screen.listed() == listOf("牙痛") }
        // A second MainActivity's home card shows the record once its tips WebView is marked
        // finished by hand.
        val home = start(MainActivity::class.java).findViewById<View>(R.id.main_container)
        val tips = home.findViewById<WebView>(R.id.home_tips_webView)
        shadowOf(tips).webViewClient.onPageFinished(tips, shadowOf(tips).lastLoadedUrl)
        waitUntil("home card") { home.findViewById<TextView>(R.id.home_record_reason).text == "牙痛" }

        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Returns the screen to its list through that tab text, then touches the only row's edit
        // button.
        tap(screen.window.decorView, "记录列表")
        touch(list.rows()[0].findViewById(R.id.treat_record_edit))
        assertEquals("牙痛", screen.findViewById<EditText>(R.id.edit_record_reason).text.toString())
        screen.findViewById<EditText>(R.id.edit_record_reason).setText("牙龈肿")
        val at = mark()
        screen.findViewById<View>(R.id.treat_record_save).performClick()
        // The edit must send an update carrying the record's id and no add request.
        val update = sent("update_seeing_doctor", at)
        assertTrue(update["id"]!!.isNotEmpty())
        assertTrue(server.requests().drop(at).none { it["a"] == "add_seeing_doctor" })
        waitUntil("changed") { lastToast() == "修改记录成功！" && screen.listed() == listOf("牙龈肿") }

        list.rows()[0].findViewById<View>(R.id.treat_record_delete).performClick()
        val del = mark()
        answer("确定要删除吗?")
        // The delete must carry the same id the update sent.
        assertEquals(update["id"], sent("delete_seeing_doctor", del)["id"])
        // The list is refreshed by hand, and settle waits until the empty view is back with no
        // rows.
        screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        settle("empty view back") { screen.findViewById<View>(R.id.more_treat_load_error)?.isShown == true && screen.listed().isEmpty() }
    }

    @Test
    fun comparisonsOpenAndDelete() {
        login()
        val main = start(MainActivity::class.java)
        compare(main, "101", "102")
        val page = openMine(main).view!!
        page.findViewById<View>(R.id.mine_compare_record).performClick()
        val screen = follow(main) as CompareRecordActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("listed") { list.rows().size == 1 }
        list.rows()[0].findViewById<View>(R.id.compare_record_vs).performClick()
        val detail = follow(screen) as CompareDetailActivity
        waitUntil("detail") { detail.findViewById<TextView>(R.id.compare_hospital_name_2).text.isNotEmpty() }
        assertTrue(detail.findViewById<TextView>(R.id.compare_hospital_doctor_1).text.isNotEmpty())
        // A second detail activity is built from the same intent and recreated. Its view model
        // must deliver a new answer, and the device chip counts must match those counted before.
        val turned = Robolectric.buildActivity(CompareDetailActivity::class.java, detail.intent).setup()
        val devices = listOf(R.id.compare_hospital_device_1, R.id.compare_hospital_device_2)
        waitUntil("figures") { turned.get().findViewById<TextView>(R.id.compare_hospital_name_2).text.isNotEmpty() }
        val chips = devices.map { turned.get().findViewById<ViewGroup>(it).childCount }
        val answer = ViewModelProvider(turned.get()).get(CompareDetailViewModel::class.java).getLiveData
        val first = answer.value?.getOrNull()
        turned.recreate()
        // !== compares identity, so a kept old result does not end the wait.
        waitUntil("answered again") { answer.value?.getOrNull().let { it != null && it !== first } }
        assertEquals(chips, devices.map { turned.get().findViewById<ViewGroup>(it).childCount })
        list.rows()[0].findViewById<View>(R.id.compare_record_delete).performClick()
        val from = mark()
        answer("确定要删除吗?")
        sent("delete_hospital_pk", from)
        // A fresh list screen must show no rows and must have sent hospital_pk_list after the
        // delete.
        val again = start(CompareRecordActivity::class.java)
        waitUntil("gone") { again.findViewById<RecyclerView>(R.id.recyclerView).rows().isEmpty() && server.requests().drop(from).any { it["a"] == "hospital_pk_list" } }
    }

    @Test
    fun favouritesOpenAndCancel() {
        login()
        val main = start(MainActivity::class.java)
        favourite(main, "1001")
        favourite(main, "101", hospital = true)
        val page = openMine(main).view!!
        page.findViewById<View>(R.id.mine_favorite).performClick()
        val screen = follow(main) as FavoriteActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("listed") { list.rows().size == 2 }
        // The hospital, favourited last, is listed first, and the article second; each click
        // starts its detail with the id in its extra.
        list.rows()[0].findViewById<View>(R.id.collect_description).performClick()
        assertEquals("101", nextStarted(screen)!!.getStringExtra("hospital"))
        list.rows()[1].findViewById<View>(R.id.collect_title).performClick()
        assertEquals("1001", nextStarted(screen)!!.getStringExtra("articleId"))
        list.rows()[1].findViewById<View>(R.id.cancel_collect).performClick()
        val from = mark()
        answer("确定要取消收藏吗?")
        // Cancelling sends add_favorite again with the article's id.
        assertEquals("1001", sent("add_favorite", from)["id"])
        // The screen is opened inside offline, and the wait requires its error view to show.
        // Tapping that view afterwards must send collect_list and list the one remaining
        // favourite.
        val again = offline {
            start(FavoriteActivity::class.java).also { s -> waitUntil("error view") { s.findViewById<View>(R.id.loadErrorkRootView)?.isShown == true } }
        }
        again.findViewById<View>(R.id.loadErrorkRootView).performClick()
        waitUntil("gone") { server.requests().drop(from).any { it["a"] == "collect_list" } && again.findViewById<RecyclerView>(R.id.recyclerView).rows().size == 1 }
        assertFalse(again.findViewById<View>(R.id.loadErrorkRootView).isShown)
        // Favouriting hospital 101 again is expected to remove it. After the refresh the list must
        // be empty, the error view shown and the layout back at RefreshState.None.
        favourite(main, "101", hospital = true)
        val refresh = again.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        settle("emptied by refresh") { again.findViewById<RecyclerView>(R.id.recyclerView).rows().isEmpty() && again.findViewById<View>(R.id.loadErrorkRootView)?.isShown == true && refresh.state == RefreshState.None }
    }

    @Test
    fun todayShowsTipsAndFollowsLogin() {
        val today = start(TodayActivity::class.java)
        val bei = today.findViewById<WebView>(R.id.today_bei_tips_webView)
        // Tips reach the WebViews as a loaded javascript:setContent( URL, so the last loaded URL
        // shows the content was set.
        waitUntil("tips") { shadowOf(bei).lastLoadedUrl.startsWith("javascript:setContent(") }
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.today_status_layout_login).visibility)
        assertTrue(shadowOf(today.findViewById<WebView>(R.id.today_doctor_tips_webView)).lastLoadedUrl.startsWith("javascript:setContent(\""))
        today.findViewById<View>(R.id.today_status_layout_login).performClick()
        assertTrue(follow(today) is LoginActivity)
        login()
        waitUntil("user") { today.findViewById<View>(R.id.today_status_layout_info).visibility == View.VISIBLE }
        EventBus.getDefault().post(AccountChangeEvent("改名", ""))
        assertEquals("改名", today.findViewById<TextView>(R.id.today_status_nickname).text.toString())
        EventBus.getDefault().post(LogoutEvent())
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.today_status_layout_login).visibility)

        val thumbs = start(ThumbUpActivity::class.java)
        // The back button must finish ThumbUpActivity.
        thumbs.findViewById<View>(R.id.return_back).performClick()
        assertTrue(thumbs.isFinishing)
    }

    @Test
    fun comparisonsPageOnNextUrl() {
        login()
        val main = start(MainActivity::class.java)
        // Eleven comparisons, one more than the 10 rows the first page shows.
        repeat(11) { compare(main, "101", "102") }
        val shown = start(CompareRecordActivity::class.java)
        waitUntil("first page") { shown.findViewById<RecyclerView>(R.id.recyclerView).rows().size == 10 }
        // shown keeps its first page while other pages through to 11 rows and deletes the
        // eleventh. shown's pull-up must then get an empty page and keep its rows.
        val other = start(CompareRecordActivity::class.java)
        pagesThrough(other, "hospital_pk_list")
        deleteRow(other, 10, R.id.compare_record_delete, "delete_hospital_pk")
        val last = ViewModelProvider(shown).get(CompareRecordViewModel::class.java).dataListLiveData
        keepsRowsOnEmptyPage(shown, R.id.loadErrorkRootView) { last.value?.getOrNull()?.data?.list?.isEmpty() == true }
    }

    @Test
    fun favouritesPageUntilHasNextIsZero() {
        login()
        val main = start(MainActivity::class.java)
        // Eleven articles, 1001 to 1011.
        for (id in 1001..1011) favourite(main, id.toString())
        pagesThrough(start(FavoriteActivity::class.java), "collect_list")
        val shown = start(FavoriteActivity::class.java)
        waitUntil("first page") { shown.findViewById<RecyclerView>(R.id.recyclerView).rows().size == 10 }
        // Favouriting 1001 again is expected to remove it, leaving ten, and the check below
        // expects shown's next page to come back empty.
        favourite(main, "1001")
        val last = ViewModelProvider(shown).get(FavoriteViewModel::class.java).dataListLiveData
        keepsRowsOnEmptyPage(shown, R.id.loadErrorkRootView) { last.value?.getOrNull()?.data?.list?.isEmpty() == true }
    }

    @Test
    fun recordsPageAndAnEmptyLastPageKeepsTheRows() {
        login()
        // The 11 records are submitted through the service directly, not through the form.
        val service = ServiceCreator.create(MainPageService::class.java)
        runBlocking { repeat(11) { service.submitTreatRecord("牙痛$it", "2024-01-01", "天河悦齿口腔医院", "101", "300", "补牙") } }
        val shown = start(TreatRecordActivity::class.java)
        waitUntil("first page") { shown.listed().size == 10 }
        val other = start(TreatRecordActivity::class.java)
        pagesThrough(other, "seeing_doctor_list")
        deleteRow(other, 10, R.id.treat_record_delete, "delete_seeing_doctor")
        val last = ViewModelProvider(shown).get(TreatRecordViewModel::class.java).dataListLiveData
        keepsRowsOnEmptyPage(shown, R.id.more_treat_load_error) { last.value?.getOrNull()?.data?.list?.isEmpty() == true }
    }

    @Test
    fun recordFormUpdatesOnlyAnEditedRecordAndAddsAfterLeavingIt() {
        login()
        val screen = start(TreatRecordActivity::class.java)
        addRecord(screen, "牙痛")
        waitUntil("listed") { screen.listed() == listOf("牙痛") }
        screen.findViewById<RecyclerView>(R.id.recyclerView).rows()[0].findViewById<View>(R.id.treat_record_edit).performClick()
        // The form's heading changes while a row is being edited.
        assertEquals("修改记录", screen.findViewById<TextView>(R.id.tvTreatDetail).text.toString())
        screen.findViewById<View>(R.id.tvTreatRecord).performClick()
        val from = mark()
        addRecord(screen, "拔牙")
        assertTrue(server.requests().drop(from).none { it["a"] == "update_seeing_doctor" })
        waitUntil("both") { screen.listed() == listOf("拔牙", "牙痛") }
    }
}
