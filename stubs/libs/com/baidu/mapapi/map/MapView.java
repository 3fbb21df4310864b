// Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (not served by any registry here).
// A plain stand-in written for this project: a FrameLayout on a plain background (no tiles, no
// renderer) that holds the info windows and the location dot it is given, placed by a Web
// Mercator projection around the current centre and zoom.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    /** The SDK's default status: zoom 12 over Beijing. */
    static final float DEFAULT_ZOOM = 12f;
    private LatLng center = new LatLng(39.914935, 116.403119);
    private float zoom = DEFAULT_ZOOM;

    private BaiduMap map;
    private final List<InfoWindow> infoWindows = new ArrayList<>();
    private View locationDot;
    private LatLng locationPosition;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xEE, 0xEC, 0xE6));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEC, 0xE6));
    }

    public BaiduMap getMap() {
        if (map == null) {
            map = new BaiduMap(this);
        }
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** This stand-in draws no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    /** This stand-in draws no scale bar. */
    public void showScaleControl(boolean show) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (map != null && map.onMapTouchListener != null) {
            map.onMapTouchListener.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    void setStatus(MapStatus status) {
        if (status.target != null) {
            center = status.target;
        }
        zoom = status.zoom;
        requestLayout();
    }

    void addInfoWindow(InfoWindow infoWindow) {
        if (infoWindow.view.getParent() == null) {
            infoWindows.add(infoWindow);
            addView(infoWindow.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** A null data removes the dot. */
    void showMyLocation(MyLocationData data) {
        if (data == null) {
            if (locationDot != null) {
                removeView(locationDot);
                locationDot = null;
            }
            return;
        }
        locationPosition = new LatLng(data.latitude, data.longitude);
        if (locationDot == null) {
            int size = Math.round(12 * getResources().getDisplayMetrics().density);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.rgb(0x2F, 0x80, 0xED));
            dot.setStroke(Math.max(1, size / 6), Color.WHITE);
            locationDot = new View(getContext());
            locationDot.setBackground(dot);
            addView(locationDot, new LayoutParams(size, size));
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (InfoWindow infoWindow : infoWindows) {
            place(infoWindow.view, infoWindow.position, infoWindow.yOffset);
        }
        if (locationDot != null) {
            place(locationDot, locationPosition, locationDot.getMeasuredHeight() / 2);
        }
    }

    /** Horizontally centred on the point, bottom edge yOffset pixels below it. */
    private void place(View view, LatLng position, int yOffset) {
        int x = Math.round(getWidth() / 2f + (float) (projectX(position.longitude) - projectX(center.longitude)));
        int y = Math.round(getHeight() / 2f + (float) (projectY(position.latitude) - projectY(center.latitude)));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(x - width / 2, y + yOffset - height, x - width / 2 + width, y + yOffset);
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private double projectX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double projectY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }
}
