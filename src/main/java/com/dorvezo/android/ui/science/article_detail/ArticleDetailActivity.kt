/*
 * Shows one science article, identified by the "articleId" intent extra, with a skeleton
 * placeholder over the layout until the first good result arrives. setupViews binds two
 * related-item lists and loads a local HTML template into a WebView. When that page finishes
 * loading, the LiveData observers are registered and the article is requested. The result fills
 * the header, the related lists and the favorite button, and its body is pushed into the page
 * through a JavaScript call. The favorite button sends a request, or opens login first and sends
 * it when a LoginEvent tagged "add_favorite" arrives; each successful reply flips has_favorite and
 * the button style.
 */
package com.dorvezo.android.ui.science.article_detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject

class ArticleDetailActivity : BaseActivity() {

    /**
     * Built lazily on first use, so the factory from InjectorUtil is only asked for a view model
     * once something touches it.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getArticleDetailViewModelFactory()).get(ArticleDetailViewModel::class.java)
    }

    /**
     * Both adapters are built over viewModel.relatedHospital and viewModel.relatedArticle, and
     * observe() refills those lists before calling notifyDataSetChanged.
     */
    private lateinit var relatedHospitalAdapter: ArticleDetailRelatedHospitalAdapter
    private lateinit var relatedArticleAdapter: ArticleDetailRelatedArticleAdapter
    private lateinit var skeletonScreen: ViewSkeletonScreen
    /**
     * Assigned only in the article observer, so it must not be read before the first successful
     * result.
     */
    lateinit var article: ArticleDetail.DataItem
    /**
     * Null when the extra is absent; favorite requests are skipped then, through id?.let.
     */
    var id: String? = ""
    /**
     * Read by every favorite request and assigned in the observer just before the favorite click
     * listener is attached. A request can therefore only start after it is set.
     */
    lateinit var modelid: String
    /**
     * 1 means favorited and 0 means not. The server value seeds it, and each successful favorite
     * reply flips it locally.
     */
    var has_favorite:Int=0

