/*
 * Shows a list of related license entries fetched through RelatedLicensesViewModel. onCreate
 * builds the screen and hands the view model's dataList to the adapter, so both read the same
 * list. It then subscribes with observe() and calls onRefresh() to request data. Each Result
 * either replaces the list in place and redraws it, or, on failure, shows a retryable error view
 * when nothing is loaded yet, or a toast when earlier rows remain.
 */
package com.dorvezo.android.ui.setting.licenses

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
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class RelatedLicensesActivity : BaseActivity() {

    private val viewModel by lazy { ViewModelProvider(this, InjectorUtil.getRelatedLicensesViewModelFactory()).get(RelatedLicensesViewModel::class.java) }

    private lateinit var adapter : RelatedLicensesAdapter

    //初始化创建窗口
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_related_licenses)
        ImmersionBar.with(this)
            .transparentStatusBar() //透明状态栏，不写默认透明色
            .fitsSystemWindows(false)
            .init()
        //返回监听
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener{
            finish()
        }

        // The adapter keeps a reference to the view model's own list, so observe() must change it
        // in place with clear and addAll; assigning a new list to dataList would leave the adapter
        // showing the old one.
        adapter = RelatedLicensesAdapter(this, viewModel.dataList)
        //优化recyclerView
        val layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // Pull-to-refresh and load-more are both switched off, so the layout normally stays in
        // RefreshState.None and every successful result is accepted.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        observe()
        viewModel.onRefresh()
    }

    private fun observe() {
        viewModel.dataListLiveData.observe(this) {
            val data = it.getOrNull()
            // A null value means the request failed; with an empty list the full error view takes
            // over, otherwise the loaded rows stay on screen and only a toast appears.
            if (data == null) {
                val errorMsg = ResponseHandler.getFailureTips(it.exceptionOrNull())
                if (viewModel.dataList.isEmpty()) {
                    loadFailed(errorMsg)
                }else{
                    errorMsg.showToast()
                }
            } else {
                loadFinished()
                findViewById<View>(R.id.loadErrorkRootView)?.visibility = View.GONE
                // Results arriving in any other refresh state are dropped without touching the
                // list.
                when (findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                    RefreshState.None, RefreshState.Refreshing -> {
                        viewModel.dataList.clear()
                        viewModel.dataList.addAll(data.data.list)
                        adapter.notifyDataSetChanged()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun loadFailed(msg: String) {
        val loading = findViewById<ProgressBar>(R.id.loading)
        if (loading != null) {
            loading.visibility = View.GONE
        }
        // Making a ViewStub visible inflates its layout and removes the stub, so this block,
        // including the retry listener on the inflated root, runs only while the stub is still in
        // the hierarchy.
        if (findViewById<ViewStub>(R.id.loadErrorView) != null) {
            findViewById<ViewStub>(R.id.loadErrorView)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.loadErrorkRootView)?.setOnClickListener {
                viewModel.onRefresh()
            }
        }
        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()
    }

    private fun loadFinished() {
        val loading = findViewById<ProgressBar>(R.id.loading)
        if (loading != null) {
            loading.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Starts the screen with a plain explicit intent carrying no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, RelatedLicensesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
