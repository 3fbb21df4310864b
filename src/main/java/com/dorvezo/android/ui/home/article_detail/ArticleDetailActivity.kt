/*
 * Shows one article: a skeleton placeholder covers the screen while a local HTML template loads in
 * a WebView. When the page finishes, the activity registers its LiveData observers and asks the
 * view model for the article by id. A successful result fills the header views and the two related
 * lists, then pushes the article HTML into the page through a JavaScript setContent call. The
 * favorite button toggles through the view model and needs login; a matching LoginEvent resumes
 * the favorite request. Order matters: setWebView loads the template, onPageFinished calls observe
 * and then onRefresh, so setContent exists before content arrives.
 */
package com.dorvezo.android.ui.home.article_detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_article_detail.*
import org.json.JSONObject

class ArticleDetailActivity : BaseActivity() {
    //ViewModel
    val viewModel by lazy {
        // The provider scopes the view model to this activity and builds it with the factory from
        // InjectorUtil; lazy delays creation until first use in setupViews or later.
        ViewModelProvider(this, InjectorUtil.getArticleDetailViewModelFactory()).get(
            ArticleDetailViewModel::class.java
        )
    }

    /**
     * Shown in onCreate and hidden only when a successful detail result arrives, so after a failed
     * request the placeholder stays up.
     */
    private lateinit var skeletonScreen: ViewSkeletonScreen
    /**
     * Taken from the intent extra and null if the extra is missing; each favorite call goes
     * through let, so a null id sends nothing.
     */
    var id: String? = ""
    /**
     * 1 means favorited and 0 means not; it comes from the server result, then flips on every
     * successful favorite response.
     */
    var has_favorite = 0
    /**
     * Assigned only from the detail result, and sent with the id on each favorite request.
     */
    lateinit var modelid: String
    lateinit var article: ArticleDetail.DataItem
    /**
     * Both adapters wrap the view model's lists directly, so the observer edits those lists and
     * then only needs notifyDataSetChanged.
     */
    private lateinit var relatedHospitalAdapter: ArticleDetailRelatedHospitalAdapter
    private lateinit var relatedArticleAdapter:  ArticleDetailRelatedArticleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        skeletonScreen = Skeleton.bind(article_detail_root)
            .load(R.layout.activity_article_detail_skeleton)
            .shimmer(false)
            .show()
        id = intent.getStringExtra("articleId")
    }

    override fun setupViews() {
        super.setupViews()
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏，不写默认透明色
            .fitsSystemWindows(false)
            .init()
        relatedHospitalAdapter = ArticleDetailRelatedHospitalAdapter(this, viewModel.relatedHospital)
        relatedArticleAdapter = ArticleDetailRelatedArticleAdapter(this, viewModel.relatedArticle)
        hospitalRelatedRecycleView.layoutManager = LinearLayoutManager(this)
        hospitalRelatedRecycleView.adapter = relatedHospitalAdapter
        // With no item animator, the full refresh redraws rows without change animations.
        hospitalRelatedRecycleView.itemAnimator = null
        articleRelatedRecycleView.layoutManager = LinearLayoutManager(this)
        articleRelatedRecycleView.adapter = relatedArticleAdapter
        articleRelatedRecycleView.itemAnimator = null
        setWebView()
    }

    private fun observe() {
        /** 获取详情返回结果 */
        if (!viewModel.requestParamLiveData.hasObservers()) {
            viewModel.requestParamLiveData.observe(this, Observer { result ->
                val response = result.getOrNull()
                // On failure only a tip toast is shown; views, lists and click listeners stay as
                // they were.
                if (response == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@Observer
                }
                skeletonScreen.hide()
                article = response.data
                has_favorite = article.has_favorited
                // Only the favorited style is applied here; for 0 the button keeps its layout
                // styling.
                if (has_favorite == 1) {
                    article_detail_favorite.text = "已收藏"
                    article_detail_favorite.background =
                        ContextCompat.getDrawable(this, R.drawable.shape_radius_gray_10dp_bg);
                    article_detail_favorite.setTextColor(Color.DKGRAY)
                }
                article_title.text = article.title
                article_detail_nickname.text = article.nickname
                article_detail_avatar.load(article.avatar, 13f)
                article_detail_date.text = "发布于 " + article.date
                modelid = article.modelid
                // Clearing first means a repeated result replaces the rows instead of appending
                // them again.
                viewModel.relatedHospital.clear()
                viewModel.relatedArticle.clear()
                if (response.data.relation_hospital.isNotEmpty()) {
                    layout_related_hospital.visibility = View.VISIBLE
                    viewModel.relatedHospital.addAll(response.data.relation_hospital)
                } else {
                    layout_related_hospital.visibility = View.GONE
                }
                if (response.data.relation_news.isNotEmpty()) {
                    layout_related_article.visibility = View.VISIBLE
                    viewModel.relatedArticle.addAll(response.data.relation_news)
                } else {
                    layout_related_article.visibility = View.GONE
                }
                relatedHospitalAdapter.notifyDataSetChanged()
                relatedArticleAdapter.notifyDataSetChanged()
                // JSONObject.quote wraps the content in double quotes and escapes quotes,
                // backslashes and newlines, so HTML such as a "quoted" attribute or a line break
                // cannot end the JavaScript string early.
                article_webView.loadUrl("javascript:setContent(" + JSONObject.quote(article.content) + ")")
                // Listeners are attached only after a successful load, so taps before that do
                // nothing. The "add_favorite" tag passed to login is the one onMessageEvent
                // matches to retry.
                article_detail_favorite.setOnClickListener {
                    if (DorvezoApplication.isLogin) {
                        id?.let { articleId ->
                            viewModel.onAddFavorite(
                                articleId, modelid
                            )
                        }
                    } else {
                        LoginActivity.start(this, "add_favorite")
                    }
                }
                return_back.setOnClickListener {
                    finish()
                }

                btn_swt_article.setOnClickListener {
                    WebViewActivity.start(this, "正在转接...", DorvezoApplication.dialog_url, false, false)
                }
            })
        }
        /** 获取收藏返回结果 */
        if (!viewModel.addUserFavoriteLiveData.hasObservers()) {
            viewModel.addUserFavoriteLiveData.observe(this, Observer { result ->
                val response = result.getOrNull()
                if (response == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@Observer
                }
                // The new state comes from the local flag, not the response: with has_favorite 0 a
                // success shows the gray favorited style and sets 1; the next success shows the
                // red style and sets 0.
                if (has_favorite == 0) {
                    article_detail_favorite.background =
                        ContextCompat.getDrawable(this, R.drawable.shape_radius_gray_10dp_bg);
                    article_detail_favorite.text = "已收藏"
                    article_detail_favorite.setTextColor(Color.DKGRAY)
                    has_favorite = 1
                } else {
                    article_detail_favorite.background =
                        ContextCompat.getDrawable(this, R.drawable.shape_radius_red_10dp_bg);
                    article_detail_favorite.text = "收 藏"
                    article_detail_favorite.setTextColor(Color.WHITE)
                    has_favorite = 0
                }
                //弹出收藏提示
                response.data.info?.showToast()
            })
        }
    }

    fun hideRelatedActicle(){
        layout_related_article.visibility = View.GONE
    }
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only a login started by the favorite button carries this tag, so other logins don't
        // trigger a favorite request.
        if (messageEvent is LoginEvent && messageEvent.tag == "add_favorite") {
            //登录成功后接着收藏
            id?.let { viewModel.onAddFavorite(it, modelid) }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "HardwareIds")
    fun setWebView() {
        // JavaScript must be on for the javascript: setContent call in the observer to run.
        article_webView.settings.javaScriptEnabled = true
        article_webView.settings.useWideViewPort = true
        // Together with useWideViewPort, this zooms the template out so its width fits the screen.
        article_webView.settings.loadWithOverviewMode = true
        article_webView.isHorizontalScrollBarEnabled = false
        article_webView.isVerticalScrollBarEnabled = false
        article_webView.webViewClient = MyWebView()
        article_webView.webChromeClient = MyWebViewSec()
        // The page reaches JsToJava under the name "about"; only @JavascriptInterface methods,
        // here show, can be called from script.
        article_webView.addJavascriptInterface(JsToJava(), "about")
        article_webView.loadUrl("file:///android_asset/html/article.html")
    }

    //页面加载完成后请求文章数据
    private inner class MyWebView : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Both specs are UNSPECIFIED with size 0, so the WebView measures to its content's
            // natural size.
            val w =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val h =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            article_webView.measure(w, h)
            // The article is requested only after the template has loaded, so setContent is
            // defined when the result arrives.
            observe()
            viewModel.onRefresh(id)
        }
    }

    private class MyWebViewSec : WebChromeClient() {
        /**
         * Only calls the default; progress is not shown.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    inner class JsToJava {
        @JavascriptInterface
        fun show(str: String) {
            // The toast text comes from the page script.
            Toast.makeText(this@ArticleDetailActivity, str, Toast.LENGTH_LONG).show()
        }
    }

    //伴生对象
    companion object {
        fun start(context: Context, id: String) {
            val intent = Intent(context, ArticleDetailActivity::class.java)
            // CLEAR_TOP removes any activities above an existing instance of this screen in the
            // task before it is shown.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("articleId", id)
            context.startActivity(intent)
        }
    }
}
