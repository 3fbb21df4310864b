package com.dorvezo.android.ui.common.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvezo.android.R
import com.dorvezo.android.event.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A fragment's layout may hold a `loading` view and a `loadErrorView` ViewStub (layout
 * layout_load_error, text `loadErrorText`); startLoading, loadFinished, loadFailed and
 * showLoadErrorView drive them and do nothing when they are absent.
 */
open class BaseFragment : Fragment() {

    val TAG: String = javaClass.simpleName

    /**
     * The host activity, set when the fragment is attached.
     */
    lateinit var mActivity: Activity

    /**
     * The host activity, non-null: subclasses use it while attached (views, listeners). It takes
     * the place of Fragment.getActivity() for them; its getter has another JVM name so the two
     * do not clash.
     */
    @get:JvmName("hostActivity")
    val activity: FragmentActivity
        get() = requireActivity()

    var rootView: View? = null

    private var loadingView: View? = null

    private var loadErrorStub: ViewStub? = null

    private var loadErrorRoot: View? = null

    private var dataLoaded = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    /**
     * Keeps the fragment's view and finds its loading and error views. The fragment receives
     * events while its view exists.
     */
    fun onCreateView(view: View): View {
        rootView = view
        loadingView = view.findViewById(R.id.loading)
        loadErrorStub = view.findViewById(R.id.loadErrorView)
        loadErrorRoot = null
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        loadDataIfShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadDataIfShown()
    }

    private fun loadDataIfShown() {
        if (!dataLoaded && isResumed && !isHidden) {
            dataLoaded = true
            loadDataOnce()
        }
    }

    /**
     * Runs once, the first time the fragment is shown.
     */
    open fun loadDataOnce() {
    }

    open fun startLoading() {
        loadErrorRoot?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    open fun loadFinished() {
        loadingView?.visibility = View.GONE
        loadErrorRoot?.visibility = View.GONE
    }

    open fun loadFailed(msg: String?) {
        loadingView?.visibility = View.GONE
    }

    /**
     * Shows the error view with the tip. Tapping it hides it and calls onRetry.
     */
    fun showLoadErrorView(tip: String, onRetry: () -> Unit) {
        val errorView = loadErrorRoot ?: loadErrorStub?.inflate() ?: return
        loadErrorRoot = errorView
        loadErrorStub = null
        errorView.visibility = View.VISIBLE
        errorView.findViewById<TextView>(R.id.loadErrorText)?.text = tip
        errorView.setOnClickListener {
            errorView.visibility = View.GONE
            onRetry()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
    }
}
