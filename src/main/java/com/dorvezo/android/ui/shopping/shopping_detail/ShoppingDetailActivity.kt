/*
 * Shows one shopping item. The screen opens with a skeleton placeholder and loads a bundled HTML
 * page into a WebView. Only after that page finishes loading does it register the observer and ask
 * the view model for the item, using the id passed in the intent. The observer fills the text
 * views, the image banner and the tab listeners, then pushes the item's HTML content into the page
 * through a JavaScript call. Tapping a tab loads a different bundled page, and each finished load
 * requests the item again.
 */
package com.dorvezo.android.ui.shopping.shopping_detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.ShoppingDetail
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.gyf.immersionbar.ImmersionBar

import com.dorvezo.android.ui.common.view.BannerView
import kotlinx.android.synthetic.main.activity_shopping_detail.*
import org.json.JSONObject

class ShoppingDetailActivity:BaseActivity(){
    companion object {
        /**
         * Puts the id under the "ShoppingId" extra, the same key onCreate reads back.
         */
        fun start(context: Context, id: String) {
            val starter = Intent(context, ShoppingDetailActivity::class.java)
            starter.putExtra("ShoppingId", id)
            context.startActivity(starter)
        }
    }
    var shoppingDetail: ShoppingDetail? = null
    private lateinit var skeletonScreen: ViewSkeletonScreen
    /**
     * Built on first access; ViewModelProvider returns the same instance for this activity across
     * recreation.
     */
    private val viewModel by lazy { ViewModelProvider(this, InjectorUtil.getShoppingDetailViewModelFactory()).get(ShoppingDetailViewModel::class.java) }
    /**
     * Becomes null if the intent has no "ShoppingId" extra, and is passed to onRefresh as it is.
     */
    var id: String? = ""
    /**
     * Fallback banner list used when the item has no exhibit images. Once an item's list replaces
     * it, that list is kept for later refreshes.
     */
    var product_thumbs = arrayOf("https://www.clinic.example/statics/no_img_default.jpg")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_detail)
        // Marks the content tab as selected at start, matching the details page that setWebView
        // loads first.
        shopping_detail_content.isSelected = true
        // The skeleton covers the root until a successful result arrives; if the request fails it
        // stays visible.
        skeletonScreen = Skeleton.bind(shopping_detail_root)
            .load(R.layout.activity_shopping_detail_skeleton)
            .shimmer(false)
            .show()
        ImmersionBar.with(this).transparentStatusBar()
            .fitsSystemWindows(false)
            .statusBarView(status_bar).init()
        // The id is only used later, when a finished page load triggers the refresh.
        id = intent.getStringExtra("ShoppingId")
    }

    override fun setupViews() {
        super.setupViews()
        setWebView()
    }

    private fun observe() {
        // Every page load calls observe, so this guard keeps a single observer and stops each
        // result from filling the views twice.
        if (!viewModel.requestParamLiveData.hasObservers()) {
            viewModel.requestParamLiveData.observe(this, Observer {
                // A failed result skips this block and falls through to the toast below.
                it.getOrNull()?.let { detail ->
                    skeletonScreen.hide()
                    shopping_detail_title.text = detail.data.title
                    shopping_title.text = detail.data.title
                    shopping_price.text = detail.data.price
                    shopping_mark_price.text = detail.data.marketprice
                    // OR-ing keeps the paint's existing flags and adds strike-through to the
                    // crossed-out market price.
                    shopping_mark_price.paint.flags = shopping_mark_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    shopping_update_time.text= detail.data.updatetime
                    shopping_subject.text = detail.data.subject
                    shopping_hospital_avatar.load(detail.data.hospital_logo,50f)
                    shopping_hospital_name.text= detail.data.companyname
                    shopping_grandparent_type.text= detail.data.grandparent_type
                    shopping_other_name.text= detail.data.type
                    shopping_type.text= detail.data.category
                    shopping_city.text= detail.data.city
                    val product_images=ArrayList<BannerItem>()
                    // Example: exhibit ["a", "", "b"] replaces the thumbs, and the loop below adds
                    // two banner items because it skips the empty string.
                    if(detail.data.exhibit.isNotEmpty()) product_thumbs=detail.data.exhibit
                    for (i in product_thumbs.indices) {
                        val product_thumb = BannerItem()
                        if(product_thumbs[i].isNotEmpty()) {
                            product_thumb.image = product_thumbs[i]
                            product_images.add(product_thumb)
                        }
                    }
                    // The factory, data list and start are set on every result, so each refresh
                    // rebuilds the banner.
                    product_thumb_swiper.setViewFactory(BannerViewFactory())
                    product_thumb_swiper.setDataList(product_images)
                    product_thumb_swiper.start()

                    shopping_to_hospital.setOnClickListener {
                        val intent = Intent(getActivity(), HospitalDetailActivity::class.java)
                        intent.putExtra("hospital", detail.data.hospital_id)
                        startActivity(intent)
                    }

                    shoppingDetail= detail
                    // JSONObject.quote wraps the content in double quotes and escapes quotes,
                    // backslashes and line breaks. This turns the HTML into one valid JavaScript
                    // string argument for the page's setContent function.
                    shopping_webview.loadUrl("javascript:setContent("+JSONObject.quote(shoppingDetail!!.data.content)+")")
                    return_back.setOnClickListener {
                        finish()
                    }
                    // Each tab loads its own page and sets all three selected states, so exactly
                    // one tab shows as selected.
                    shopping_detail_evaluate.setOnClickListener {
                        setShoppingDetailEvaluate()
                        shopping_detail_evaluate.isSelected=true
                        shopping_detail_content.isSelected=false
                        shopping_detail_environment.isSelected=false
                    }
                    shopping_detail_content.setOnClickListener {
                        setWebView()
                        shopping_detail_evaluate.isSelected=false
                        shopping_detail_content.isSelected=true
                        shopping_detail_environment.isSelected=false
                    }
                    shopping_detail_environment.setOnClickListener {
                        setShoppingDetailEnvironment()
                        shopping_detail_evaluate.isSelected=false
                        shopping_detail_content.isSelected=false
                        shopping_detail_environment.isSelected=true
                    }
                    //咨询按钮转接
                    btn_swt.setOnClickListener {
                        WebViewActivity.start(this, "正在转接...", DorvezoApplication.dialog_url,false,false)
                    }
                    //点击价格转接
                    shopping_price.setOnClickListener {
                        WebViewActivity.start(this, "正在转接...", DorvezoApplication.dialog_url,false,false)
                    }
                    // Leaves the lambda so the failure toast below runs only when there is no
                    // value.
                    return@Observer
                }
                // Reached only for a failed result; the message is derived from the exception.
                ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
            })
        }
    }

    //js交互对象
    inner class JsToJava {
        /**
         * Without this annotation, page JavaScript cannot call the method on API 17 and later.
         */
        @JavascriptInterface
        fun show(s: String) {
            Toast.makeText(this@ShoppingDetailActivity, s, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 初始化WebView对象，并添加js与java通信方法
     */
    @SuppressLint("JavascriptInterface")
    fun initWebView() {
        // JavaScript must be enabled for both the injected setContent call and the bridge object.
        shopping_webview.settings.javaScriptEnabled = true
        shopping_webview.isHorizontalScrollBarEnabled = false//水平不显示小条
        shopping_webview.isVerticalScrollBarEnabled = false //垂直不显示小条
        //设置WebView关联的WebViewClient对象
        shopping_webview.webViewClient = ShoppingDetailWebView()
        // Exposed to page scripts as the global object about, so a page can call about.show(text)
        // to show a long toast.
        shopping_webview.addJavascriptInterface(JsToJava(), "about")

    }

    /**
     * 将Html文件加载到WebView控件当中
     */
    fun setWebView() {
        // Re-applies the settings, client and bridge before each load; it runs again on every tab
        // switch.
        initWebView()
        shopping_webview.loadUrl("file:///android_asset/html/shopping_detail.html")
    }
    fun setShoppingDetailEvaluate() {
        initWebView()
        shopping_webview.loadUrl("file:///android_asset/html/shopping_evaluate.html")
    }
    fun setShoppingDetailEnvironment() {
        initWebView()
        shopping_webview.loadUrl("file:///android_asset/html/shopping_environment.html")
    }
    /**
     * 提供页面加载完成的回调
     */
    private inner class ShoppingDetailWebView:WebViewClient() {

        /**
         * Runs on the main thread after any bundled page loads, whichever tab it belongs to. It
         * then requests the item again with the same id, so the setContent call always targets a
         * fully loaded page.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            observe()
            viewModel.onRefresh(id)
        }
    }
    class BannerViewFactory :BannerView.ViewFactory<BannerItem> {
        override fun create(item: BannerItem?, position: Int, container: ViewGroup?): View {
            // The ImageView is created from the application context, so the banner views hold no
            // reference to the activity.
            val imageView=ImageView(DorvezoApplication.context)
            // DATA caches the original downloaded bytes on disk rather than the resized result.
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            // A null item yields an empty ImageView instead of failing.
            if (item != null) {
                Glide.with(DorvezoApplication.context.applicationContext).load(item.image)
                    .apply(requestOptions).into(imageView)
            }
            return imageView
        }
    }
    class BannerItem{
        /**
         * Null by default; the observer assigns only non-empty URLs.
         */
        var image:String?=null
    }
}
