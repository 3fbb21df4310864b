/*
 * Runs the home tab: a Baidu map of nearby hospitals, four header tabs that switch between status,
 * treatment record, hospital comparison and nearby-hospital cards, a banner carousel and a WebView
 * tips panel. Data comes from HomePageViewModel LiveData and is rendered in observe(). Location
 * follows one chain: a permission check, then initBaiduMap, then MyLocationListener, whose first
 * fix caches coordinates and requests nearby hospitals that are drawn on the map. The tips page
 * must finish loading before user data is fetched, and that result is pushed back into the page.
 * hospital1 and hospital2 hold the comparison ids and are written by the pickers, by server data
 * and by logout.
 */
package com.dorvezo.android.ui.home

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.customize.HospitalPicker
import com.dorvezo.android.event.AccountChangeEvent
import com.dorvezo.android.event.DropDownClickEvent
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.event.MessageEvent
import com.dorvezo.android.event.RefreshEvent
import com.dorvezo.android.event.SwitchPagesEvent
import com.dorvezo.android.extension.dp2px
import com.dorvezo.android.extension.load
import com.dorvezo.android.extension.setOnClickListener
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.logic.model.AreaHospital
import com.dorvezo.android.logic.model.HomeBanner
import com.dorvezo.android.logic.model.NearbyHospital
import com.dorvezo.android.logic.model.TabEntity
import com.dorvezo.android.logic.model.UserData
import com.dorvezo.android.ui.common.ui.BaseViewPagerFragment
import com.dorvezo.android.ui.common.ui.WebViewActivity
import com.dorvezo.android.ui.hospital.HospitalPageFragment
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.mine.TodayActivity
import com.dorvezo.android.ui.mine.compare.CompareDetailActivity
import com.dorvezo.android.ui.mine.treat.TreatRecordActivity
import com.dorvezo.android.ui.science.article.ArticleFragment
import com.dorvezo.android.ui.science.article_detail.ArticleDetailActivity
import com.dorvezo.android.ui.search.hospital.HospitalSearchFragment
import com.dorvezo.android.ui.setting.userinfo.UserInfoActivity
import com.dorvezo.android.ui.shopping.shopping_detail.ShoppingDetailActivity
import com.dorvezo.android.util.GlobalUtil
import com.dorvezo.android.util.InjectorUtil
import com.flyco.tablayout.listener.CustomTabEntity
import com.lxj.xpopup.XPopup
import com.zhpan.bannerview.BannerViewPager

