/*
 * Shows one hospital's detail page. The id from the launching intent drives a view-model request
 * whose result fills in the header, service icons, device tags, diamond rating, image banner and
 * favourite icon. A local HTML page is loaded into a WebView first. Only when that page finishes
 * loading are the observers attached and the refresh started, because the result handler pushes
 * the introduction into the page through a JavaScript call. A skeleton placeholder covers the
 * layout until the first successful result. Favouriting goes through the view model when logged
 * in; otherwise a LoginEvent tagged add_favorite replays the request after login.
 */
package com.dorvezo.android.ui.hospital.hospital_detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.customize.FlowContainer
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.extension.dp2px
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.HospitalDetail
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.common.view.BannerView
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.home.HospitalPositionActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject

class HospitalDetailActivity : BaseActivity() {
    /**
     * Created on first use with the factory from InjectorUtil; ViewModelProvider hands back the
     * same instance for this activity on later calls.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getHospitalDetailViewModelFactory()).get(
            HospitalDetailViewModel::class.java
        )
    }
    /**
     * Assigned in onCreate and hidden by the first successful detail result; it stays on screen
     * while requests only fail.
     */
    private lateinit var skeletonScreen: ViewSkeletonScreen
    /**
     * Assigned only when a detail result arrives; the collect click and the add_favorite login
     * event both read it for onAddFavorite.
     */
    lateinit var modelid: String

