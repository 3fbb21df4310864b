/*
 * Shows the user agreement in a WebView. setupViews enables JavaScript, attaches a client and a
 * bridge object, then loads a bundled HTML page. When the page finishes loading, the client
 * registers one observer on the ViewModel's result and starts a fetch. A successful result is
 * passed into the page through its setContent function, and a failure shows a toast.
 */
package com.dorvezo.android.ui.setting.agreement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.dorvezo.android.R
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.UserAgreement
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject

class UserAgreementActivity : BaseActivity() {

    /**
     * Built lazily through the InjectorUtil factory, because the ViewModel takes a constructor
     * argument.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getUserAgreementViewModelFactory())[UserAgreementViewModel::class.java]
    }

    /**
     * Holds the last successfully fetched agreement and stays null until the first success.
     */
    var userAgreement : UserAgreement? = null
    companion object{
        fun start(context: Context) {
            val intent = Intent(context, UserAgreementActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)

        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }
    }
    override fun setupViews() {
        super.setupViews()
        setWebView()
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()

    }

    /**
     * Settings, client and bridge are applied before loadUrl, so even the first load reports
     * onPageFinished and can reach the bridge.
     */
    public fun setWebView() {
        initWebView()
        //使用 "file:///android_asset/***" 来访问asstes目录下的静态文件
        findViewById<WebView>(R.id.user_agreement).loadUrl("file:///android_asset/html/user_agreement.html")
    }


    public fun initWebView(){
        // JavaScript is needed both for the page's own scripts and for the later
        // javascript:setContent call.
        findViewById<WebView>(R.id.user_agreement).getSettings().setJavaScriptEnabled(true)
        //设置scrollbar
        findViewById<WebView>(R.id.user_agreement).setHorizontalScrollBarEnabled(false) //水平不显示
        findViewById<WebView>(R.id.user_agreement).setVerticalScrollBarEnabled(false) // 垂直不显示
        //WebViewClient就是要与Webview绑定在一起，当做Webview的各种行为监听器，处理用户在WebView上的操作
        //绑定WebViewClient,用于拦截WebView的请求和触发通知
        findViewById<WebView>(R.id.user_agreement).setWebViewClient(UserAgreementWebview()) //意思是webView对象直接调用webViewClient方法并传入，而不使用默认的

        UserAgreementWebview()
        //添加js交互接口类，并起别名
        //外部的Java对象要与WebView进行交互
        findViewById<WebView>(R.id.user_agreement).addJavascriptInterface(JsToJava(), "about")
    }



    inner class JsToJava() {

        // @JavascriptInterface仍然必不可少
        @JavascriptInterface
        public fun show(str:String) {
            Toast.makeText(this@UserAgreementActivity, str, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 内部类 处理网页加载完成事件
     */
    private inner class UserAgreementWebview: WebViewClient() {
        /**
         * Fetching only after the page has finished ensures that setContent already exists when
         * the result arrives.
         */
        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)
            observe()
            viewModel.onRefresh()
        }
    }

    private fun observe(){
        // onPageFinished runs again on a reload; one observer is enough.
        if (viewModel.requestParamLiveData.hasObservers()) return
        viewModel.requestParamLiveData.observe(this, { result ->
            val response = result.getOrNull()
            if (response != null) {
                    userAgreement = response
                    // JSONObject.quote turns the content into a JavaScript string literal, so
                    // quotes in it cannot break the call; for example, He said "hi" becomes "He
                    // said \"hi\"".
                    findViewById<WebView>(R.id.user_agreement).loadUrl("javascript:setContent(" + JSONObject.quote(userAgreement!!.data.content) + ")")

            } else {
                // A failed Result carries the exception, which ResponseHandler turns into a tip
                // message.
                ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
            }
        })
    }

}