import kotlinx.android.synthetic.main.fragment_main_container.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class HomePageFragment : BaseViewPagerFragment() {

    /**
     * Created lazily on first access through the injected factory and scoped to this fragment;
     * that first access happens in observe() from onActivityCreated.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this, InjectorUtil.getHomePageViewModelFactory()
        )[HomePageViewModel::class.java]
    }
    /**
     * Assigned only in initBaiduMap, which runs only once location use is accepted. onDestroy
     * therefore checks isInitialized before touching it.
     */
    private lateinit var map: BaiduMap
    /**
     * Also created only in initBaiduMap, so it stays uninitialized if the user never reaches that
     * method.
     */
    private lateinit var mLocationClient: LocationClient
    /**
     * The location client reports every 1000 ms. Only the first accepted fix recenters the map,
     * caches coordinates and loads nearby hospitals; later fixes just move the location marker.
     */
    private var isFirstLocation = true

    /**
     * Ids of the left and right hospitals to compare. The pickers or the server's hospital_pk set
     * them, and clearUserData resets them to null. The VS button opens a comparison only when both
     * are non-blank.
     */
    private var hospital1: String? = null
    private var hospital2: String? = null

    /**
     * Matched against each banner item's type in initBanner's click handler; any other type opens
     * an article.
     */
    private val shoppingBannerType = "2"
    private val hospitalBannerType = "1"

    /**
     * Handed to the base class through getCreateTitles and getCreateFragments. Here there is one
     * title and one fragment, so the pager has a single page at index 0.
     */
    private val createTitles: ArrayList<CustomTabEntity> = arrayListOf(
        TabEntity(GlobalUtil.getString(R.string.recommend))
    )

    private val createFragments: Array<Fragment> = arrayOf(HospitalPageFragment.newInstance())

    /**
     * Pulses the VS button around its centre from 1.0x to 1.2x and back. Each direction takes 800
     * ms and the animation reverses forever, so one full pulse lasts 1600 ms.
     */
    private val scaleAnimation: ScaleAnimation by lazy {
        ScaleAnimation(
            1f,
            1.2f,
            1f,
            1.2f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 800
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    companion object {
        fun newInstance() = HomePageFragment()
    }

    override fun getCreateTitles(): ArrayList<CustomTabEntity> {
        return createTitles
    }

    override fun getCreateFragments(): Array<Fragment> {
        return createFragments
    }

    /**
     * Explanation dialog built in onCreateView. checkLocationPermission shows it next to the
     * system permission request, and onRequestPermissionsResult hides it.
     */
    private var dialog: AlertDialog? = null
    /**
     * The left and right pickers share the last chosen province and city, so either picker reopens
     * on the area picked most recently in either one.
     */
    private var provinceSelected: Area.AreaItem? = null
    private var citySelected: Area.AreaItem? = null

    /**
     * Builds the location explanation dialog with top gravity, then passes the inflated container
     * layout to the base class's onCreateView, whose result becomes this fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("位置权限使用说明")
        builder.setMessage("根据您的位置为您推荐附近的医院")
        builder.setCancelable(true)
        dialog = builder.create()
        val window = dialog!!.window
        val attributes = window!!.attributes
        attributes.gravity = Gravity.TOP
        window.attributes = attributes
        return super.onCreateView(
            inflater.inflate(R.layout.fragment_main_container, container, false)
        )
    }

    /**
     * The Baidu MapView needs the host lifecycle forwarded to it; onPause and onDestroy below do
     * the same.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * The location client is stopped before the map layer is disabled and the view destroyed,
     * which ends the one-second callbacks first. mapView uses a safe call because the synthetic
     * view lookup can already be null at this point.
     */
    override fun onDestroy() {
        if (::mLocationClient.isInitialized) {
            mLocationClient.stop()
        }
        if (::map.isInitialized) {
            map.isMyLocationEnabled = false
        }
        mapView?.onDestroy()
        super.onDestroy()
    }

    /**
     * Animates the map back to the coordinates MyLocationListener cached as strings, at zoom 14;
     * for example, "30.5" and "114.3" become LatLng(30.5, 114.3). If either value is null or
     * blank, as before the first fix, it does nothing. It reads map, so it assumes initBaiduMap
     * has run.
     */
    private fun locationReset() {
        val lat = DorvezoApplication.lat
        if (!lat.isNullOrBlank()) {
            val lng = DorvezoApplication.lng
            if (!lng.isNullOrBlank()) {
                val deviceLatLng = LatLng(lat.toDouble(), lng.toDouble())
                val builder = MapStatus.Builder()
                builder.target(deviceLatLng).zoom(14f)
                map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            }
        }
    }

    /**
     * observe() runs first so that results of the banner request made below reach the views.
     * setWebView starts the tips page, and when that page finishes loading it triggers the user
     * data request.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observe()
        setWebView()
        home_compare_vs.startAnimation(scaleAnimation)
        // The pager has one page, and swiping is turned off so that horizontal drags inside the
        // header do not move it.
        viewPager?.currentItem = 0
        viewPager?.setUserInputEnabled(false)
        mapView.showZoomControls(false)
        mapView.showScaleControl(false)
        location.visibility = View.VISIBLE
        full_screen.visibility = View.VISIBLE
        tvSearch.setOnClickListener {
            HospitalSearchFragment.switchFragment(activity)
        }
        btn_swt.setOnClickListener {
            WebViewActivity.start(activity, "正在转接...", DorvezoApplication.dialog_url, false, false)
        }
        viewModel.onGetHomeBanner()
        // Indices 0 to 3 select the status, record, compare and nearby-hospital cards in
        // switchTab.
        status_tab.setOnClickListener { switchTab(0) }
        record_tab.setOnClickListener { switchTab(1) }
        compare_tab.setOnClickListener { switchTab(2) }
        hospital_tab.setOnClickListener { switchTab(3) }
        // A logged-out user goes to login with the tag "home_record_more". The LoginEvent branch
        // of onMessageEvent checks that tag and then opens the records screen.
        home_record_more.setOnClickListener {
            if (DorvezoApplication.isLogin) {
                TreatRecordActivity.start(activity)
            } else {
                LoginActivity.start(activity, "home_record_more")
            }
        }

        // The add icon and the name label open the same picker. Choosing a hospital swaps the add
        // icon for its logo and name and stores its id in hospital1. Province and city callbacks
        // update the shared area selection.
        setOnClickListener(
            hospital_select_left,
            hospital_name_left
        ) {
            val hospitalPicker =
                HospitalPicker(
                    activity, provinceSelected, citySelected,
                    object : HospitalPicker.HospitalSelectedListener {
                        override fun setHospital(hospital: AreaHospital.DataItem) {
                            hospital_add_left.visibility = View.GONE
                            hospital_name_left.text = hospital.companyname
                            hospital_image_left.load(hospital.logo, 4f)
                            hospital_image_left.visibility = View.VISIBLE
                            hospital1 = hospital.id
                        }

                        override fun setProvince(province: Area.AreaItem) {
                            provinceSelected = province
                        }

                        override fun setCity(city: Area.AreaItem) {
                            citySelected = city
                        }
                    }
                )
            XPopup.Builder(this.context).asCustom(hospitalPicker).show()
        }
        // Mirrors the left picker for the right slot and writes hospital2.
        setOnClickListener(
            hospital_select_right,
            hospital_name_right
        ) {
            XPopup.Builder(this.context).asCustom(
                HospitalPicker(activity, provinceSelected, citySelected, object :
                    HospitalPicker.HospitalSelectedListener {
                    override fun setHospital(hospital: AreaHospital.DataItem) {
                        hospital_add_right.visibility = View.GONE
                        hospital_name_right.text = hospital.companyname
                        hospital_image_right.load(hospital.logo, 4f)
                        hospital_image_right.visibility = View.VISIBLE
                        hospital2 = hospital.id
                    }

                    override fun setProvince(province: Area.AreaItem) {
                        provinceSelected = province
                    }

                    override fun setCity(city: Area.AreaItem) {
                        citySelected = city
                    }
                })
            ).show()
        }
        // This and the avatar listener below are replaced later by setUserData or clearUserData,
        // depending on login state.
        home_status_layout_login.setOnClickListener {
            LoginActivity.start(activity, "")
        }
        home_status_avatar.setOnClickListener {
            if (DorvezoApplication.isLogin)
                UserInfoActivity.start(activity)
            else LoginActivity.start(activity, "")
        }
        full_screen.setOnClickListener {
            HospitalMapActivity.start(this.activity!!)
        }
        location.setOnClickListener {
            locationReset()
        }
        home_status_tips_container.setOnClickListener {
            TodayActivity.start(activity)
        }
        // If either id is null or blank, tapping the VS button does nothing.
        home_compare_vs.setOnClickListener {
            if (!hospital1.isNullOrBlank() && !hospital2.isNullOrBlank())
                CompareDetailActivity.start(activity, null, hospital1, hospital2)
        }
    }

    /**
     * Throttled by locationDeniedTime, stored in epoch seconds. If the user denied at 10000 and it
     * is now 13000, 3000 is at most 3600, so no prompt appears within the hour. On confirm, API 23
     * and later go through the runtime permission check; older versions grant at install, so the
     * map starts directly.
     */
    private fun showNearByDialog() {
        if (System.currentTimeMillis() / 1000 - DorvezoApplication.locationDeniedTime <= 60 * 60) {
            return
        }
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("是否查看附近医院？")
        builder.setMessage("此功能需要获取您的位置")
        builder.setCancelable(false)
        builder.setPositiveButton(
            "确定"
        ) { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkLocationPermission()
            } else {
                initBaiduMap()
            }
        }
        // The dialog is not cancelable, so only its two buttons close it; the neutral button only
        // dismisses it.
        builder.setNeutralButton("取消") { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        val window = dialog.window
        val attributes = window!!.attributes
        attributes.gravity = Gravity.CENTER
        window.attributes = attributes
        dialog.show()
    }

    /**
     * Loads the bundled tips page with a transparent background, no scrollbars and text zoom fixed
     * at 100%. JsToJava is registered under the name "tips" so page script can call
     * tips.showToday(). MyWebView fetches user data when the page finishes, so setContent is
     * called only on a loaded page.
     */
    fun setWebView() {
        home_tips_webView.settings.javaScriptEnabled = true
        home_tips_webView.settings.useWideViewPort = true
        home_tips_webView.settings.loadWithOverviewMode = true
        home_tips_webView.settings.supportZoom()
        home_tips_webView.settings.textZoom = 100
        home_tips_webView.isHorizontalScrollBarEnabled = false
        home_tips_webView.isVerticalScrollBarEnabled = false
        home_tips_webView.setBackgroundColor(0)
        home_tips_webView.webViewClient = MyWebView()
        home_tips_webView.webChromeClient = MyWebViewSec()
        home_tips_webView.addJavascriptInterface(JsToJava(), "tips")
        home_tips_webView.loadUrl("file:///android_asset/html/home_tips.html")
    }

    /**
     * All three observers are tied to viewLifecycleOwner. A failed nearby-hospital result is
     * dropped silently, while failed user data or banner results show a toast.
     */
    private fun observe() {
        viewModel.hospitalListLiveData.observe(viewLifecycleOwner) { result ->
            val hospitalList = result.getOrNull() ?: return@observe
            hospitalList.data?.let { list -> showHospitalOnMap(list) }
        }
        viewModel.userDataLiveData.observe(viewLifecycleOwner) { result ->
            val userData = result.getOrNull()
            if (userData == null) {
                "获取信息失败".showToast()
                return@observe
            } else {
                // A response with is_login false resets the header and cards to the logged-out
                // state; otherwise the server data fills them in.
                if (!userData.is_login) {
                    clearUserData()
                } else {
                    setUserData(userData.data, userData.user_info)
                }
                // The service URL is kept application-wide and is read when btn_swt is tapped.
                DorvezoApplication.dialog_url = userData.dialog_url
                // The content is passed as an escaped JS string literal
                home_tips_webView.loadUrl("javascript:setContent(" + JSONObject.quote(userData.data.status.content.push_content) + ")")
            }
        }
        viewModel.homeBannerLiveData.observe(viewLifecycleOwner) { result ->
            val homeBanner = result.getOrNull()
            if (homeBanner == null) {
                "Banner加载失败".showToast()
                return@observe
            } else {
                // A missing data or banner list leaves the carousel unconfigured.
                homeBanner.data?.banner?.let { list -> initBanner(list) }
            }
        }
    }

    /**
     * The header is filled only when userInfo is present, and the avatar and info clicks then go
     * to the user info screen instead of login. seeing_doctor and hospital_pk are optional, and
     * each block runs only when its data exists.
     */
    private fun setUserData(dataItem: UserData.DataItem, userInfo: UserData.UserInfo?) {
        if (userInfo != null) {
            home_status_avatar.load(userInfo.avatar, 33.5f)
            home_status_nickname.text = userInfo.nickname
            home_status_level.text = dataItem.status.user.tag
            home_status_layout_login.visibility = View.GONE
            home_status_layout_info.visibility = View.VISIBLE
            home_status_avatar.setOnClickListener {
                UserInfoActivity.start(activity)
            }
            home_status_layout_info.setOnClickListener {
                UserInfoActivity.start(activity)
            }
        }
        dataItem.seeing_doctor?.let {
            home_record_reason.text = it.reason
            home_record_time.text = it.seeing_time
            home_record_hospital.text = it.hospital_name
            home_record_method.text = it.method
            home_record_expenses.text = it.expenses
        }
        // Server comparison data overwrites both slots and both ids, replacing any hospitals
        // chosen in the pickers. Values get a unit suffix, so a rank value of 85 shows as "85分";
        // each percent drives its progress bar.
        dataItem.hospital_pk?.let {
            hospital_name_left.text = it.hospital_name.hospital1
            hospital_image_left.load(it.thumb.hospital1, 4f)
            hospital_image_left.visibility = View.VISIBLE
            hospital_add_left.visibility = View.GONE
            home_compare_left_score.text = "${it.rank.hospital1.value}分"
            home_compare_left_score_percent.progress = it.rank.hospital1.percent
            home_compare_left_chair.text = "${it.chair_num.hospital1.value}台"
            home_compare_left_chair_percent.progress = it.chair_num.hospital1.percent
            hospital_name_right.text = it.hospital_name.hospital2
            hospital_image_right.load(it.thumb.hospital2, 4f)
            hospital_image_right.visibility = View.VISIBLE
            hospital_add_right.visibility = View.GONE
            home_compare_right_score.text = "${it.rank.hospital2.value}分"
            home_compare_right_score_percent.progress = it.rank.hospital2.percent
            home_compare_right_chair.text = "${it.chair_num.hospital2.value}台"
            home_compare_right_chair_percent.progress = it.chair_num.hospital2.percent
            hospital1 = it.hospital_id.hospital1
            hospital2 = it.hospital_id.hospital2
        }
    }

    /**
     * Returns the header to the grey avatar and login layout, points both header clicks at login,
     * empties the record card and puts placeholder text in both comparison slots. Clearing
     * hospital1 and hospital2 leaves the VS button inactive until two hospitals are chosen again.
     */
    private fun clearUserData() {
        home_status_avatar.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.avatar_grey))
        home_status_layout_info.visibility = View.GONE
        home_status_layout_login.visibility = View.VISIBLE
        home_status_avatar.setOnClickListener { LoginActivity.start(activity, "") }
        home_status_layout_login.setOnClickListener { LoginActivity.start(activity, "") }
        home_record_reason.text = ""
        home_record_time.text = ""
        home_record_hospital.text = ""
        home_record_method.text = ""
        home_record_expenses.text = ""
        hospital_name_left.text = "待选择医院"
        hospital_image_left.setImageDrawable(null)
        hospital_image_left.visibility = View.GONE
        hospital_add_left.visibility = View.VISIBLE
        hospital_name_right.text = "待选择医院"
        hospital_image_right.setImageDrawable(null)
        hospital_image_right.visibility = View.GONE
        hospital_add_right.visibility = View.VISIBLE
        hospital1 = null
        hospital2 = null
    }

    private fun showHospitalOnMap(list: List<NearbyHospital.DataItem>) {
        val infoWindow = ArrayList<InfoWindow>()
        for (item in list) {
            val windowView = View.inflate(context, R.layout.item_map_hospital_info_window, null)
            val hospital = InfoWindow(
                windowView,
                LatLng(item.lat.toDouble(), item.lng.toDouble()),
                -40
            )
            windowView.findViewById<TextView>(R.id.tv_hospital_name).text = item.companyname
            windowView.findViewById<TextView>(R.id.tv_hospital_name).setOnClickListener {
                HospitalDetailActivity.start(requireContext(), item.id)
            }
            infoWindow.add(hospital)
        }
        map.showInfoWindows(infoWindow)
    }

    /**
     * If both coarse and fine location are already granted, the map starts at once. Otherwise,
     * unless a denial happened within the last hour, it shows the top explanation dialog and
     * requests both permissions under request code 10086, which onRequestPermissionsResult
     * handles.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            initBaiduMap()
        } else {
            if (System.currentTimeMillis() / 1000 - DorvezoApplication.locationDeniedTime <= 60 * 60) {
                return
            }
            dialog?.show()
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), 10086
            )
        }
    }

    /**
     * Only grantResults[0] is checked, which is the first permission in whichever array made the
     * request. An empty result, as from a cancelled request, counts as a denial and starts the
     * one-hour quiet period. The explanation dialog is hidden either way.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            10086 -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    "请手动开启定位权限,使用地图功能".showToast()
                    DorvezoApplication.locationDeniedTime = System.currentTimeMillis() / 1000;
                } else {
                    initBaiduMap()
                }
                dialog?.hide()
            }
        }
    }

    /**
     * While a finger is on the map, every action except ACTION_UP stops app_bar from intercepting
     * touches, and ACTION_UP allows it again. This keeps map drags from scrolling the app bar.
     */
    private fun initBaiduMap() {
        map = mapView.map
        map.setOnMapTouchListener { motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                app_bar.requestDisallowInterceptTouchEvent(false)
            } else {
                app_bar.requestDisallowInterceptTouchEvent(true)
            }
        }
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
            && !shouldShowRequestPermissionRationale("定位权限")
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 10086
            )
        }
        // Turning on the location layer lets setMyLocationData in the listener draw the device
        // marker.
        map.isMyLocationEnabled = true
        mLocationClient = LocationClient(activity)
        // GPS is off and coordinates come in Baidu's bd09ll system, with a fix every 1000 ms.
        // Addresses are requested because the listener drops any fix whose addrStr is null.
        val option = LocationClientOption().apply {
            isOpenGps = false // 是否打开gps
            coorType = "bd09ll"
            scanSpan = 1000
            setIsNeedAddress(true)
        }
        mLocationClient.locOption = option
        val myListener = MyLocationListener()
        mLocationClient.registerLocationListener(myListener)
        mLocationClient.start()
    }

    /**
     * Configures the carousel: looping, a reveal width of 0 and 90 dp converted to pixels, no
     * indicator and no default page transformer. create(bannerList) runs last, after all
     * configuration.
     */
    private fun initBanner(bannerList: List<HomeBanner.BannerProject>) {
        val bannerViewPager = homeBannerViewPager as BannerViewPager<HomeBanner.BannerProject>
        bannerViewPager.setCanLoop(true)
        bannerViewPager.setRevealWidth(0, dp2px(90f))
        if (bannerList.size == 1)
            bannerViewPager.setPageMargin(0)
        else
            bannerViewPager.setPageMargin(dp2px(0f))
        bannerViewPager.setIndicatorVisibility(View.GONE)
        bannerViewPager.setAdapter(HomeScrollCardAdapter())
        bannerViewPager.removeDefaultPageTransformer()
        // The clicked position indexes bannerList, and the item's type picks the screen: "1" opens
        // hospital detail, "2" opens shopping detail and anything else opens article detail, each
        // given the item's id.
        bannerViewPager.setOnPageClickListener {
            when (bannerList[it].type) {
                hospitalBannerType -> HospitalDetailActivity.start(
                    bannerViewPager.context,
                    bannerList[it].id
                )
                shoppingBannerType -> ShoppingDetailActivity.start(
                    bannerViewPager.context,
                    bannerList[it].id
                )
                else -> ArticleDetailActivity.start(
                    bannerViewPager.context,
                    bannerList[it].id
                )
            }

        }
        bannerViewPager.create(bannerList)
    }

    /**
     * All four tabs are first reset to white 14sp text and all cards hidden, then the chosen tab
     * is styled red at 17sp with a background and its card shown. An index outside 0 to 3 leaves
     * every card hidden.
     */
    private fun switchTab(tabIndex: Int) {
        resetAllTabs()
        hideAllCards()
        when (tabIndex) {
            0 -> {
                status_tab_text.setTextColor(Color.RED)
                status_tab_text.textSize = 17f
                status_tab_sub_text.setTextColor(Color.RED)
                status_tab_sub_text.background =
                    ContextCompat.getDrawable(activity!!, R.drawable.shape_textview_background)
                home_card_status.visibility = View.VISIBLE
            }
            1 -> {
                record_tab_text.setTextColor(Color.RED)
                record_tab_text.textSize = 17f
                record_tab_sub_text.setTextColor(Color.RED)
                record_tab_sub_text.background =
                    ContextCompat.getDrawable(activity!!, R.drawable.shape_textview_background)
                home_card_record.visibility = View.VISIBLE
            }
            2 -> {
                compare_tab_text.setTextColor(Color.RED)
                compare_tab_text.textSize = 17f
                compare_tab_sub_text.setTextColor(Color.RED)
                compare_tab_sub_text.background =
                    ContextCompat.getDrawable(activity!!, R.drawable.shape_textview_background)
                home_card_compare.visibility = View.VISIBLE
            }
            3 -> {
                hospital_tab_text.setTextColor(Color.RED)
                hospital_tab_text.textSize = 17f
                hospital_tab_sub_text.setTextColor(Color.RED)
                hospital_tab_sub_text.background =
                    ContextCompat.getDrawable(activity!!, R.drawable.shape_textview_background)
                home_card_hospital.visibility = View.VISIBLE
                // Each time the nearby-hospital tab is selected it asks again, subject to the
                // one-hour throttle in showNearByDialog.
                showNearByDialog()
            }
        }
    }

    private fun hideAllCards() {
        home_card_status.visibility = View.GONE
        home_card_record.visibility = View.GONE
        home_card_compare.visibility = View.GONE
        home_card_hospital.visibility = View.GONE
    }

    private fun resetAllTabs() {
        status_tab_text.setTextColor(Color.WHITE)
        status_tab_text.textSize = 14f
        status_tab_sub_text.setTextColor(Color.WHITE)
        status_tab_sub_text.background = null

        record_tab_text.setTextColor(Color.WHITE)
        record_tab_text.textSize = 14f
        record_tab_sub_text.setTextColor(Color.WHITE)
        record_tab_sub_text.background = null

        compare_tab_text.setTextColor(Color.WHITE)
        compare_tab_text.textSize = 14f
        compare_tab_sub_text.setTextColor(Color.WHITE)
        compare_tab_sub_text.background = null

        hospital_tab_text.setTextColor(Color.WHITE)
        hospital_tab_text.textSize = 14f
        hospital_tab_sub_text.setTextColor(Color.WHITE)
        hospital_tab_sub_text.background = null
    }


    /**
     * Exposed to the tips page as "tips"; Android calls methods marked with JavascriptInterface on
     * a WebView thread, not the main thread.
     */
    inner class JsToJava {
        @JavascriptInterface
        fun showToday() {
            TodayActivity.start(activity)
        }
    }

    /**
     * Drops callbacks that arrive after the view is gone and fixes without an address string. Each
     * accepted fix moves the marker. Only the first also stores the city, centres the map at zoom
     * 14, caches lat and lng as strings for locationReset, and requests nearby hospitals with 5 as
     * the third argument.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            if (mapView == null) return
            location.addrStr ?: return
            val locationData = MyLocationData.Builder()
                .accuracy(location.radius)
                .direction(location.direction).latitude(location.latitude)
                .longitude(location.longitude).build()
            map.setMyLocationData(locationData)
            if (isFirstLocation) {
                DorvezoApplication.city = location.address.city
                val latLng = LatLng(location.latitude, location.longitude)
                val builder = MapStatus.Builder()
                builder.target(latLng).zoom(14.0f)
                map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                isFirstLocation = false
                DorvezoApplication.lat = location.latitude.toString()
                DorvezoApplication.lng = location.longitude.toString()
                viewModel.onGetNearbyHospital(location.latitude, location.longitude, 5)
            }
        }
    }

    /**
     * Handles events by type. A RefreshEvent addressed to this class is re-posted for
     * ArticleFragment when the pager index is 0 to 5; a null index posts nothing. Kotlin's when
     * takes the first matching branch, so a SwitchPagesEvent for ArticleFragment selects page 0.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is RefreshEvent) {
            if (javaClass == messageEvent.activityClass) {
                val index: Int? = viewPager?.currentItem
                when (index) {
                    0, 1, 2, 3, 4, 5 -> {
                        EventBus.getDefault().post(
                            RefreshEvent(
                                ArticleFragment::class.java
                            )
                        )
                    }
                }
            }
        } else if (messageEvent is SwitchPagesEvent) {
            when (messageEvent.activityClass) {
                ArticleFragment::class.java -> {
                    viewPager?.currentItem = 0
                }
                ArticleFragment::class.java -> {
                    viewPager?.currentItem = 1
                }
                ArticleFragment::class.java -> {
                    viewPager?.currentItem = 2
                }
                ArticleFragment::class.java -> {
                    viewPager?.currentItem = 3
                }
                ArticleFragment::class.java -> {
                    viewPager?.currentItem = 4
                }
                ArticleFragment::class.java -> {
                    viewPager?.currentItem = 5
                }
            }
        } else if (messageEvent is LoginEvent) {
            // After login, user data is refreshed, and the "home_record_more" tag set by the
            // record "more" button continues on to the records screen.
            viewModel.onGetUserData()
            if(messageEvent.tag == "home_record_more"){
                TreatRecordActivity.start(activity)
            }
        } else if (messageEvent is LogoutEvent) {
            clearUserData()
        } else if (messageEvent is AccountChangeEvent) {
            // Account changes update the header directly without another server request.
            home_status_avatar.load(messageEvent.avatar)
            home_status_nickname.text = messageEvent.nickname
        } else if (messageEvent is DropDownClickEvent) {
            app_bar.setExpanded(false)
        }
    }

    /**
     * Adds nothing beyond WebChromeClient's default progress handling.
     */
    private class MyWebViewSec : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Ties the user data request to the tips page finishing its load, so the setContent call in
     * observe always targets a loaded page.
     */
    private inner class MyWebView : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            viewModel.onGetUserData()
        }
    }
}
