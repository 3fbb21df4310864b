/*
 * onCreate wires the back button, hides the zoom controls and registers the result observer. It
 * then reads the stored coordinates, centres the map on them and asks the view model for
 * hospitals. The observer turns the answer into either a tip text or one tappable label per
 * hospital. A tapped label opens that hospital's detail screen. The MapView receives the
 * activity's resume, pause and destroy calls, which it needs in order to run.
 */
package com.dorvezo.android.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.NearbyHospital
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar

/**
 * Full-screen map of the hospitals near the last location fix, the one the home map card stored.
 * The hospitals are loaded the way the card loads them, through HomePageViewModel.
 */
class HospitalMapActivity : BaseActivity() {

    /**
     * Built on first use, which is the observe call in onCreate after setContentView. The provider
     * is scoped to this activity, so a recreated activity gets the same view model back.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getHomePageViewModelFactory()).get(HomePageViewModel::class.java)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, HospitalMapActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hospital_map)
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }
        findViewById<MapView>(R.id.mapView).showZoomControls(false)
        observe()
        // Without a stored fix there is no centre to search around.
        val lat = DorvezoApplication.lat?.toDoubleOrNull()
        val lng = DorvezoApplication.lng?.toDoubleOrNull()
        if (lat == null || lng == null) {
            findViewById<TextView>(R.id.hospital_map_tip).text = "暂无定位信息，请先在首页开启定位"
            return
        }
        val builder = MapStatus.Builder()
        // Zoom 14 shows the surrounding area; the single-hospital screen uses 16.
        builder.target(LatLng(lat, lng)).zoom(14f)
        findViewById<MapView>(R.id.mapView).map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        // The answer comes back through hospitalListLiveData to the observer set up in observe; 5
        // is passed as the third argument.
        viewModel.onGetNearbyHospital(lat, lng, 5)
    }

    override fun setupViews() {
        super.setupViews()
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

    private fun observe() {
        // The observer is bound to this activity's lifecycle, so it stops receiving results once
        // the activity is destroyed.
        viewModel.hospitalListLiveData.observe(this) { result ->
            val hospitalList = result.getOrNull()
            // A failed Result has no value: the tip shows the failure, and ResponseHandler turns
            // the exception into the toast text.
            if (hospitalList == null) {
                findViewById<TextView>(R.id.hospital_map_tip).text = "获取附近医院失败"
                ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                return@observe
            }
            val list = hospitalList.data
            // isNullOrEmpty covers both a missing data field and an empty list.
            if (list.isNullOrEmpty()) {
                findViewById<TextView>(R.id.hospital_map_tip).text = "附近没有找到医院"
            } else {
                // The tip is hidden whenever the list has entries, even if every entry is later
                // skipped for bad coordinates and no label appears.
                findViewById<TextView>(R.id.hospital_map_tip).visibility = View.GONE
                showHospitalOnMap(list)
            }
        }
    }

    /**
     * One label per hospital at its coordinates; a tap on a label opens that hospital. Entries
     * whose coordinates are not numbers are left off.
     */
    private fun showHospitalOnMap(list: List<NearbyHospital.DataItem>) {
        val infoWindows = ArrayList<InfoWindow>()
        for (item in list) {
            // continue drops only this entry, so one bad coordinate does not stop the rest from
            // being shown.
            val lat = item.lat.toDoubleOrNull() ?: continue
            val lng = item.lng.toDoubleOrNull() ?: continue
            // Inflated without a parent because the view goes into an InfoWindow, not into this
            // layout.
            val windowView = View.inflate(this, R.layout.item_map_hospital_info_window, null)
            windowView.findViewById<TextView>(R.id.tv_hospital_name).text = item.companyname
            windowView.findViewById<TextView>(R.id.tv_hospital_name).setOnClickListener {
                HospitalDetailActivity.start(this, item.id)
            }
            // The windows are collected first and handed to the map together after the loop.
            infoWindows.add(InfoWindow(windowView, LatLng(lat, lng), -40))
        }
        findViewById<MapView>(R.id.mapView).map.showInfoWindows(infoWindows)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        // The MapView is destroyed before the activity's own teardown runs.
        findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroy()
    }
}
