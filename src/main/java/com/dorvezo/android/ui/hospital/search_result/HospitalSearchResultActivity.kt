/*
 * Shows hospital search results for the query passed in the "input" extra, fetching pages through
 * the view model and listing them in a RecyclerView. The adapter and the view model share one
 * list: the observer on requestSearchLiveData is the only code here that changes it, replacing it
 * after a first search or a refresh and appending after a load-more. The header and footer of the
 * SmartRefreshLayout are closed, or marked as having no more data, from that same observer. It
 * also shows an empty-state message once when a search finds nothing. The first search starts at
 * the end of onCreate, after the observer is registered, so its result is not missed.
 */
package com.dorvezo.android.ui.hospital.search_result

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
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class HospitalSearchResultActivity : BaseActivity() {

    private lateinit var adapter: HospitalSearchResultAdapter
    /**
     * Created on first access, which is the adapter setup in onCreate, so the view model exists
     * before any search starts.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.getHospitalSearchResultViewModelFactory()
        ).get(HospitalSearchResultViewModel::class.java)
    }

    /**
     * Starts empty but becomes null if the extra is absent; a null value skips the first search in
     * onCreate, while a later pull-to-refresh still passes it on.
     */
    private var input: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)

        input = intent.getStringExtra("input")
        findViewById<TypefaceTextView>(R.id.input_text).text = input
        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(false).statusBarView(findViewById<View>(R.id.status_bar)).init()

        // Gets the view model's own list instance, not a copy, so changes made in observe only
        // need a notify call to appear.
        adapter = HospitalSearchResultAdapter(this, viewModel.dataList)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@HospitalSearchResultActivity.adapter
            setHasFixedSize(true)
            // Turns off the default item animations for inserts and data-set changes.
            itemAnimator = null
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.onSearch(input)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadMore()
        }

        // Registered before the first onSearch call so the first result reaches the observer.
        observe()

        input?.let { viewModel.onSearch(it) }

        findViewById<TypefaceTextView>(R.id.input_text).setOnClickListener {
            finish()
        }
    }


    private fun loadFinished() {
        // Null-safe, so it does nothing if the layout has no spinner with this id.
        findViewById<ProgressBar>(R.id.loading)?.let { loading ->
            loading.visibility = View.GONE
        }
    }
    //点击事件设置
    override fun setupViews() {
        super.setupViews()
        //返回
        findViewById<ImageView>(R.id.return_back_search).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.btn_swt).setOnClickListener {
            // Opens the web page at DorvezoApplication.dialog_url with the given title text.
            WebViewActivity.start(this, "正在转接...", DorvezoApplication.dialog_url, false, false)
        }
    }
    //加载更多数据
    fun loadMore() {
            viewModel.onLoadMore()
    }

    private fun observe() {
        // Stops a second observer being added, which would apply each page to the list twice.
        if (viewModel.requestSearchLiveData.hasObservers())
            return
        viewModel.requestSearchLiveData.observe(this, { data ->
            when (val page = data.getOrNull()) {
                // A missing page is treated as a failure: it shows the error tip, hides the
                // spinner and closes any active header or footer so the user can try again.
                null -> {
                    ResponseHandler.getFailureTips(data.exceptionOrNull()).showToast()
                    loadFinished()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                }
                else -> {
                    loadFinished()
                    // A search with no matches ends load-more, shows the empty-state message with
                    // the query and turns off pull-to-refresh; an empty page while rows are listed
                    // only ends paging (below).
                    if (page.data.list.isEmpty() && viewModel.dataList.isEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        showNoData("没有找到与\"${input}\"相关的内容", "请尝试其他关键字")
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
                    }
                    // Stored before the list is handled, so the next onLoadMore call can use this
                    // page's link even when the page is empty.
                    viewModel.nextPageUrl = page.data.next_url
                    when {
                        // Nothing was found and no rows are listed, so only the header or footer
                        // is closed; the empty-state view was already shown above.
                        page.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty() -> {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                        }
                        // An empty page after rows already exist means the last page was reached.
                        page.data.list.isNullOrEmpty() && viewModel.dataList.isNotEmpty() -> {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        }
                        else -> {
                            // The layout state decides how to merge. None covers the first search
                            // from onCreate and Refreshing covers pull-to-refresh, so both replace
                            // the list. Loading appends. Any other state drops the page.
                            when (findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                                RefreshState.None, RefreshState.Refreshing -> {
                                    viewModel.dataList.clear()
                                    viewModel.dataList.addAll(page.data.list)
                                    adapter.notifyDataSetChanged()
                                }
                                RefreshState.Loading -> {
                                    // For example, with 20 rows and a page of 10, rows 20 to 29
                                    // are reported as inserted.
                                    val start = viewModel.dataList.size
                                    viewModel.dataList.addAll(page.data.list)
                                    adapter.notifyItemRangeInserted(start, page.data.list.size)
                                }
                                else -> {}
                            }
                            // An empty or missing next link ends paging; otherwise the footer is
                            // closed so more can load.
                            if (page.data.next_url.isNullOrEmpty()) {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                            }
                        }
                    }
                    }

                }
        })
    }

    private fun showNoData(msg: String, tip: String) {
        // inflate() removes the stub from the hierarchy, so a later call finds no stub and changes
        // nothing; the message is set only once.
        findViewById<LinearLayout>(R.id.article_search_root)?.findViewById<ViewStub>(R.id.no_Data_stub)?.run {
            inflate()?.run {
                findViewById<TextView>(R.id.loadErrorText)?.text = msg
                findViewById<TextView>(R.id.loadErrorTip)?.text = tip
            }
        }
    }

    companion object {
        /**
         * Passes the query under the "input" key that onCreate reads.
         */
        fun start(context: Context, input: String) {
            context.startActivity(Intent(context, HospitalSearchResultActivity::class.java).apply {
                putExtra("input", input)
            })
        }
    }
}
