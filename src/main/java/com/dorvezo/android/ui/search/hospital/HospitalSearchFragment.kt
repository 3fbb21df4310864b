/*
 * Hosts the hospital search screen as a full-screen fragment that the companion methods push over
 * android.R.id.content on the back stack and later remove. On activity creation it wires the query
 * field and the cancel and clear-history buttons, and it hands the view model's keyword list to
 * the adapter. It then starts observing, draws the saved history, and only afterwards calls
 * onRefresh, so the first result reaches an attached observer. Submitting a query saves it to the
 * application-wide history string, redraws the chips and opens the result activity, and tapping a
 * hot keyword or a history chip opens the same activity.
 */
package com.dorvezo.android.ui.search.hospital

import android.app.Activity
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
import androidx.lifecycle.Observer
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
import com.dorvezo.android.ui.hospital.search_result.HospitalSearchResultActivity
import com.dorvezo.android.util.InjectorUtil
import kotlinx.android.synthetic.main.fragment_search.*

class HospitalSearchFragment : BaseFragment() {

    companion object {

        /**
         * The cast throws if the activity is not a BaseActivity, and otherwise smart-casts it so
         * supportFragmentManager is reachable; the state-loss commit lets this run even after
         * state is saved.
         */
        fun switchFragment(activity: Activity) {
            activity as BaseActivity
            activity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, HospitalSearchFragment())
                .addToBackStack(null).commitAllowingStateLoss()
        }

        fun removeFragment(activity: Activity, fragment: Fragment) {
            activity as BaseActivity
            val fManager = activity.supportFragmentManager
            fManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            // Also pops the top back stack entry, which is the transaction switchFragment added
            // when this fragment is the latest one.
            fManager.popBackStack()
        }

    }

    private val viewModel by lazy {
        // Built lazily on first access with the factory from InjectorUtil, and that first access
        // happens in onActivityCreated, after the view exists.
        ViewModelProvider(this, InjectorUtil.getHospitalSearchViewModelFactory()).get(HospitalSearchViewModel::class.java)
    }

    private lateinit var adapter: HospitalSearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var contentView = inflater.inflate(R.layout.fragment_search, container, false)

        // The inflated layout is passed through the BaseFragment hook, and whatever it returns
        // becomes the fragment's view.
        contentView = super.onCreateView(contentView)

        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        llSearch.visibleAlphaAnimation(500L)

        etQuery.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_search_gray_17dp), 14f, 14f)
        etQuery.setOnEditorActionListener(EditorActionListener())
        tvCancel.setOnClickListener {
            hideSoftKeyboard()
            removeFragment(activity, this)
        }
        img_clear_history.setOnClickListener {
            clearHistory()
        }

        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        // The adapter holds viewModel.dataList itself, so observe() refreshes the rows by editing
        // that list in place before notifyDataSetChanged.
        adapter = HospitalSearchAdapter(this, viewModel.dataList)
        recyclerView.adapter = adapter

        observe()
        setHistory()

        // Runs after observe() so that the emitted Result lands on a registered observer.
        viewModel.onRefresh()
    }

    fun cancel() {
        hideSoftKeyboard()
        removeFragment(activity, this)
    }

    // Rebuilds the history chips from the stored string: a null or blank value hides both
    // containers, and otherwise each ★-separated piece becomes one padded, clickable TextView, so
    // "a★b" yields two chips, "a" and "b".
    private fun setHistory() {
        if (DorvezoApplication.hospital_search_history.isNullOrBlank()) {
            search_history_layout.visibility = View.GONE
            search_history_container.visibility = View.GONE
            return
        }
        val list = DorvezoApplication.hospital_search_history!!.split("★")
        // Cleared first so that repeated calls after each search do not stack duplicate chips.
        search_history_container.removeAllViews()
        search_history_layout.visibility = View.VISIBLE
        search_history_container.visibility = View.VISIBLE
        for (keyword in list) {
            val tv = TypefaceTextView(activity)
            tv.setTextSize(13f)
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.BLACK)
            tv.setBackgroundResource(R.drawable.shape_history_bg_gray)
            tv.setPadding(dp2px(10f), dp2px(3f), dp2px(10f), dp2px(3f))
            tv.text = keyword
            tv.setOnClickListener {
                HospitalSearchResultActivity.start(requireContext(), keyword)
            }
            search_history_container.addView(tv)
        }
    }

    private fun clearHistory() {
        DorvezoApplication.hospital_search_history = ""
        setHistory()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideSoftKeyboard()
    }

    // Ignores transit and nextAnim: entering slides up in, and leaving slides out toward the top.
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        return if (enter) {
            AnimationUtils.loadAnimation(activity, R.anim.anl_push_up_in)
        } else {
            AnimationUtils.loadAnimation(activity, R.anim.anl_push_top_out)
        }
    }

    private fun observe() {
        // On every emission, success or failure, the query field gets focus and the keyboard is
        // shown; on success the hot keywords replace the list contents, and on failure the
        // exception is only printed.
        viewModel.dataListLiveData.observe(viewLifecycleOwner, Observer { result ->
            showSoftKeyboard(etQuery)
            val search = result.getOrNull()
            if (search != null) {
                viewModel.dataList.clear()
                viewModel.dataList.addAll(search.data.hot_keywords)
                adapter.notifyDataSetChanged()
            } else {
                result.exceptionOrNull()?.printStackTrace()
            }
        })
    }

    // Hides the keyboard only if some view in the activity has focus, and any exception is logged
    // as a warning instead of thrown.
    private fun hideSoftKeyboard() {
        try {
            val currentFocusView = activity.currentFocus
            if (currentFocusView != null) {
                (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    currentFocusView.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: Exception) {
            logW(TAG, e.message, e)
        }
    }

    // Forces focus onto the view before asking the input method to show the keyboard, and any
    // failure is logged.
    private fun showSoftKeyboard(v: View) {
        try {
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            v.requestFocus()
            (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                v,
                0
            )
        } catch (e: Exception) {
            logW(TAG, e.message, e)
        }
    }

    inner class EditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Only the search action is handled, and every other action falls through to return
            // true.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //点搜索按钮
                if (etQuery.text.toString().isNullOrBlank()) {
                    R.string.input_keywords_tips.showToast()
                    // Blank or whitespace-only input shows a tip and returns false, which leaves
                    // the text unchanged.
                    return false
                }
                val key = etQuery.text.toString()
                // 保存历史
                DorvezoApplication.hospital_search_history = etQuery.text.toString()
                etQuery.setText("")
                // 刷新历史
                setHistory()
                // 搜索
                HospitalSearchResultActivity.start(requireContext(), key)
            }
            return true
        }
    }
}
