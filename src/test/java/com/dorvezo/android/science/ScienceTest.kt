/*
 * Robolectric tests for the 科普 tab, the article detail screen and article search, driving real
 * activities and fragments against the test server in AppTest.server. Each test checks both what
 * the views show and which requests the app sent. Requests are counted from a snapshot of
 * server.requests().size, so traffic from earlier steps is ignored. Pages of the category pager
 * are found in the science fragment's child fragment manager by the tags "f0", "f1" and so on, and
 * their rows are read from each page's view model.
 */
package com.dorvezo.android.science

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dorvezo.android.AppTest
import com.dorvezo.android.R
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.science.article.ArticleFragment
import com.dorvezo.android.ui.science.article_detail.ArticleDetailActivity
import com.dorvezo.android.ui.science.search_result.ArticleSearchResultActivity
import com.dorvezo.android.ui.science.search_result.ArticleSearchResultViewModel
import com.dorvezo.android.ui.search.article.ArticleSearchFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScienceTest : AppTest() {

    /**
     * Waits until the child fragment tagged "f" plus the page index has a view, then returns it.
     * The cast fails the test if that page is not an ArticleFragment.
     */
    private fun page(science: Fragment, i: Int): ArticleFragment {
        settle("page $i") { science.childFragmentManager.findFragmentByTag("f$i")?.view != null }
        return science.childFragmentManager.findFragmentByTag("f$i") as ArticleFragment
    }

    /**
     * Ids in list order, so tests can compare order and not just membership.
     */
    private fun ids(f: ArticleFragment) = f.viewModel.dataList.map { it.id }

    /**
     * Class name of an explicit intent's target; a null intent or one without a component throws
     * here, so a screen that never started fails at this point.
     */
    private fun startedClass(i: Intent?) = i!!.component!!.className

    /**
     * Covers the category page's first load, view types per row, automatic paging after
     * dismissals, paging to the end, dismissal feedback, pull-to-refresh and opening an article.
     */
    @Test
    fun scienceTabListsRefreshesPagesDismissesAndOpensArticles() {
        // Index 1 matches the fragment tag "main_tab_1" that openTab waits for.
        val (main, science) = openTab("科普", 1)
        val f = page(science, 0)
        val rv = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = f.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A full first page holds 10 rows.
        settle("first page") { rv.adapter!!.itemCount == 10 }
        // Each row's view type must follow its own image type: img_type "3" gives 24 and any other
        // value gives 25.
        val types = f.viewModel.dataList.indices.map { rv.adapter!!.getItemViewType(it) }
        assertEquals(f.viewModel.dataList.map { if (it.img_info.img_type == "3") 24 else 25 }, types)
        // Both kinds must be present, so the check above cannot pass with only one layout.
        assertTrue(24 in types && 25 in types)
        // After the first six rows are dismissed, the old rows at positions 6 to 9 must end up on
        // top, still in order.
        val kept = ids(f).drop(6)
        // Always dismisses row 0. settle { true } idles the looper for 100 ms once, so each
        // removal is laid out before the next click.
        repeat(6) { row(rv, 0).findViewById<View>(R.id.article_remove).performClick(); settle { true } }
        // With only 4 rows left, the list fetches the next page by itself: 4 + 10 = 14 rows, and
        // RefreshState.None shows the load-more has finished.
        settle("next page appended") { ids(f).size == 14 && refresh.state == RefreshState.None }
        assertEquals(kept, ids(f).take(4))
        // Loads more until nextPageUrl is null or empty. Each pass must add rows, otherwise settle
        // never sees its condition.
        while (!f.viewModel.nextPageUrl.isNullOrEmpty()) {
            val n = rv.adapter!!.itemCount
            refresh.autoLoadMore()
            settle("next page") { rv.adapter!!.itemCount > n && refresh.state == RefreshState.None }
        }
        // 19 rows in total with this server's data after the six dismissals. The next assertion
        // checks that no id repeats across pages.
        assertEquals(19, rv.adapter!!.itemCount)
        assertEquals(ids(f).size, ids(f).toSet().size)
        val gone = ids(f)[0]
        row(rv, 0).findViewById<View>(R.id.article_remove).performClick()
        // The toast appears at the click itself, before any reply.
        assertEquals("收到反馈，将减少类似推荐", lastToast())
        assertFalse(gone in ids(f))
        // The dismissal is reported as a set_no_interest request carrying the article id.
        settle("set_no_interest") { sent("set_no_interest").any { it["id"] == gone } }
        val before = server.requests().size
        refresh.autoRefresh()
        // A refresh must send a new news request and return to one page of 10 rows. The dismissed
        // article must still be absent.
        settle("reload") { sent("news", before).isNotEmpty() && ids(f).size == 10 && refresh.state == RefreshState.None }
        assertFalse(gone in ids(f))
        // Tapping the title opens ArticleDetailActivity and passes the row's id as "articleId".
        row(rv, 0).findViewById<View>(R.id.tv_title).performClick()
        val opened = nextStarted(main)
        assertEquals(ArticleDetailActivity::class.java.name, startedClass(opened))
        assertEquals(ids(f)[0], opened!!.getStringExtra("articleId"))
    }

    /**
     * Each category tab must send exactly one news request with its own oral_project, and its page
     * must show only articles of that category.
     */
    @Test
    fun eachScienceTabRequestsItsOwnCategory() {
        // Taken before the tab opens, because the first page ("推荐") loads without a tap.
        val first = server.requests().size
        val (_, science) = openTab("科普", 1)
        // Pairs each tab label with the oral_project value its request must carry. An empty value
        // means the parameter is absent, since a missing key is read as "" below.
        val tabs = listOf("推荐" to "", "种植牙" to "6968", "牙齿矫正" to "6812", "烤瓷牙" to "6844", "补牙" to "6766", "洗牙" to "6767")
        // Reads the server's data file to map article ids to their category, so the returned
        // articles are checked as well as the request.
        val data = com.google.gson.JsonParser().parse(java.io.File("stubs/server/data.json").readText()).asJsonObject
        val catOf = data.getAsJsonArray("articles").associate { a -> a.asJsonObject["id"].asString to a.asJsonObject["cat"].asString }
        for ((i, tab) in tabs.withIndex()) {
            val before = if (i == 0) first else server.requests().size
            if (i > 0) tap(science.requireView().findViewById(R.id.tabLayout), tab.first)
            val f = page(science, i)
            settle("tab ${tab.first}") { f.viewModel.dataList.isNotEmpty() }
            // Exactly one news request may follow the snapshot. For example, tapping "种植牙" must
            // give the list ["6968"], and a second or a missing request fails.
            assertEquals(listOf(tab.second), sent("news", before).map { it["oral_project"] ?: "" })
            // Skipped for the first tab, whose empty value names no category.
            if (tab.second.isNotEmpty()) assertEquals(setOf(tab.second), ids(f).map { catOf[it] }.toSet())
        }
    }

    /**
     * The detail screen loads an HTML template, then pushes the article into it. It also opens
     * related hospitals and articles, hides the related section once emptied, and sends a
     * logged-out favourite through login.
     */
    @Test
    fun articleDetailShowsContentRelatedItemsAndFavouritesAfterLogin() {
        // The id "1001" must exist in the server's data.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ArticleDetailActivity::class.java).putExtra("articleId", "1001")
        val detail = start(ArticleDetailActivity::class.java, intent)
        val web = detail.findViewById<WebView>(R.id.article_webView)
        assertEquals("file:///android_asset/html/article.html", shadowOf(web).lastLoadedUrl)
        // The Robolectric WebView shadow does not fire onPageFinished, so the test calls it. The
        // article content is only pushed after this call.
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/html/article.html")
        val title = detail.findViewById<TextView>(R.id.article_title)
        settle("article") { title.text.isNotEmpty() }
        assertTrue(detail.findViewById<TextView>(R.id.article_detail_nickname).text.isNotEmpty())
        assertTrue(detail.findViewById<TextView>(R.id.article_detail_date).text.startsWith("发布于 "))
        // Content arrives as a javascript: URL calling setContent with a string that starts with
        // "<p>".
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:setContent(\"<p>"))
        val hospitals = detail.findViewById<RecyclerView>(R.id.hospitalRelatedRecycleView)
        row(hospitals, 0).findViewById<View>(R.id.hospital_item).performClick()
        assertEquals(HospitalDetailActivity::class.java.name, startedClass(nextStarted(detail)))
        val related = detail.findViewById<RecyclerView>(R.id.articleRelatedRecycleView)
        row(related, 0).findViewById<View>(R.id.tv_title).performClick()
        assertEquals(ArticleDetailActivity::class.java.name, startedClass(nextStarted(detail)))
        // Dismisses the top related article until none are left.
        while (related.adapter!!.itemCount > 0) row(related, 0).findViewById<View>(R.id.article_remove).performClick()
        // An empty related list hides the whole related section.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layout_related_article).visibility)
        detail.findViewById<View>(R.id.btn_swt_article).performClick()
        assertEquals(WebViewActivity::class.java.name, startedClass(nextStarted(detail)))
        val favourite = detail.findViewById<TextView>(R.id.article_detail_favorite)
        // While logged out, favouriting starts LoginActivity tagged "add_favorite". Logging in
        // with that tag then completes the favourite.
        favourite.performClick()
        val loginIntent = nextStarted(detail)!!
        assertEquals(LoginActivity::class.java.name, startedClass(loginIntent))
        assertEquals("add_favorite", loginIntent.getStringExtra("tag"))
        login(tag = "add_favorite")
        // The label toggles between "已收藏" and "收 藏", with a space in the latter, and each change
        // shows its own toast.
        settle("favourited") { favourite.text == "已收藏" }
        assertEquals("收藏成功", lastToast())
        favourite.performClick()
        settle("unfavourited") { favourite.text == "收 藏" }
        assertEquals("已取消收藏", lastToast())
    }

    /**
     * Search opens as a fragment over MainActivity. Each query starts the result screen with the
     * text as "input", and a tapped hot keyword is sent as the request's search parameter.
     */
    @Test
    fun articleSearchShowsHotKeywordsHistoryAndMatchingArticles() {
        val (main, science) = openTab("科普", 1)
        science.requireView().findViewById<View>(R.id.tvArticleSearch).performClick()
        // The search fragment is added to the activity's own fragment manager, not to the tab's
        // child manager.
        settle("overlay") { main.supportFragmentManager.fragments.any { it is ArticleSearchFragment && it.view != null } }
        val overlay = main.supportFragmentManager.fragments.first { it is ArticleSearchFragment }.requireView()
        val hot = overlay.findViewById<RecyclerView>(R.id.recyclerView)
        settle("hot keywords") { hot.adapter!!.itemCount == 6 }
        assertEquals("种植牙", (row(hot, 0).findViewById<TextView>(R.id.tvKeywords)).text)
        val query = overlay.findViewById<EditText>(R.id.etQuery)
        // An empty query is refused with a toast.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请先输入要搜索的内容", lastToast())
        for (q in listOf("洗牙", "种植")) {
            query.setText(q)
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            assertEquals(q, nextStarted(main)!!.getStringExtra("input"))
        }
        val chips = overlay.findViewById<android.view.ViewGroup>(R.id.search_history_container)
        // History is newest first: "种植" was searched last, so it comes before "洗牙".
        assertEquals(listOf("种植", "洗牙"), texts(chips))
        tap(chips, "洗牙")
        assertEquals("洗牙", nextStarted(main)!!.getStringExtra("input"))
        // Tapping a hot keyword searches it directly. The next lines check that the result request
        // sends "种植牙" as search.
        row(hot, 0).performClick()
        val results = follow(main) as ArticleSearchResultActivity
        val rv = results.findViewById<RecyclerView>(R.id.recyclerView)
        settle("results") { rv.adapter!!.itemCount > 0 }
        val found = sent("news").last()
        assertEquals("种植牙", found["search"])
        // Clearing history hides the whole chip container.
        overlay.findViewById<View>(R.id.img_clear_history).performClick()
        assertEquals(View.GONE, chips.visibility)
        val none = start(ArticleSearchResultActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), ArticleSearchResultActivity::class.java).putExtra("input", "无此内容"))
        // A query with no match shows the error text, which quotes the query.
        settle("no match") { none.findViewById<TextView>(R.id.loadErrorText)?.text == "没有找到与\"无此内容\"相关的内容" }
    }

    /**
     * Two result screens for the same query are used. One takes dismissals, and the other takes an
     * empty last page and a failed refresh, so their lists do not affect each other.
     */
    @Test
    fun searchResultsAppendAfterDismissalsKeepRowsOnAnEmptyLastPageAndStopOnFailure() {
        fun results() = start(ArticleSearchResultActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), ArticleSearchResultActivity::class.java).putExtra("input", "和"))
        val shown = results()
        val shownList = shown.findViewById<RecyclerView>(R.id.recyclerView)
        settle("first page") { shownList.adapter!!.itemCount == 10 }
        val other = results()
        val rv = other.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the adapter's own list, which is what the rows show.
        val rows = (rv.adapter as com.dorvezo.android.ui.science.search_result.ArticleSearchResultAdapter).dataList
        settle("first page again") { rows.size == 10 }
        // Snapshot for counting the set_no_interest requests that follow.
        val from = server.requests().size
        val kept = rows.drop(6).map { it.id }
        repeat(6) { row(rv, 0).findViewById<View>(R.id.article_remove).performClick(); settle { true } }
        // Of 10 rows, 4 remain after six dismissals, and the automatic next page brings the list
        // to 6 with this data.
        settle("next page appended") { rows.size == 6 }
        assertEquals(kept, rows.take(4).map { it.id })
        // Dismisses the two appended rows at position 4. With the earlier six, that makes 8
        // set_no_interest requests after the snapshot.
        repeat(2) { row(rv, 4).findViewById<View>(R.id.article_remove).performClick(); settle { true } }
        settle("dismissed") { sent("set_no_interest", from).size == 8 }

        val refresh = shown.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The LiveData holds a Result: getOrNull gives the reply on success, and isFailure marks a
        // failed request.
        val search = ViewModelProvider(shown).get(ArticleSearchResultViewModel::class.java).requestSearchLiveData
        refresh.autoLoadMore()
        // Load-more reaches a page with an empty list. The 10 rows must stay, and no error text
        // may show, because takeIf { it.isShown } yields null when the view is hidden or absent.
        settle("empty last page") { search.value?.getOrNull()?.data?.list?.isEmpty() == true && refresh.state == RefreshState.None }
        assertEquals(10, shownList.adapter!!.itemCount)
        assertEquals(null, shown.findViewById<TextView>(R.id.loadErrorText)?.takeIf { it.isShown })
        // With the network cut, the refresh fails. RefreshState.None shows the header was closed,
        // not left spinning.
        offline {
            refresh.autoRefresh()
            settle("failed refresh") { search.value?.isFailure == true && refresh.state == RefreshState.None }
        }
    }

    /**
     * After a selected category page is recreated together with its activity, it must still
     * request its own category.
     */
    @Test
    fun recreatedScienceTabKeepsEachPagesCategory() {
        // Built through Robolectric's controller so the same activity can be recreated later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(controller.get().window.decorView, "科普")
        settle("science tab") { controller.get().supportFragmentManager.findFragmentByTag("main_tab_1")?.view != null }
        tap(controller.get().supportFragmentManager.findFragmentByTag("main_tab_1")!!.requireView().findViewById(R.id.tabLayout), "种植牙")
        settle("implant page") { controller.get().supportFragmentManager.findFragmentByTag("main_tab_1")!!.childFragmentManager.findFragmentByTag("f1")?.view != null }
        val before = server.requests().size
        // recreate() destroys and rebuilds the activity, and controller.get() then returns the new
        // instance. Page "f1" must request oral_project 6968 again.
        controller.recreate()
        val f = page(controller.get().supportFragmentManager.findFragmentByTag("main_tab_1")!!, 1)
        settle("implant articles") { f.viewModel.dataList.isNotEmpty() }
        assertTrue(sent("news", before).any { it["oral_project"] == "6968" })
    }

    /**
     * A dismissal on the result screen sends one set_no_interest with the row's id, sends no new
     * search, and removes the row locally (10 to 9).
     */
    @Test
    fun searchResultDismissSendsSetNoInterestAndNoSearch() {
        val results = start(ArticleSearchResultActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), ArticleSearchResultActivity::class.java).putExtra("input", "牙"))
        val rv = results.findViewById<RecyclerView>(R.id.recyclerView)
        settle("results") { rv.adapter!!.itemCount == 10 }
        val gone = (rv.adapter as com.dorvezo.android.ui.science.search_result.ArticleSearchResultAdapter).dataList[0].id
        val before = server.requests().size
        row(rv, 0).findViewById<View>(R.id.article_remove).performClick()
        settle("set_no_interest") { sent("set_no_interest", before).isNotEmpty() }
        assertEquals(gone, sent("set_no_interest", before).single()["id"])
        assertEquals(emptyList<Any>(), sent("news", before))
        assertEquals(9, rv.adapter!!.itemCount)
    }
}
