/*
 * Shows comparison records in a paged list with pull-to-refresh and load-more. Pulls and load-more
 * call into CompareRecordViewModel, whose dataListLiveData result drives one observer. That
 * observer uses the SmartRefreshLayout state to decide whether a page replaces the rows or is
 * appended, stores next_url on the ViewModel, and ends paging when no further URL comes. The
 * adapter renders the ViewModel's own dataList, so every change to that list is followed by an
 * adapter notification. Errors and empty results go to a lazily inflated error view or a toast.
 */
package com.dorvezo.android.ui.mine.compare.compareRecord

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvezo.android.R
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.ResultCode
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class CompareRecordActivity : BaseActivity() {
    /**
     * Created in onCreate and used with !! afterwards, so it must not be touched before then.
     */
    private var adapter: CompareRecordAdapter? = null

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, CompareRecordActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * ViewModelProvider keeps the same ViewModel across configuration changes, so its dataList and
     * nextPageUrl outlive a recreated activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getCompareRecordViewModelFactory())
            .get(CompareRecordViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_compare_record)


        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            this.finish()
        }

        // The adapter gets the very list the observer later clears and fills, so rows must change
        // only through that list followed by a notify call.
        adapter = CompareRecordAdapter(this, viewModel.dataList)

        val layoutManager = LinearLayoutManager(getActivity())
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Item animations are off, so inserts and full reloads redraw without animating.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.onRefresh()
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel.onLoadMore()
        }

        observe()
        viewModel.onRefresh()
    }

    private fun observe() {
        viewModel.dataListLiveData.observe(this, Observer { result ->
            val response = result.getOrNull()
            // On a failure result, the full error view is shown when no rows are held yet;
            // otherwise only a toast appears, so existing rows stay visible.
            if (response == null) {
                val errorMessage = ResponseHandler.getFailureTips(result.exceptionOrNull())
                if (viewModel.dataList.isNullOrEmpty()) {
                    loadFailed(errorMessage)
                } else {
                    errorMessage.showToast()
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
            } else {
                // Both data and list are asserted non-null, so a success without them throws here.
                val responseData = response.data!!

                // An empty first page or refresh shows the empty message and turns off
                // pull-to-refresh; a page with rows hides it and turns it back on. An empty
                // load-more page only ends paging.
                if (responseData.list!!.isEmpty() && findViewById<SmartRefreshLayout>(R.id.refreshLayout).state != RefreshState.Loading) {
                    loadFailed("暂无数据")
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
                } else {
                    findViewById<View>(R.id.loadErrorkRootView)?.visibility = View.GONE
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
                }

                loadFinished()
                viewModel.nextPageUrl = responseData.next_url
                // The first branch takes any empty page while no rows are held. The second takes
                // an empty load-more page after rows exist and shows the no-more footer.
                when {
                    // An empty load-more page means the end of the data has been reached.
                    responseData.list.isNullOrEmpty() && viewModel.dataList.isEmpty() -> {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                    }
                    responseData.list.isNullOrEmpty() && findViewById<SmartRefreshLayout>(R.id.refreshLayout).state == RefreshState.Loading -> {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    else -> {
                        when (findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {

                            // None covers the first load and Refreshing covers a pull; both
                            // replace all rows. Loading appends: with 20 rows held and 10
                            // arriving, items 20 to 29 are inserted.
                            RefreshState.None, RefreshState.Refreshing -> {
                                viewModel.dataList.clear()
                                viewModel.dataList.addAll(responseData.list)
                                adapter!!.notifyDataSetChanged()
                            }
                            RefreshState.Loading -> {
                                val currentCount = viewModel.dataList.size
                                viewModel.dataList.addAll(responseData.list)
                                adapter!!.notifyItemRangeInserted(
                                    currentCount,
                                    responseData.list.size
                                )
                            }
                            else -> {
                            }
                        }
                        // An empty or absent next_url marks the last page, so further load-more is
                        // turned off.
                        if (responseData.next_url.isNullOrEmpty()) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                        }
                    }
                }
            }
        })

        viewModel.deleteLiveData.observe(this, Observer {
            val result: ResultCode? = it.getOrNull()
        })
    }

    /**
     * Passes the id to the ViewModel; the outcome arrives on deleteLiveData.
     */
    fun deleteOneRecord(id: String) {
        viewModel.onDeleteCompare(id)
    }


    /**
     * Hides the spinner, reveals the error view with tap-to-retry, and shows msg as a toast.
     */
    private fun loadFailed(msg: String) {
        if (findViewById<ProgressBar?>(R.id.loading) != null)
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        // Making a ViewStub visible inflates it and removes the stub from the layout. After that,
        // this lookup returns null, and the inflated view, hidden once a page came, is shown again.
        if (findViewById<ViewStub>(R.id.loadErrorView) != null) {
            findViewById<ViewStub>(R.id.loadErrorView)?.visibility = View.VISIBLE
            // Tapping the error view reruns the first-page load; this listener is set only once,
            // when the stub is inflated.
            findViewById<RelativeLayout>(R.id.loadErrorkRootView)?.setOnClickListener {
                viewModel.onRefresh()
            }
        } else findViewById<View>(R.id.loadErrorkRootView)?.visibility = View.VISIBLE
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show()
    }

    private fun loadFinished() {
        if (findViewById<ProgressBar?>(R.id.loading) != null)
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }


    /**
     * A RefreshEvent aimed at this activity class triggers autoRefresh, which runs the refresh
     * listener and reloads page one. The list then scrolls to the top if it holds rows.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is RefreshEvent && javaClass == messageEvent.activityClass) {

            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            if ((findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0)
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)

        }
    }

    /**
     * Makes the status bar transparent and lets the content draw beneath it.
     */
    override fun setupViews() {
        super.setupViews()

        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

}
