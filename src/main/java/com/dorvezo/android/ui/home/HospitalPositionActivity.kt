/*
 * start puts the coordinates and the name into the intent under the keys that onCreate reads back.
 * onCreate centres the map on that point at zoom 16 and shows a single label there, which has no
 * tap action. It also writes the name into the header. The MapView gets the resume, pause and
 * destroy calls it needs.
 */
package com.dorvezo.android.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.dorvezo.android.R
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.gyf.immersionbar.ImmersionBar

/**
 * Shows one hospital on the map: the map is centred on its position, which carries a label with
 * its name.
 */
class HospitalPositionActivity : BaseActivity() {

    companion object {
        fun start(context: Context, lat: Double, lng: Double, name: String) {
            val intent = Intent(context, HospitalPositionActivity::class.java)
            intent.putExtra("lat", lat)
            intent.putExtra("lng", lng)
            intent.putExtra("name", name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hospital_position)
        // A missing extra falls back to 0.0, so without coordinates the map centres on latitude 0,
        // longitude 0.
        val lat = intent.getDoubleExtra("lat", 0.0)
        val lng = intent.getDoubleExtra("lng", 0.0)
        // A missing name becomes "". The header then keeps its layout text, and the label on the
        // map stays blank.
        val name = intent.getStringExtra("name") ?: ""
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }
        if (name.isNotEmpty()) findViewById<TextView>(R.id.hospital_position_name).text = name
        val position = LatLng(lat, lng)
        val map = findViewById<MapView>(R.id.mapView).map
        val builder = MapStatus.Builder()
        builder.target(position).zoom(16f)
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        val windowView = View.inflate(this, R.layout.item_map_hospital_info_window, null)
        windowView.findViewById<TextView>(R.id.tv_hospital_name).text = name
        // listOf gives the single label to the same call the hospital map uses for many labels.
        map.showInfoWindows(listOf(InfoWindow(windowView, position, -40)))
    }

    override fun setupViews() {
        super.setupViews()
        // With a transparent bar that does not fit system windows, the map draws under the status
        // bar.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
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
        findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroy()
    }
}
