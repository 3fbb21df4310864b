/*
 * Shows the user's favorites as a paged list with pull-to-refresh and load-more, backed by a
 * FavoriteViewModel. onCreate builds the RecyclerView over the view model's dataList, forwards the
 * refresh layout's gestures to the view model, registers observers and then asks for the first
 * page. Each result arrives on dataListLiveData, and the observer uses the SmartRefreshLayout
 * state to decide whether to replace the list (None or Refreshing) or append to it (Loading).
 * Failures and empty pages show an inflated error view that can be tapped to retry. The adapter
 * calls cancelCollect back into this activity to remove a favorite.
 */
package com.dorvezo.android.ui.mine.favorite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.R
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.ResultFavorite
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class FavoriteActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FavoriteActivity::class.java))
        }
    }

    /**
     * Built lazily on first use in onCreate; ViewModelProvider keeps the same instance across
     * configuration changes, so dataList survives a rotation.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getFavoriteViewModelFactory())
            .get(FavoriteViewModel::class.java)
    }
    /**
     * Assigned in onCreate before observe() registers the observer that uses it.
     */
    private lateinit var adapter: FavoriteAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_favorite)

        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }

        // RecyclerView 初始化
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter gets viewModel.dataList itself, not a copy, so the observer's clear/addAll
        // and the adapter's removals all change one list; each change needs a matching notify
        // call.
        adapter = FavoriteAdapter(this, viewModel.dataList)
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null

        // 刷新
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Both listeners only start a request; the result comes back through dataListLiveData,
        // where the layout's current state says how to merge it.
        refreshLayout.setOnRefreshListener { viewModel.onRefresh() }
        refreshLayout.setOnLoadMoreListener { viewModel.onLoadMore() }

        observe()

        // During this first request the layout state is None, so the observer treats the result
        // like a refresh and replaces the list.
        viewModel.onRefresh()
    }

    private fun observe() {
        viewModel.dataListLiveData.observe(this) {
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            val response = it.getOrNull()
            if (response == null) {
                val tips = ResponseHandler.getFailureTips(it.exceptionOrNull())
                // With nothing on screen the error view is shown, and tapping it retries; if rows
                // are already shown they stay and only a toast appears.
                if (viewModel.dataList.isEmpty()) {
                    loadFailed(tips)
                } else {
                    tips.showToast()
                }
                // Ends whichever header or footer animation is running, so the layout leaves the
                // Refreshing or Loading state.
                refreshLayout.closeHeaderOrFooter()  // 先关闭
                return@observe
            }

            // An empty first page or refresh shows the error view and turns off pull-to-refresh; a
            // page with rows hides it and turns it back on. An empty load-more page only ends paging.
            if (response.data.list.isEmpty() && refreshLayout.state != RefreshState.Loading) {
                loadFailed("暂无数据")
                refreshLayout.setEnableRefresh(false)
            } else {
                findViewById<View>(R.id.loadErrorkRootView)?.visibility = View.GONE
                refreshLayout.setEnableRefresh(true)
            }

            loadFinished()

            // The next-page URL is stored on every successful response, including empty ones,
            // before the early returns below.
            viewModel.nextPageUrl = response.data.next_url

            when {
                // For example, a refresh that returns no rows while the list is empty has nothing
                // to merge, so it only closes the header.
                response.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty() -> {
                    refreshLayout.closeHeaderOrFooter()
                    return@observe
                }
                // A load-more that returns no rows switches the footer to its no-more-data state
                // instead of appending.
                response.data.list.isNullOrEmpty() && refreshLayout.state == RefreshState.Loading -> {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    return@observe
                }
            }

            //获取当前刷新状态
            when (refreshLayout.state) {
                // 下拉刷新或者第一次执行
                RefreshState.None, RefreshState.Refreshing -> {
                    viewModel.dataList.clear()
                    viewModel.dataList.addAll(response.data.list)
                    adapter.notifyDataSetChanged()
                }
                // 加载更多
                RefreshState.Loading -> {
                    // The size is read before addAll to give the insert start: with 20 rows shown
                    // and 10 new ones, this calls notifyItemRangeInserted(20, 10).
                    val count = viewModel.dataList.size
                    viewModel.dataList.addAll(response.data.list)
                    adapter.notifyItemRangeInserted(count, response.data.list.size)
                }
                else -> {}
            }

            // has_next is compared as the string "0"; any other value leaves load-more enabled.
            if (response.data.has_next == "0") {
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                refreshLayout.closeHeaderOrFooter()
            }
        }
        viewModel.cancelCollectLiveData.observe(this) {
            val response: ResultFavorite? = it.getOrNull()
        }
    }

    // 加载失败
    private fun loadFailed(msg: String) {
        // Setting a ViewStub VISIBLE inflates it and removes the stub from the layout, so the
        // lookup returns null afterwards; the inflated view, hidden once a page came, is shown
        // again instead.
        findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        val loadErrorView = findViewById<ViewStub>(R.id.loadErrorView)
        if (loadErrorView != null) {
            loadErrorView.visibility = View.VISIBLE
            // The retry listener is attached only when the stub is first inflated; later failures
            // reuse the same view and listener.
            findViewById<RelativeLayout>(R.id.loadErrorkRootView)?.setOnClickListener { viewModel.onRefresh() }
        } else findViewById<View>(R.id.loadErrorkRootView)?.visibility = View.VISIBLE
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show()
    }

    // 加载结束
    private fun loadFinished() {
        findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
    }

    // 状态栏
    override fun setupViews() {
        super.setupViews()
        // Makes the status bar transparent without padding the content for system windows, so the
        // layout draws under it.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

    /**
     * The adapter has already removed the row locally before it calls this; the server's answer
     * arrives on cancelCollectLiveData.
     */
    fun cancelCollect(id: String, modelid: String) {
        viewModel.onCancelCollect(id, modelid)
    }
}