    companion object {
        fun start(context: Context, id: String) {
            val intent = Intent(context, ArticleDetailActivity::class.java)
            // With this flag, any activities above an existing instance in the task are cleared
            // when the article is opened again.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("articleId", id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        // The placeholder is hidden only by a successful article result, so after a failure it
        // stays on screen and only the error toast appears.
        skeletonScreen = Skeleton.bind(findViewById<View>(R.id.article_detail_root)).load(R.layout.activity_article_detail_skeleton).shimmer(false).show()
        id = intent.getStringExtra("articleId")
    }

    override fun setupViews() {
        super.setupViews()
        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(false).init()
        relatedArticleAdapter = ArticleDetailRelatedArticleAdapter(this, viewModel.relatedArticle)
        relatedHospitalAdapter = ArticleDetailRelatedHospitalAdapter(this, viewModel.relatedHospital)

        findViewById<RecyclerView>(R.id.hospitalRelatedRecycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.hospitalRelatedRecycleView).adapter = relatedHospitalAdapter
        // Item animations are off because both lists are redrawn wholesale with
        // notifyDataSetChanged on each result.
        findViewById<RecyclerView>(R.id.hospitalRelatedRecycleView).itemAnimator = null

        findViewById<RecyclerView>(R.id.articleRelatedRecycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.articleRelatedRecycleView).adapter = relatedArticleAdapter
        findViewById<RecyclerView>(R.id.articleRelatedRecycleView).itemAnimator = null
        // Runs last, after the adapters exist, because the page load it starts is what eventually
        // triggers observe() and the data request.
        setWebView()
    }

    private fun observe() {
        // onPageFinished can fire more than once, and this check stops a second observer from
        // handling the same result twice.
        if (!viewModel.requestParamLiveData.hasObservers()) {
            viewModel.requestParamLiveData.observe(this) { result ->
                val articleDetail = result.getOrNull()
                if (articleDetail == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                }

                skeletonScreen.hide()
                article = articleDetail.data
                has_favorite = articleDetail.data.has_favorited
                // Only the favorited state is styled here; otherwise the button keeps the look
                // defined in the layout.
                if (has_favorite == 1) {
                    findViewById<TypefaceTextView>(R.id.article_detail_favorite).text="已收藏"
                    findViewById<TypefaceTextView>(R.id.article_detail_favorite).background= ContextCompat.getDrawable(this, R.drawable.shape_radius_gray_10dp_bg)
                    findViewById<TypefaceTextView>(R.id.article_detail_favorite).setTextColor(Color.DKGRAY)
                }
                findViewById<TypefaceTextView>(R.id.article_title).text = article.title
                findViewById<TypefaceTextView>(R.id.article_detail_nickname).text = article.nickname
                findViewById<ImageView>(R.id.article_detail_avatar).load(article.avatar, 13f)
                findViewById<TypefaceTextView>(R.id.article_detail_date).text = "发布于 ${article.date}"
                modelid = article.modelid
                // Clearing first keeps a repeated result from appending duplicate rows to the
                // shared lists.
                viewModel.relatedHospital.clear()
                viewModel.relatedArticle.clear()
                // Each related section is shown only when the server sent at least one entry, and
                // is set GONE otherwise.
                if (articleDetail.data.relation_hospital.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.layout_related_hospital).visibility = View.VISIBLE
                    viewModel.relatedHospital.addAll(articleDetail.data.relation_hospital)
                } else {
                    findViewById<LinearLayout>(R.id.layout_related_hospital).visibility = View.GONE
                }
                if (articleDetail.data.relation_news.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.layout_related_article).visibility = View.VISIBLE
                    viewModel.relatedArticle.addAll(articleDetail.data.relation_news)
                } else {
                    findViewById<LinearLayout>(R.id.layout_related_article).visibility = View.GONE
                }
                relatedHospitalAdapter.notifyDataSetChanged()
                relatedArticleAdapter.notifyDataSetChanged()
                // Content is passed as a quoted JS string literal so quotes in the HTML cannot break out of the call
                findViewById<WebView>(R.id.article_webView).loadUrl("javascript:setContent(${JSONObject.quote(article.content)})")
                // The listener is set inside the observer, so the button does nothing until the
                // article and modelid have loaded.
                findViewById<TypefaceTextView>(R.id.article_detail_favorite).setOnClickListener {
                    if (DorvezoApplication.isLogin) {
                        id?.let { viewModel.onAddFavorite(it,modelid) }
                    } else {
                        // The "add_favorite" tag is matched in onMessageEvent, so the favorite
                        // request goes out as soon as login succeeds.
                        LoginActivity.start(this, "add_favorite")
                    }
                }

                findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
                    finish()
                }
                findViewById<ImageView>(R.id.btn_swt_article).setOnClickListener {
                    WebViewActivity.start(this,"正在转接...", DorvezoApplication.dialog_url,false,false)
                }
                }

            }



        // Same guard as above, against registering a second observer when the page finishes
        // loading again.
        if (!viewModel.addUserFavoriteLiveData.hasObservers()) {
            viewModel.addUserFavoriteLiveData.observe(this) { result ->
                val response = result.getOrNull()
                if (response == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                }
                    // The reply does not carry the new state, so the button flips on the local
                    // flag. For example, at 0 a success turns it gray and sets 1, and the next
                    // success restores the red style and sets 0.
                    if (has_favorite==0){
                        findViewById<TypefaceTextView>(R.id.article_detail_favorite).background= ContextCompat.getDrawable(this, R.drawable.shape_radius_gray_10dp_bg)
                        findViewById<TypefaceTextView>(R.id.article_detail_favorite).text="已收藏"
                        findViewById<TypefaceTextView>(R.id.article_detail_favorite).setTextColor(Color.DKGRAY)
                        has_favorite=1
                    }else{
                        findViewById<TypefaceTextView>(R.id.article_detail_favorite).background= ContextCompat.getDrawable(this, R.drawable.shape_radius_red_10dp_bg)
                        findViewById<TypefaceTextView>(R.id.article_detail_favorite).text="收 藏"
                        findViewById<TypefaceTextView>(R.id.article_detail_favorite).setTextColor(Color.WHITE)
                        has_favorite=0
                    }

                  // The server's info message is shown only when it is non-null.
                  response.data.info?.showToast()
            }
        }
    }

    /**
     * Hides the related-article section whatever the list holds, overriding the visibility set in
     * observe().
     */
    fun hideRelatedActicle(){
        findViewById<LinearLayout>(R.id.layout_related_article).visibility=View.GONE
    }
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is LoginEvent -> {
                // Other login tags are ignored here and handled only by the base class.
                if (messageEvent.tag == "add_favorite") {
                    id?.let { viewModel.onAddFavorite(it,modelid) }
                }
            }

        }
    }


    fun setWebView() {
        // JavaScript must be on both for the setContent call that injects the article and for the
        // "about" bridge.
        findViewById<WebView>(R.id.article_webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.article_webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.article_webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.article_webView).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.article_webView).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.article_webView).webViewClient = MyWebView()
        findViewById<WebView>(R.id.article_webView).webChromeClient = MyWebViewSec()
        // The page's scripts can reach JsToJava as the global object "about", for example by
        // calling about.show(text).
        findViewById<WebView>(R.id.article_webView).addJavascriptInterface(JsToJava(), "about")
        findViewById<WebView>(R.id.article_webView).loadUrl("file:///android_asset/html/article.html")
    }

    inner class JsToJava {
        /**
         * Without this annotation the WebView hides the method from page scripts.
         */
        @JavascriptInterface
        fun show(str: String) {
            Toast.makeText(this@ArticleDetailActivity, str, Toast.LENGTH_LONG).show()
        }
    }

    private inner class MyWebView : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Measuring with UNSPECIFIED in both directions lets the WebView size itself to the
            // loaded template's content instead of to its parent.
            val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            findViewById<WebView>(R.id.article_webView).measure(width, height)
            // The article is only requested once the HTML template is ready to receive it
            observe()
            // Passes id as it stands, which includes null when the extra was missing.
            viewModel.onRefresh(id)
        }
    }

    private class MyWebViewSec : WebChromeClient() {
        /**
         * Adds nothing beyond the WebChromeClient default.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

}
