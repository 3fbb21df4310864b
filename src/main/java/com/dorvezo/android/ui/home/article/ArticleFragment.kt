/*
 * Shows one tab's paged article list. A RecyclerView draws the view model's dataList, and both
 * pull-to-refresh and pull-up load-more are handed to the view model. Results come back on
 * dataListLiveData. The observer reads the refresh layout's current state to decide whether to
 * replace the rows or append them, and it stores the next page URL. A failure with no rows shows
 * an error view with a retry, while a failure with rows only shows a toast.
 */
package com.dorvezo.android.ui.home.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.ui.common.ui.BaseFragment
import com.dorvezo.android.util.GlobalUtil
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class ArticleFragment : BaseFragment() {

    // Kept in the arguments, so a fragment the system recreates keeps its tab.
    val index by lazy { requireArguments().getInt("index") }

    private lateinit var adapter: ArticleAdapter

    /**
     * Scoped to this fragment through the injected factory, so dataList and nextPageUrl outlive
     * the fragment's view.
     */
    val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getArticleViewModelFactory())
            .get(ArticleViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_refresh_layout, container, false)
        return super.onCreateView(root)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter holds the view model's own list object, so the observer can change dataList
        // and then notify the adapter. Any change made to the list elsewhere must also notify it.
        adapter = ArticleAdapter(this, viewModel.dataList)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // With no item animator, notifyDataSetChanged and range inserts redraw at once, without
        // change animations.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // A refresh passes the tab index. A load-more does not, and depends on the nextPageUrl
        // that the observer stored from the last response.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.onRefresh(index)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel.onLoadMore()
        }
        observe()
    }

    override fun loadDataOnce() {
        super.loadDataOnce()
        startLoading()
    }

    /**
     * Also used as the retry action of the error view shown by loadFailed.
     */
    override fun startLoading() {
        super.startLoading()
        viewModel.onRefresh(index)
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) { startLoading() }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is RefreshEvent) {
            // Compares exact classes, so the event must name ArticleFragment itself. A subclass
            // would not match.
            if (this.javaClass == messageEvent.activityClass) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                // Only a list with rows is scrolled back to its top.
                if ((requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                }
            }
        }
    }

    private fun observe() {
        viewModel.dataListLiveData.observe(viewLifecycleOwner, Observer { result ->
            val response = result.getOrNull()
            if (response != null) {
                loadFinished()
                // Each successful response overwrites the app-wide dialog_url.
                DorvezoApplication.dialog_url = response.dialog_url

                // Set before the empty checks, so even an empty page updates where the next
                // load-more will read from.
                viewModel.nextPageUrl = response.data.next_url
                // A first load with no rows closes the header or footer and leaves the list empty,
                // without an error view.
                if (response.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                    return@Observer
                }
                // An empty load-more page means paging has ended; an empty refresh clears the list below.
                if (response.data.list.isNullOrEmpty() && requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).state == RefreshState.Loading) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    return@Observer
                }
                // The state is read while the header or footer is still open, and that tells which
                // request this response answers. None covers the first load from startLoading,
                // which opens no header.
                when (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                    // 刷新 & Other
                    RefreshState.None, RefreshState.Refreshing -> {
                        viewModel.dataList.clear()
                        viewModel.dataList.addAll(response.data.list)
                        adapter.notifyDataSetChanged()
                    }

                    // 加载
                    RefreshState.Loading -> {
                        // With 20 rows shown and 10 new ones, positionStart is 20 and rows 20 to
                        // 29 are inserted.
                        val positionStart = viewModel.dataList.size
                        viewModel.dataList.addAll(response.data.list)
                        adapter.notifyItemRangeInserted(positionStart, response.data.list.size)
                    }
                    else -> {
                    }
                }

                // Without a next_url, the footer shows that no more data remains, which blocks
                // further pull-ups.
                if (response.data.next_url.isNullOrEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                }
            } else {
                val message = ResponseHandler.getFailureTips(result.exceptionOrNull())
                // Rows already on screen are kept, and the failure appears only as a toast.
                if (viewModel.dataList.isNullOrEmpty()) {
                    loadFailed(message)
                } else {
                    message.showToast()
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
            }
        })

        viewModel.setNoInterestLiveData.observe(viewLifecycleOwner, Observer { result ->
            val response = result.getOrNull()
            if (response != null) {
                return@Observer
            }
        })
    }

    fun loadMore() {
        // Loads the next page as a pull-up does, so it is appended to the rows left.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
    }

    /**
     * Only forwards the id. Nothing here removes the item from dataList.
     */
    fun setNoInterest(id: String) {
        viewModel.onSetNoInterest(id)
    }

    companion object {

        /**
         * Stores the tab under the "index" key that the lazy index property reads back.
         */
        fun newInstance(index: Int) = ArticleFragment().apply { arguments = Bundle().apply { putInt("index", index) } }
    }
}
