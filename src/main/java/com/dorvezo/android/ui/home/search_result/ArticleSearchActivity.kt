/*
 * Shows a paged list of article search results for a query passed in as an Intent extra. onCreate
 * reads the query and binds the adapter to the view model's own dataList. It wires pull-to-refresh
 * to a new search and pull-up to the next page, attaches observers, then starts the first search.
 * Each search response is merged into dataList according to the refresh layout's state at that
 * moment, and the response's next_url decides whether paging continues.
 */
package com.dorvezo.android.ui.home.search_result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class ArticleSearchActivity : BaseActivity() {
    /**
     * Built lazily on first use, which is the adapter creation in onCreate, through the factory
     * from InjectorUtil.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getArticleSearchViewModelFactory()).get(
            ArticleSearchViewModel::class.java
        )
    }

    private lateinit var adapter: ArticleSearchAdapter

    /**
     * Null when the extra is missing; the first search is then skipped, but a pull-to-refresh
     * still passes null to onSearch.
     */
    private var input: String? = ""

    private fun loadFinished() {
        findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
    }

    companion object {
        //伴生对象
        fun start(context: Context, input: String) {
            // The "input" key must match the one read by getStringExtra in onCreate.
            val intent = Intent(context, ArticleSearchActivity::class.java)
            intent.putExtra("input", input)
            context.startActivity(intent)
        }
    }

    override fun setupViews() {
        super.setupViews()
        findViewById<ImageView>(R.id.return_back_search).setOnClickListener {
            finish()
        }

        // Opens WebViewActivity at DorvezoApplication.dialog_url, with pic_share and warning_show
        // both false.
        findViewById<ImageView>(R.id.btn_swt).setOnClickListener {
            WebViewActivity.start(
                this,
                "正在转接...",
                DorvezoApplication.dialog_url,
                pic_share = false,
                warning_show = false
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)
        input = intent.getStringExtra("input")
        findViewById<TypefaceTextView>(R.id.input_text).text = input

        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .statusBarView(findViewById<View>(R.id.status_bar))
            .init()

        // The adapter holds the view model's list itself, so every change to dataList below must
        // be followed by a notify call.
        adapter = ArticleSearchAdapter(this, viewModel.dataList)
        val layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // With no item animator, reset or appended rows appear without change animations.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null


        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.onSearch(input)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel.onLoadMore()
        }

        // Observers are attached before the first search starts.
        observe()

        // On entry the layout is normally idle, so this first result replaces the list.
        input?.let { viewModel.onSearch(it) }
        findViewById<TypefaceTextView>(R.id.input_text).setOnClickListener {
            finish()
        }
    }


    fun loadMore() {
        // Loads the next page as a pull-up does, so it is appended to the rows left.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
    }

    fun setNoInterest(id: String) {
        viewModel.onSetNoInterest(id)
    }

    private fun observe() {

        // Guards against adding a second pair of observers.
        if (viewModel.requestSearchLiveData.hasObservers()) return
        // The no-interest result is observed with an empty callback and is not handled here.
        viewModel.setNoInterestLiveData.observe(this) { }
        viewModel.requestSearchLiveData.observe(
            this
        ) { result ->
            result.getOrNull()?.let { response ->
                loadFinished()

                // Only a search with no matches; an empty page while rows are listed ends paging below.
                if (response.data.list.isEmpty() && viewModel.dataList.isEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    showNoData("没有找到与\"$input\"相关的内容", "请尝试其他关键字")
                    //暂不支持下拉刷新
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
                }

                // Stored before the empty checks, so an empty page still updates the URL used for
                // the next load.
                viewModel.nextPageUrl = response.data.next_url

                // Reached after the no-match block above has already shown the empty view; this
                // closes the header or footer and stops.
                if (response.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty()) {

                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                    return@observe
                }

                if (response.data.list.isNullOrEmpty() && !viewModel.dataList.isEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    return@observe
                }

                // Example: with 20 rows listed and a 10-row page arriving in Loading, oldSize is
                // 20, rows 20 to 29 are inserted, and the list holds 30. None or Refreshing
                // replaces all rows instead.
                when (findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                    RefreshState.None, RefreshState.Refreshing -> {
                        viewModel.dataList.clear()
                        viewModel.dataList.addAll(response.data.list)
                        adapter.notifyDataSetChanged()
                    }
                    RefreshState.Loading -> {
                        val oldSize = viewModel.dataList.size
                        viewModel.dataList.addAll(response.data.list)
                        adapter.notifyItemRangeInserted(oldSize, response.data.list.size)
                    }
                    else -> {}
                }

                // A null or empty next_url marks the last page and blocks further pull-ups.
                if (response.data.next_url.isNullOrEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                }


            } ?: run {
                // On failure a tip from ResponseHandler is toasted, the spinner is hidden and the
                // header or footer is closed, while dataList is left unchanged.
                ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                loadFinished()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
            }
        }
    }

    /**
     * The ViewStub can inflate only once and then leaves the hierarchy, so later calls find no
     * stub and keep the first text.
     */
    private fun showNoData(msg: String, tip: String) {
        findViewById<LinearLayout>(R.id.article_search_root)
            ?.let {
                it.findViewById<ViewStub>(R.id.article_search_no_data_stub)?.let {
                    val retry: View? = it.inflate()
                    retry?.findViewById<TextView>(R.id.loadErrorText)?.text = msg
                    retry?.findViewById<TextView>(R.id.loadErrorTip)?.text = tip
                }
            }
    }
}
