// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (not served by any registry here).
// A plain stand-in written for this project: there is no map renderer; the calls move the
// MapView's centre and zoom and place the info windows and the location dot it holds.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import java.util.List;

public class BaiduMap {

    private final MapView mapView;
    private boolean myLocationEnabled;
    OnMapTouchListener onMapTouchListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Turning the location layer off removes the location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            mapView.showMyLocation(null);
        }
    }

    /**
     * Moves at once (nothing to animate without a renderer).
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mapView.setStatus(update.status);
    }

    /**
     * Shown only while the location layer is enabled, as in the SDK.
     */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            mapView.showMyLocation(data);
        }
    }

    public void showInfoWindows(List<InfoWindow> infoWindows) {
        for (InfoWindow infoWindow : infoWindows) {
            mapView.addInfoWindow(infoWindow);
        }
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
