/*
 * Shows one tab of paged article items in a pull-to-refresh list backed by ArticleViewModel.
 * Pull-down, the first load, the retry button and a matching refresh event all call onRefresh with
 * the tab index. Pull-up calls onLoadMore with the stored next-page URL. A single observer of
 * dataListLiveData handles every result: failures become an error view or a toast, and successes
 * store the next URL, then replace or append rows depending on the refresh layout's state. The
 * adapter and view model share one list, so each change to it is followed by an adapter notify
 * call.
 */
package com.dorvezo.android.ui.science.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.ui.common.ui.BaseFragment
import com.dorvezo.android.util.GlobalUtil
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_refresh_layout.*

class ArticleFragment : BaseFragment() {

    // Kept in the arguments, so a fragment the system recreates keeps its tab.
    val index by lazy { requireArguments().getInt("index") }

    companion object {
        /**
         * The index goes into the arguments before the fragment is attached, and index reads it
         * back lazily from them.
         */
        fun newInstance(index: Int) = ArticleFragment().apply { arguments = Bundle().apply { putInt("index", index) } }
    }

    val viewModel by lazy {
        // The view model is scoped to this fragment, so its list and next URL outlive a recreated
        // view.
        ViewModelProvider(this, InjectorUtil.getArticleViewModelFactory())[ArticleViewModel::class.java]
    }

    private lateinit var adapter: ArticleAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            super.onCreateView(inflater.inflate(R.layout.fragment_refresh_layout, container, false))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter receives the view model's own ArrayList rather than a copy, and observe()
        // changes that list in place.
        adapter = ArticleAdapter(this, viewModel.dataList)
        //初始化recyclerView
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null

        refreshLayout.setOnRefreshListener {
            viewModel.onRefresh(index)
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.onLoadMore()
        }
        // observe() must run after adapter is assigned, because LiveData hands its last value to a
        // new observer at once and the observer touches the lateinit adapter.
        observe()
    }

    override fun loadDataOnce() {
        super.loadDataOnce()
        startLoading()
    }

    override fun startLoading() {
        super.startLoading()
        viewModel.onRefresh(index)
    }

    // A null message falls back to a generic error string, and retry starts again from page one.
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) {
            startLoading()
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only refresh events whose activityClass equals this fragment's class are handled; others
        // are ignored.
        if (messageEvent is RefreshEvent && this::class.java == messageEvent.activityClass) {
            refreshLayout.autoRefresh()
            // With zero items the scroll is skipped, since position 0 would not exist.
            if (recyclerView.adapter?.itemCount ?: 0 > 0) {
                recyclerView.scrollToPosition(0)
            }
        }
    }

    private fun observe() {
        viewModel.dataListLiveData.observe(viewLifecycleOwner, { result ->
            val newDataList = result.getOrNull()
            // If nothing is on screen, the full-page error view with retry is shown; otherwise the
            // rows stay and only a toast appears. Either way the header or footer is closed.
            if (newDataList == null) {
                val message = ResponseHandler.getFailureTips(result.exceptionOrNull())
                if (viewModel.dataList.isEmpty()) loadFailed(message) else message.showToast()
                refreshLayout.closeHeaderOrFooter()
                return@observe
            }
            loadFinished()

            /**设置dialogUrl*/
            DorvezoApplication.dialog_url = newDataList.dialog_url

            //设置网页链接
            viewModel.nextPageUrl = newDataList.data.next_url

            // An empty page on an empty list just closes the header. An empty load-more page means
            // paging has ended; an empty refresh clears the list below.
            if (newDataList.data.list.isNullOrEmpty() && viewModel.dataList.isEmpty()) {
                //没有数据
                refreshLayout.closeHeaderOrFooter()
                return@observe
            } else if (newDataList.data.list.isNullOrEmpty() && refreshLayout.state == RefreshState.Loading) {
                //没有更多数据
                refreshLayout.finishLoadMoreWithNoMoreData()
                return@observe
            }
            // None, the state of a first load with no header, and Refreshing both replace the
            // list. Loading appends to it: with 20 rows and a page of 10, start is 20 and rows 20
            // to 29 are inserted. Any other state ignores the page but still reaches the next_url
            // check.
            when (refreshLayout.state) {
                RefreshState.None, RefreshState.Refreshing -> {
                    viewModel.dataList.clear()
                    viewModel.dataList.addAll(newDataList.data.list)
                    adapter.notifyDataSetChanged()
                }
                RefreshState.Loading -> {
                    val start = viewModel.dataList.size
                    viewModel.dataList.addAll(newDataList.data.list)
                    adapter.notifyItemRangeInserted(start, newDataList.data.list.size)
                }
                else -> {
                }
            }
            // A missing next URL marks the last page, so the footer shows no more data and stops
            // further pull-ups.
            if (newDataList.data.next_url.isNullOrEmpty()) {
                //没有更多数据
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                refreshLayout.closeHeaderOrFooter()
            }
        })
        viewModel.setNoInterestLiveData.observe(viewLifecycleOwner, { result ->
            val response = result.getOrNull() ?: return@observe
        })
    }

    // Loads the next page as a pull-up does, so it is appended to the rows left.
    fun loadMore() = refreshLayout.autoLoadMore()

    // The id is passed on to the view model, and the result arrives on setNoInterestLiveData.
    fun setNoInterest(id: String) = viewModel.onSetNoInterest(id)
}
