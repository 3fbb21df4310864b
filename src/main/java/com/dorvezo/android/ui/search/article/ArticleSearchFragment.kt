/*
 * Shows a search screen with a query box, chips for earlier searches and a list of hot keywords.
 * On creation it wires the input listeners, binds the adapter to the view model's dataList,
 * registers the observer and then calls onRefresh, and each delivered result refills that shared
 * list in place. Submitting a query stores it in DorvezoApplication.article_search_history,
 * rebuilds the chips and opens ArticleSearchResultActivity. The companion shows the fragment over
 * android.R.id.content with a back-stack entry, and removeFragment undoes both.
 */
package com.dorvezo.android.ui.search.article

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.extension.dp2px
import com.dorvezo.android.extension.logW
import com.dorvezo.android.extension.setDrawable
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.extension.visibleAlphaAnimation
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.BaseFragment
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.science.search_result.ArticleSearchResultActivity
import com.dorvezo.android.util.InjectorUtil
import kotlinx.android.synthetic.main.fragment_search.*

class ArticleSearchFragment : BaseFragment() {
    // Created lazily on first use in onActivityCreated, with the factory from InjectorUtil, and
    // scoped to this fragment.
    private val viewModel: ArticleSearchViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getSearchViewModelFactory()).get(ArticleSearchViewModel::class.java)
    }

    private lateinit var adapter: ArticleSearchAdapter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        return super.onCreateView(view)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        llSearch.visibleAlphaAnimation(500)

        etQuery.setDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_search_gray_17dp), 14f, 14f)
        etQuery.setOnEditorActionListener(EditorActionListener())
        tvCancel.setOnClickListener {
            cancel()
        }

        img_clear_history.setOnClickListener { clearHistory() }


        // 初始化RecyclerView
        val layoutManager = LinearLayoutManager(mActivity)
        recyclerView.layoutManager = layoutManager
        // The adapter holds the same list object as the view model, so observe() must change it in
        // place rather than replace it.
        adapter = ArticleSearchAdapter(this, viewModel.dataList)
        recyclerView.adapter = adapter



        // 监听LiveData
        observe()

        // 显示缓存的历史记录
        setHistory()
        viewModel.onRefresh()
    }


    fun cancel() {
        hideSoftKeyboard()
        removeFragment(mActivity, this)
    }


    private fun setHistory() {
        val historyText = DorvezoApplication.article_search_history
        // History is one string with entries joined by "★"; a null, empty or blank value hides
        // both the header and the chip container.
        if (historyText.isNullOrBlank()) {
            search_history_layout.visibility = View.GONE
            search_history_container.visibility = View.GONE
        } else {
            // For example "kotlin★room" yields two chips, kotlin then room; removeAllViews runs
            // first so repeated calls don't stack duplicate chips.
            val historyList = historyText.split("★")
            search_history_container.removeAllViews()

            search_history_layout.visibility = View.VISIBLE
            search_history_container.visibility = View.VISIBLE
            for (item in historyList) {
                val tv = TypefaceTextView(mActivity)
                tv.let {
                    it.textSize = 13f
                    it.gravity = Gravity.CENTER
                    it.setTextColor(Color.BLACK)
                    it.setBackgroundResource(R.drawable.shape_history_bg_gray)
                    it.setPadding(10f.dp2px(), 3f.dp2px(), 10f.dp2px(), 3f.dp2px())
                    it.text = item
                    it.setOnClickListener {
                        // Tapping a chip searches that entry again without rewriting the stored
                        // history.
                        ArticleSearchResultActivity.start(requireContext(), item)
                    }
                }
                search_history_container.addView(tv)
            }
        }
    }


    private fun clearHistory() {
        // An empty string makes setHistory() take its blank branch and hide the history views.
        DorvezoApplication.article_search_history = ""
        setHistory()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The keyboard is hidden here too, in case the fragment is destroyed without going through
        // cancel().
        hideSoftKeyboard()
    }


    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The animation is chosen only from enter; transit and nextAnim are ignored.
        return if (enter) {
            AnimationUtils.loadAnimation(mActivity, R.anim.anl_push_up_in)
        } else {
            AnimationUtils.loadAnimation(mActivity, R.anim.anl_push_top_out)
        }
    }

    /**
     * 观察LiveData的变化
     */
    private fun observe() {
        // 订阅热门搜索关键词的LiveData数据
        viewModel.dataListLiveData.observe(viewLifecycleOwner) { result ->
            showSoftKeyboard(etQuery)
            // Before this, every delivery, success or failure, focuses etQuery and raises the
            // keyboard; on success the hot keywords replace the list contents, and on failure only
            // a stack trace is printed.
            val searchResult = result.getOrNull()
            if (searchResult != null) {
                viewModel.dataList.clear()
                viewModel.dataList.addAll(searchResult.data.hot_keywords)
                adapter.notifyDataSetChanged()
            } else {
                result.exceptionOrNull()?.printStackTrace()
            }
        }
    }


    private fun hideSoftKeyboard() {
        try {
            val view = mActivity.currentFocus
            // Without a focused view there is no window token to hide from, so nothing happens;
            // any exception is only logged.
            if (view != null) {
                (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(
                                view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            logW(TAG, e.message, e)
        }

    }

    private fun showSoftKeyboard(view: View) {
        try {
            // The focus flags are set first because requestFocus() does nothing on a view that
            // can't take focus, and showSoftInput works on the focused view.
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.requestFocus()
            (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(view, 0)
        } catch (e: Exception) {
            logW(TAG, e.message, e)
        }
    }


    inner class EditorActionListener : TextView.OnEditorActionListener {

        /**
         * Only the search action is handled; false is returned just for a blank query, while every
         * other action, handled or not, reports true.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A query of only spaces counts as blank and shows a tip instead of searching.
                if (etQuery.text.toString().isBlank()) {
                    R.string.input_keywords_tips.showToast()
                    return false
                }
                val query = etQuery.text.toString()
                // The setter puts this query in front of the earlier entries, which stay.
                // The history is saved before setHistory() so the rebuilt chips include this
                // query.
                DorvezoApplication.article_search_history = query
                // The query has already been copied out, so clearing the box doesn't change what
                // is searched.
                etQuery.setText("")
                setHistory()
                // 跳转到搜索结果页面执行搜索
                ArticleSearchResultActivity.start(requireContext(), query)
            }
            return true
        }
    }


    // switchFragment replaces the content with a new fragment and pushes a back-stack entry;
    // commitAllowingStateLoss lets it commit even after the activity has saved its state, where
    // the change may be lost on restore.
    companion object {
        /**
         * 转场到搜索界面 Fragment
         *
         * @param activity 承载搜索界面的 Activity
         */
        fun switchFragment(activity: Activity) {
            (activity as BaseActivity).supportFragmentManager
                    .beginTransaction()
                    .replace(android.R.id.content, ArticleSearchFragment())
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
        }

        /**
         * Removes the fragment and also pops the top back-stack entry, which is the one pushed
         * when switchFragment showed it; the host must be a BaseActivity for the cast.
         */
        fun removeFragment(activity: Activity, fragment: Fragment) {
            val supportFragmentManager = (activity as BaseActivity).supportFragmentManager
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            supportFragmentManager.popBackStack()
        }
    }


}
