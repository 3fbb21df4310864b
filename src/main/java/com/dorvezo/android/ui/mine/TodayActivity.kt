/*
 * Shows the user's daily status page: a profile header plus two WebViews that load local HTML tip
 * pages. onCreate() inflates the layout and configures both WebViews, which also registers the
 * user-data observer, and then asks the view model for user data. When a result arrives, the
 * header switches to the logged-in or logged-out state, and each page gets its text through a
 * JavaScript setContent call. Login, logout and account-change events from the base class refetch,
 * clear or patch the header.
 */
package com.dorvezo.android.ui.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.R
import com.dorvezo.android.event.AccountChangeEvent
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.extension.load
import com.dorvezo.android.logic.model.UserData
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.home.HomePageViewModel
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject

class TodayActivity : BaseActivity() {
    /**
     * Lazy, so the view model is created on first use, after the activity exists, using the
     * factory from InjectorUtil.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getHomePageViewModelFactory()).get(HomePageViewModel::class.java)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, TodayActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setupViews() {
        super.setupViews()
        //设置状态栏透明
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_today)
        // setWebView() registers the observer as its last step, so the observer is in place before
        // the fetch below is started.
        setWebView()
        viewModel.onGetUserData()
        findViewById<LinearLayout>(R.id.today_status_layout_login).setOnClickListener {
            LoginActivity.start(this, "")
        }
        findViewById<TypefaceTextView>(R.id.return_back_today).setOnClickListener {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setWebView() {
        // Both WebViews get the same settings: JavaScript is on so the pages can receive
        // setContent calls, and the wide viewport with overview mode fits the page to the screen
        // width.
        findViewById<WebView>(R.id.today_bei_tips_webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.today_bei_tips_webView).settings.useWideViewPort =
            true
        findViewById<WebView>(R.id.today_bei_tips_webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.today_bei_tips_webView).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.today_bei_tips_webView).isVerticalScrollBarEnabled = false;
        findViewById<WebView>(R.id.today_bei_tips_webView).settings.supportZoom()
        // 120 draws page text at 120% of the default size.
        findViewById<WebView>(R.id.today_bei_tips_webView).settings.textZoom = 120 // 设置字体大小缩放
        // 0 is a fully transparent ARGB colour, so the layout behind the WebView shows through the
        // page.
        findViewById<WebView>(R.id.today_bei_tips_webView).setBackgroundColor(0); // 设置背景色
        findViewById<WebView>(R.id.today_bei_tips_webView).webViewClient = MyWebView()
        findViewById<WebView>(R.id.today_bei_tips_webView).webChromeClient = MyWebViewSec()
        // The android_asset URL path reads from the app's bundled assets folder, not from the
        // network.
        findViewById<WebView>(R.id.today_bei_tips_webView).loadUrl("file:///android_asset/html/today_bei_tips.html")
        findViewById<WebView>(R.id.today_doctor_tips_webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.today_doctor_tips_webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.today_doctor_tips_webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.today_doctor_tips_webView).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.today_doctor_tips_webView).isVerticalScrollBarEnabled = false;
        findViewById<WebView>(R.id.today_doctor_tips_webView).settings.supportZoom()
        findViewById<WebView>(R.id.today_doctor_tips_webView).settings.textZoom = 120
        findViewById<WebView>(R.id.today_doctor_tips_webView).setBackgroundColor(0); // 设置背景色
        findViewById<WebView>(R.id.today_doctor_tips_webView).webViewClient = MyWebView()
        findViewById<WebView>(R.id.today_doctor_tips_webView).webChromeClient = MyWebViewSec()
        findViewById<WebView>(R.id.today_doctor_tips_webView).loadUrl("file:///android_asset/html/today_doctor_tips.html")
        // Because the observer is registered here, calling setWebView() a second time would add a
        // second observer.
        observe()
    }

    /**
     * Events that are not handled below are left to the base class only.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is LoginEvent -> {
                // No header change happens here; the refetched result comes back through the same
                // observer.
                viewModel.onGetUserData()
            }
            is LogoutEvent -> {
                clearUserData()
            }
            is AccountChangeEvent -> {
                // Only the avatar and nickname are updated, with no refetch, so the tag line keeps
                // its old text.
                findViewById<CircleImageView>(R.id.today_status_avatar).load(messageEvent.avatar)
                findViewById<TypefaceTextView>(R.id.today_status_nickname).text =
                    messageEvent.nickname
            }
        }
    }

    /**
     * Only calls super, so page loading behaves like the default client.
     */
    private inner class MyWebView : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    /**
     * Only calls super, so progress handling is unchanged.
     */
    private class MyWebViewSec : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    private fun observe() {
        viewModel.userDataLiveData.observe(this, {
            // A null value means the fetch failed: a toast is shown and both the header and the
            // pages are left as they are.
            val nullableResult = it.getOrNull()
            if (nullableResult == null) {//获取用户信息失败
                val cause = it.exceptionOrNull()
                ResponseHandler.getFailureTips(cause).showToast()
                return@observe
            }
            // is_login only chooses the header state; the page text below is read from data.status
            // in both cases.
            if (nullableResult.is_login) {//已登录
                setUserData(nullableResult.data, nullableResult.user_info)
            } else {
                clearUserData()
            }
            // 内容作为 JS 字符串字面量转义后传入页面
            findViewById<WebView>(R.id.today_bei_tips_webView).loadUrl("javascript:setContent(" + JSONObject.quote(nullableResult.data.status.content.push_content) + ")")
            findViewById<WebView>(R.id.today_doctor_tips_webView).loadUrl("javascript:setContent(" + JSONObject.quote(nullableResult.data.status.content.suggest) + ")")
        })
    }

    /**
     * Fills the header from the profile and status data, then swaps the login prompt for the info
     * block.
     */
    private fun setUserData(userData: UserData.DataItem, userInfo: UserData.UserInfo) {
        //设置头像
        findViewById<CircleImageView>(R.id.today_status_avatar).load(userInfo.avatar, 33.5f)
        //设置昵称
        findViewById<TypefaceTextView>(R.id.today_status_nickname).text = userInfo.nickname
        //设置用户标签
        findViewById<TypefaceTextView>(R.id.today_status_level).text =
            userData.status.user.tag
        //隐藏未登录布局，显示已登录布局
        findViewById<LinearLayout>(R.id.today_status_layout_login).visibility = View.GONE
        findViewById<LinearLayout>(R.id.today_status_layout_info).visibility = View.VISIBLE
    }

    /**
     * 清空用户信息
     */
    private fun clearUserData() {
        //清空头像
        findViewById<CircleImageView>(R.id.today_status_avatar).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.avatar_grey
            )
        )
        //隐藏已登陆布局
        findViewById<LinearLayout>(R.id.today_status_layout_info).visibility = View.GONE
        //显示未登陆布局
        findViewById<LinearLayout>(R.id.today_status_layout_login).visibility = View.VISIBLE
    }
}
