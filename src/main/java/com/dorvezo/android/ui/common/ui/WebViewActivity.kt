package com.dorvezo.android.ui.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.dorvezo.android.R

/**
 * Shows a web page (the customer-service chat) under a title bar.
 */
class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * pic_share and warning_show are taken for the callers' sake: this screen has neither a
         * share picture nor a warning bar. A null context (a detached fragment) starts nothing.
         */
        fun start(context: Context?, title: String, url: String, pic_share: Boolean, warning_show: Boolean) {
            if (context == null) return
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
    }

    override fun setupViews() {
        super.setupViews()
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.web_back).setOnClickListener { finish() }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open in this screen, not in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