    /**
     * Fallback banner images, used when the result has no imgs; its single entry gets the title
     * 1/1.
     */
    var product_thumbs = arrayOf(
        "https://www.hospital-app.example/statics/no_img_default.jpg",
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hospital_detail)
        // The skeleton is bound over the root straight after setContentView, so the real views
        // stay covered until observe hides it; shimmer is turned off.
        skeletonScreen = Skeleton.bind(findViewById<View>(R.id.hospital_detail_root))
            .load(R.layout.activity_hospital_detail_skeleton).shimmer(false).show()
        // Makes the status bar transparent with content drawn under it, and gives ImmersionBar the
        // status_bar view to sit beneath the bar.
        ImmersionBar.with(this).transparentStatusBar()
            .fitsSystemWindows(false).statusBarView(findViewById<View>(R.id.status_bar)).init()
        // Read from the extra that start() writes; getStringExtra gives null when the extra is
        // missing, and every later use goes through id?.let, so no request is made in that case.
        id = intent.getStringExtra("hospital")
    }

    /**
     * Overrides BaseActivity's hook to kick off the WebView page load.
     */
    override fun setupViews() {
        super.setupViews()
        setWebView()
    }

    /**
     * Configuration runs before loadUrl so the client and the about interface are already in place
     * when the page runs and finishes.
     */
    fun setWebView() {
        initWebView()
        findViewById<WebView>(R.id.hospital_detail_webview).loadUrl("file:///android_asset/html/hospital_detail.html")
    }

    fun initWebView() {
        // JavaScript must be enabled for the page's setContent function and for the about bridge.
        findViewById<WebView>(R.id.hospital_detail_webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.hospital_detail_webview).isHorizontalScrollBarEnabled = false //水平不显示
        findViewById<WebView>(R.id.hospital_detail_webview).isVerticalScrollBarEnabled = false //垂直不显示
        // This client's onPageFinished is what starts the data request.
        findViewById<WebView>(R.id.hospital_detail_webview).webViewClient = HospitalDetailWebview()
        HospitalDetailWebview()
        // Exposes JsToJava to the page under the name about; only methods marked
        // @JavascriptInterface are callable from the page.
        findViewById<WebView>(R.id.hospital_detail_webview).addJavascriptInterface(JsToJava(),"about")
    }

    /**
     * Lets the page show a long toast with the text it passes to about.show.
     */
    inner class JsToJava{
        @JavascriptInterface
        fun show(str:String){
            Toast.makeText(this@HospitalDetailActivity,str, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Waits for the local page to finish before requesting data, so the later
     * javascript:setContent call finds the function already defined.
     */
    private inner class HospitalDetailWebview : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)
            // observe() checks hasObservers, so a repeated page-finished event adds no second
            // observer, while onRefresh still runs again and the handler rebuilds the dynamic
            // views.
            observe()
            id?.let { viewModel.onRefresh(it) }
        }
    }

    /**
     * Registers observers on the view model's two LiveData streams of Result: the detail request
     * and the add-favourite request; getOrNull is null on failure, which leads to a toast from
     * ResponseHandler.
     */
    private fun observe() {
        if (!viewModel.requestParamLiveData.hasObservers()) {
            viewModel.requestParamLiveData.observe(this, {
                val result = it.getOrNull()
                if (result != null) {
                    skeletonScreen.hide()

                    findViewById<TypefaceTextView>(R.id.hospital_main_title).text = result.data.companyname
                    findViewById<TypefaceTextView>(R.id.hospital_companyname).text = result.data.companyname
                    findViewById<TypefaceTextView>(R.id.grandparent_type).text = result.data.grandparent_type
                    modelid = result.data.modelid

                    // "0" means not favourited and shows the outline icon; any other value, null
                    // included, shows the filled icon.
                    if (result.data.has_favorited == "0") {
                        findViewById<ImageView>(R.id.hospital_collect).setImageResource(R.drawable.collect_icon)
                    } else {
                        findViewById<ImageView>(R.id.hospital_collect).setImageResource(R.drawable.collected_icon)
                    }

                    // With a count of "0" the label keeps its layout text; "12" becomes 12条评论.
                    if (result.data.dianping_num != "0") {
                        findViewById<TypefaceTextView>(R.id.dianping_num).text = "${result.data.dianping_num}条评论"
                    }

                    findViewById<TypefaceTextView>(R.id.hospital_update_time).text = "更新于 ${result.data.time}"
                    findViewById<TypefaceTextView>(R.id.type).text = result.data.type
                    if(result.data.category != null) {
                        findViewById<TypefaceTextView>(R.id.category).text = result.data.category
                    }
                    findViewById<TypefaceTextView>(R.id.hospital_area).text = "${result.data.areas}㎡"
                    findViewById<TypefaceTextView>(R.id.hospital_chair).text = "${result.data.chair}台"
                    findViewById<TypefaceTextView>(R.id.hospital_address).text = result.data.address
                    // count_rank is shown as is with a unit, e.g. "4.5" becomes 4.5分.
                    findViewById<TypefaceTextView>(R.id.hospital_score).text = "${result.data.rank.count_rank}分"
                    findViewById<TypefaceTextView>(R.id.hospital_score_tag).text = result.data.rank.tag

                    /*服务信息*/
                    // A result delivered again (a reload, or a recreated screen) rebuilds the
                    // services, devices and diamonds from empty containers.
                    findViewById<LinearLayout>(R.id.hospital_service_box).removeAllViews()
                    findViewById<FlowContainer>(R.id.device).removeAllViews()
                    findViewById<LinearLayout>(R.id.start_num).removeAllViews()
                    if(result.data.service_info != null) {
                        val service_info = result.data.service_info
                        val count = service_info.size
                        // One vertical column per service: a 40dp icon over an 11sp name, each
                        // with 8dp side and 4dp top and bottom margins, appended to
                        // hospital_service_box in list order.
                        for (index in 0 until count) {
                            val hospital_service_params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val hospital_service_linear = LinearLayout(this)
                            hospital_service_linear.orientation = LinearLayout.VERTICAL

                            val service_des_params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val hospital_service_des = TextView(this)
                            hospital_service_des.textSize = 11f
                            hospital_service_des.gravity = Gravity.CENTER_HORIZONTAL
                            hospital_service_des.text = result.data.service_info[index].name

                            val service_thumb_params = LinearLayout.LayoutParams(40f.dp2px(), 40f.dp2px())
                            val hospital_service_thumb = ImageView(this)
                            service_thumb_params.gravity = Gravity.CENTER_HORIZONTAL
                            hospital_service_thumb.load(result.data.service_info[index].img)

                            service_thumb_params.setMargins(
                                8f.dp2px(),
                                4f.dp2px(),
                                8f.dp2px(),
                                4f.dp2px()
                            )
                            hospital_service_linear.addView(
                                hospital_service_thumb,
                                service_thumb_params
                            )
                            service_des_params.setMargins(8f.dp2px(), 4f.dp2px(), 8f.dp2px(), 4f.dp2px())
                            hospital_service_linear.addView(hospital_service_des, service_des_params)
                            findViewById<LinearLayout>(R.id.hospital_service_box).addView(
                                hospital_service_linear,
                                hospital_service_params
                            )
                        }
                    }

                    // One params object is shared by every device tag added to the FlowContainer.
                    val device_params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )

                    if(result.data.device != null) {
                        // The server list replaces device_arr before any tag is built.
                        device_arr = result.data.device
                        // The arrow only appears with more than six devices; with six or fewer it
                        // is removed from layout.
                        if (device_arr.size > 6) {
                            findViewById<ImageView>(R.id.down_arrow).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.down_arrow).visibility = View.GONE
                        }
                        for (i in device_arr.indices) {
                            val textView = TextView(this)
                            textView.textSize = 11f
                            textView.setTextColor(Color.WHITE)
                            textView.gravity = Gravity.CENTER
                            textView.setBackgroundResource(R.drawable.shape_achievement_bg_red)
                            textView.setPadding(9f.dp2px(), 1f.dp2px(), 9f.dp2px(), 1f.dp2px())
                            textView.setText(device_arr[i])
                            // Indices 0 to 5 start visible, so with 8 devices the seventh and
                            // eighth tags start hidden.
                            if (i <= 5) {
                                textView.visibility = View.VISIBLE
                            } else {
                                textView.visibility = View.GONE
                            }
                            findViewById<FlowContainer>(R.id.device).addView(textView, device_params)
                        }
                        // Expands or collapses the devices after the first six
                        findViewById<ImageView>(R.id.down_arrow).setOnClickListener {
                            // The child count is read at tap time. Each child past index 5 flips:
                            // a hidden TextView is shown and the arrow becomes up_arrow, otherwise
                            // the child is hidden and the arrow goes back to down_arrow. Since the
                            // tail tags are all hidden or all shown together, one tap expands or
                            // collapses them as a group.
                            val childCount = findViewById<FlowContainer>(R.id.device).getChildCount()
                            for (i in 0 until childCount) {
                                if (i > 5) {
                                    val childAt = findViewById<FlowContainer>(R.id.device).getChildAt(i)
                                    if (childAt is TextView && childAt.visibility != View.VISIBLE) {
                                        childAt.visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.down_arrow).setImageResource(R.drawable.up_arrow)
                                    } else {
                                        childAt.visibility = View.GONE
                                        findViewById<ImageView>(R.id.down_arrow).setImageResource(R.drawable.down_arrow)
                                    }
                                }
                            }
                        }
                    }

                    /*展示星星*/
                    if(result.data.rank.count_rank != null) {
                        // Only the first character picks the label: "4.5" gives 四星, and a first
                        // character outside 1 to 5 leaves the label as it was.
                        if (result.data.rank.count_rank.substring(0, 1) == "1") {
                            findViewById<TypefaceTextView>(R.id.hospital_start_desc).text = "一星"
                        }  else if(result.data.rank.count_rank.substring(0, 1) == "2"){
                            findViewById<TypefaceTextView>(R.id.hospital_start_desc).text = "二星"
                        } else if (result.data.rank.count_rank.substring(0, 1) == "3"){
                            findViewById<TypefaceTextView>(R.id.hospital_start_desc).text = "三星"
                        } else if(result.data.rank.count_rank.substring(0, 1) == "4"){
                            findViewById<TypefaceTextView>(R.id.hospital_start_desc).text = "四星"
                        } else if(result.data.rank.count_rank.substring(0, 1) == "5"){
                            findViewById<TypefaceTextView>(R.id.hospital_start_desc).text = "五星"
                        }
                        // The same digit sets the number of diamonds, so "4.5" adds four icons,
                        // each with a 5dp right margin; start_num was emptied above, so a repeated
                        // result does not stack them.
                        var start = result.data.rank.count_rank.substring(0, 1).toInt()
                        var index_start = 0
                        while (index_start < start) {
                            val hospital_start_params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val hospital_start = ImageView(this)
                            hospital_start.setImageResource(R.drawable.diamond)
                            hospital_start_params.gravity = Gravity.CENTER_HORIZONTAL
                            hospital_start_params.setMargins(0, 0, 5f.dp2px(), 0)
                            findViewById<LinearLayout>(R.id.start_num).addView(
                                hospital_start,
                                hospital_start_params
                            )
                            index_start++
                        }
                    }

                    /*展示图片*/
                    val banners = mutableListOf<BannerItem>()
                    val imgs = result.data.imgs
                    // With no images the fallback list is used, so the banner always receives at
                    // least one item.
                    if(imgs.isEmpty()){
                        var index = 0
                        val count_index = product_thumbs.size
                        while (index < count_index) {
                            // ++index both advances the loop and numbers the title from 1, so the
                            // only fallback item gets 1/1.
                            banners.add(BannerItem().apply {
                                image = product_thumbs[index]
                                title = "${++index}/${product_thumbs.size}"
                            })
                        }
                    }else {
                        var index = 0
                        val count_index = imgs.size
                        while (index < count_index) {
                            // Same numbering for server images: the third of five gets 3/5, and
                            // the thumb URL is what the banner loads.
                            banners.add(BannerItem().apply {
                                image = result.data.imgs[index].thumb
                                title = "${++index}/${imgs.size}"
                            })
                        }
                    }
                    val hospital_thumb_swiper = findViewById<BannerView>(R.id.hospital_thumb_swiper)
                    // The factory is set before the data and start(), so each item is built as an
                    // ImageView from BannerViewFactory.
                    hospital_thumb_swiper.setViewFactory(BannerViewFactory())
                    hospital_thumb_swiper.setDataList(banners)
                    hospital_thumb_swiper.start()


                    // Kept for the click handlers below, which read it at tap time.
                    hospitalDetail = result
                    // The cast requires the WebView's parent in the layout to be a LinearLayout;
                    // both toggle handlers mutate this same params object.
                    var lay_param_webview: LinearLayout.LayoutParams =
                        findViewById<WebView>(R.id.hospital_detail_webview).layoutParams as LinearLayout.LayoutParams

                    findViewById<TypefaceTextView>(R.id.introduce_show).setOnClickListener {
                            // WRAP_CONTENT lets the WebView grow to the full introduction;
                            // reassigning layoutParams makes the view lay out again.
                            lay_param_webview.height = LinearLayout.LayoutParams.WRAP_CONTENT
                            findViewById<WebView>(R.id.hospital_detail_webview).layoutParams =
                                lay_param_webview

                            findViewById<TypefaceTextView>(R.id.introduce_hide).visibility =
                            View.VISIBLE
                        findViewById<TypefaceTextView>(R.id.introduce_show).visibility =
                            View.GONE
                    }

                    findViewById<TypefaceTextView>(R.id.introduce_hide).setOnClickListener {
                        // Collapses back to 300 raw pixels; unlike the other sizes here, it is not
                        // passed through dp2px.
                        lay_param_webview.height = 300
                        findViewById<WebView>(R.id.hospital_detail_webview).layoutParams =
                            lay_param_webview
                        findViewById<TypefaceTextView>(R.id.introduce_show).visibility =
                            View.VISIBLE
                        findViewById<TypefaceTextView>(R.id.introduce_hide).visibility =
                            View.GONE
                    }

                    // The introduction is passed as a quoted JS string literal
                    findViewById<WebView>(R.id.hospital_detail_webview).loadUrl("javascript:setContent("+JSONObject.quote(hospitalDetail!!.data.introduce)+")")

                    findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener{
                        finish()
                    }

                    findViewById<TypefaceTextView>(R.id.toMap).setOnClickListener{
                        // Opens the map screen with the latitude, longitude and name of the latest
                        // result.
                        HospitalPositionActivity.start(this,hospitalDetail!!.data.lat,hospitalDetail!!.data.lng,hospitalDetail!!.data.companyname)
                    }

                    findViewById<ImageView>(R.id.hospital_collect).setOnClickListener{
                        // A logged-out user goes to LoginActivity with the tag add_favorite;
                        // onMessageEvent repeats the favourite request when a LoginEvent with that
                        // tag comes back.
                        if(DorvezoApplication.isLogin){
                            id?.let{ viewModel.onAddFavorite(it,modelid)}
                        }else {
                            LoginActivity.start(this, "add_favorite")
                        }
                    }

                    findViewById<ImageView>(R.id.btn_swt).setOnClickListener{
                        // Opens DorvezoApplication.dialog_url in WebViewActivity titled 正在转接...,
                        // with both flags false.
                        WebViewActivity.start(this,"正在转接...",DorvezoApplication.dialog_url,false,false)
                    }

                } else {
                    ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                }
            })
        }


        if (!viewModel.addUserFavoriteLiveData.hasObservers()) {
            viewModel.addUserFavoriteLiveData.observe(this, {
                val result = it.getOrNull()
                if (result != null) {
                    // The server's info text is toasted whenever present, whatever the outcome.
                    val tips = result.data.info
                    if (tips != null) {
                        tips.showToast()
                    }
                    // The icon follows the returned wording: only 收藏成功 shows the filled icon, and
                    // any other message, null included, resets it to outline.
                    if(result.data.info == "收藏成功"){
                        findViewById<ImageView>(R.id.hospital_collect).setImageResource(R.drawable.collected_icon)
                    }else{
                        findViewById<ImageView>(R.id.hospital_collect).setImageResource(R.drawable.collect_icon)
                    }

                } else {
                    ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                }
            })
        }
    }

    /**
     * Null until the first successful result; the introduction, map and other handlers dereference
     * it with !!.
     */
    var hospitalDetail: HospitalDetail? = null

    /**
     * Starting value only; a result with a device list overwrites it before any tag is created.
     */
    var device_arr = arrayOf(
        "全景机",
        "超声治洁器",
        "切割装置",
        "银汞搅拌器",
        "根管测量仪",
    )

    /**
     * Starts as an empty string and is replaced in onCreate by the intent extra, which may be
     * null.
     */
    var id: String? = ""

    /**
     * Replays the favourite request after a login started from the collect button; every other
     * event is handled only by BaseActivity.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is LoginEvent && messageEvent.tag == "add_favorite") {
            id?.let { viewModel.onAddFavorite(it, modelid) }
        }
    }

    companion object {

        /**
         * Puts the id into the hospital extra that onCreate reads back.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, HospitalDetailActivity::class.java)
            intent.putExtra("hospital", id)
            context.startActivity(intent)
        }
    }

    /**
     * Builds each banner page as an ImageView loaded by Glide with the application context, so the
     * loads are not bound to this activity's lifecycle; DATA caches the downloaded source bytes. A
     * null item yields an empty ImageView.
     */
    class BannerViewFactory : BannerView.ViewFactory<BannerItem> {
        override fun create(item: BannerItem?, position: Int, container: ViewGroup): View {
            val view = ImageView(DorvezoApplication.context)
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)

            if (item != null) {
                Glide.with(DorvezoApplication.context.applicationContext!!)
                    .load(item.image).apply(options).into(view)
            }
            return view
        }
    }

    /**
     * One banner page: an image URL and a position title such as 2/5; toString returns the title
     * and throws if it was never set.
     */
    class BannerItem {
        var image: String? = null
        var title: String? = null
        override fun toString(): String {
            return title!!
        }
    }
}
