/*
 * Shows paged article search results for a query passed in through the intent extra "input", in a
 * list the adapter shares with the view model through viewModel.dataList. Pull-to-refresh calls
 * viewModel.onSearch and pull-up calls viewModel.onLoadMore, and both results arrive at one
 * observer on requestSearchLiveData. That observer uses refreshLayout.state to decide whether a
 * page replaces the list (None or Refreshing) or is appended to it (Loading). It also stores
 * next_url on the view model and sets the footer state. The adapter calls back into loadMore and
 * setNoInterest when a row is dismissed.
 */
package com.dorvezo.android.ui.science.search_result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_article_search.*

class ArticleSearchResultActivity : BaseActivity() {

    companion object {
        /**
         * Puts the query under the "input" key, which onCreate reads back with getStringExtra.
         */
        fun start(context: Context, input: String) {
            val intent = Intent(context, ArticleSearchResultActivity::class.java)
            intent.putExtra("input", input)
            context.startActivity(intent)
        }
    }

    // Created on first access; ViewModelProvider returns the same instance for this activity
    // across configuration changes, so dataList and nextPageUrl outlive a recreated view.
    private val viewModel: ArticleSearchResultViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getArticleSearchResultViewModelFactory()).get(
            ArticleSearchResultViewModel::class.java
        )
    }
    private var input: String? = ""
    private lateinit var adapter: ArticleSearchResultAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)
        input = intent.getStringExtra("input")
        input_text.text = input
        //设置状态栏
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏
            .fitsSystemWindows(false)
            .statusBarView(status_bar)
            .init()
        // The adapter and the observer both change dataList, so the notify calls below rely
        // on it returning the list the adapter holds.
        adapter = ArticleSearchResultAdapter(this, viewModel.dataList)
        val layoutManager = LinearLayoutManager(getActivity())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        // With no item animator, rows inserted or removed through the notify calls appear without
        // animation.
        recyclerView.itemAnimator = null


        refreshLayout.setOnRefreshListener {
            viewModel.onSearch(input)
        }

        refreshLayout.setOnLoadMoreListener {
            viewModel.onLoadMore()
        }

        observe()

        // The refresh layout is still in state None here, so this first result takes the replace
        // branch in the observer.
        input?.let { viewModel.onSearch(it) }
        input_text.setOnClickListener { finish() }
    }

    // Runs on both failure and success, so the loading view is hidden whatever the result.
    private fun loadFinished() {
        loading?.visibility = View.GONE
    }


    /**
     * 初始化视图
     */
    override fun setupViews() {
        super.setupViews()
        return_back_search.setOnClickListener {
            finish()
        }
        // Opens WebViewActivity on DorvezoApplication.dialog_url with sharing and the warning
        // turned off.
        btn_swt.setOnClickListener {
            WebViewActivity.start(
                this,
                "正在转接...",
                DorvezoApplication.dialog_url,
                pic_share = false,
                warning_show = false
            )
        }
    }

    fun loadMore() {
        // Loads the next page as a pull-up does, so it is appended to the rows left.
        refreshLayout.autoLoadMore()
    }

    // Passes the dismissed row's id to the view model; the adapter has already removed the row
    // from dataList.
    fun setNoInterest(id: String) {
        viewModel.onSetNoInterest(id)
    }

    /**
     * 监视
     */
    private fun observe() {
        // The observer does nothing with the value; it only keeps setNoInterestLiveData observed
        // while this activity is started.
        viewModel.setNoInterestLiveData.observe(this, Observer { })

        // Registers only when there is no observer yet, so a second call cannot add another
        // observer that would add each page to dataList twice.
        if (!viewModel.requestSearchLiveData.hasObservers()) {
            viewModel.requestSearchLiveData.observe(this, Observer { result ->
                val data = result.getOrNull()
                // On failure a toast is shown and the loading view, header and footer are closed.
                if (data == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    loadFinished()
                    refreshLayout.closeHeaderOrFooter()
                    return@Observer
                }
                loadFinished()
                // A search with no matches shows the message and turns off pull-to-refresh; an
                // empty page while rows are listed only ends paging (below).
                if (data.data.list.isEmpty() && viewModel.dataList.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    showNoData("没有找到与\"$input\"相关的内容", "请尝试其他关键字")
                    refreshLayout.setEnableRefresh(false)
                }

                // Stored before the list is updated, and also when the page is empty or next_url
                // is null.
                viewModel.nextPageUrl = data.data.next_url
                when {
                    // No rows and no results: the no-data view was already shown above, so this
                    // only closes the header or footer.
                    data.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty() -> {
                        refreshLayout.closeHeaderOrFooter()
                    }
                    data.data.list.isNullOrEmpty() && viewModel.dataList.isNotEmpty() -> {
                        //没有更多数据了
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    else -> {
                        // Example: with 10 rows listed and a 10-item page arriving while Loading,
                        // position is 10 and rows 10 to 19 are inserted. In any other state the
                        // page is dropped, but the footer is still updated below.
                        when (refreshLayout.state) {
                            RefreshState.None, RefreshState.Refreshing -> {
                                viewModel.dataList.clear()
                                viewModel.dataList.addAll(data.data.list)
                                adapter.notifyDataSetChanged()
                            }
                            RefreshState.Loading -> {
                                val position = viewModel.dataList.size
                                viewModel.dataList.addAll(data.data.list)
                                adapter.notifyItemRangeInserted(position, data.data.list.size)
                            }
                            else -> {
                            }
                        }

                        // A null or empty next_url marks the last page, so further pull-ups report
                        // no more data.
                        if (data.data.next_url.isNullOrEmpty()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.closeHeaderOrFooter()
                        }
                    }
                }
            })
        }
    }

    /**
     * 无数据 类似404
     */
    private fun showNoData(content: String, tips: String) {
        // A ViewStub leaves the hierarchy once it is inflated, so on a later call findViewById
        // returns null and the safe calls leave the texts already shown.
        if (article_search_root != null) {
            val noDataLayout = article_search_root.findViewById<ViewStub>(R.id.viewStubNoData)
            val noDataView = noDataLayout?.inflate()
            noDataView?.findViewById<TextView>(R.id.loadErrorText)?.text = content
            noDataView?.findViewById<TextView>(R.id.loadErrorTip)?.text = tips
        }
    }

}
