/*
 * Shows the privacy text in a WebView: a local HTML asset is loaded first, and when it finishes
 * loading the view model fetches the privacy record, whose content is pushed into the page through
 * a JavaScript setContent call. The WebViewClient links the two steps, so the fetch starts only
 * after the page and its script exist. Page script can call back through the object registered as
 * "about", which shows a toast.
 */
package com.dorvezo.android.ui.setting.privacy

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
import com.dorvezo.android.logic.model.Privacy
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject

class PrivacyActivity : BaseActivity() {

    /**
     * Built lazily on first use, from observe or onPageFinished; ViewModelProvider keeps the same
     * instance across configuration changes of this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this, InjectorUtil.getPrivacyViewModelFactory()).get(PrivacyViewModel::class.java) }

    /**
     * Holds the last privacy record that arrived successfully; a failed request leaves it
     * unchanged.
     */
    var privacy: Privacy? = null

    companion object {
        fun start(context: Context) {
            Intent(context, PrivacyActivity::class.java).also {
                context.startActivity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        ImmersionBar
            .with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }
    }

    override fun setupViews() {
        super.setupViews()
        setWebView()

    }

    fun setWebView() {
        // Settings, client and bridge are applied before loadUrl, so the first load already uses
        // them.
        initWebView()
        findViewById<WebView>(R.id.privacy_webView).loadUrl("file:///android_asset/html/user_agreement.html")
    }

    fun initWebView() {
        // Needed both for the page's setContent function and for the "about" bridge.
        findViewById<WebView>(R.id.privacy_webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.privacy_webView).isHorizontalScrollBarEnabled = false // 水平不显示
        findViewById<WebView>(R.id.privacy_webView).isVerticalScrollBarEnabled = false // 垂直不显示

        findViewById<WebView>(R.id.privacy_webView).webViewClient = PrivacyWebview()
        PrivacyWebview()

        // Page script reaches JsToJava.show as about.show(...).
        findViewById<WebView>(R.id.privacy_webView).addJavascriptInterface(JsToJava(), "about")

    }

    inner class JsToJava { // 供js调用的方法（使用这有关的注解）
        /**
         * Only methods with this annotation are visible to page script on current Android
         * versions.
         */
        @JavascriptInterface
        fun show(str: String) {
            Toast.makeText(this@PrivacyActivity, str, Toast.LENGTH_LONG).show()
        }
    }

    private inner class PrivacyWebview : WebViewClient() {


        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)

            // Runs after every finished load, including reloads; observe guards against a second
            // observer, while onRefresh fetches again each time.
            observe()
            viewModel.onRefresh()
        }



    }


    private fun observe() {
        // onPageFinished runs again on a reload; one observer is enough.
        if (viewModel.requestParamLiveData.hasObservers()) return
        viewModel.requestParamLiveData.observe(this) {
            val privacy = it.getOrNull()

            if (privacy != null) {
                this.privacy = privacy
                // The content is passed as a quoted JS string literal so quotes in it cannot break out of the call
                findViewById<WebView>(R.id.privacy_webView).loadUrl("javascript:setContent(${JSONObject.quote(privacy.data.content)})")
            } else {
                ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()

            }
        }
    }

}
