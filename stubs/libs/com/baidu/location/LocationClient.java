// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served by any registry here).
// A plain stand-in written for this project: there is no positioning service, so it reports the
// platform LocationManager's last known fix (the newer of the network and GPS providers, as the
// app's location permissions allow) to its listeners, once on start() and then every scanSpan ms
// (scanSpan >= 1000) until stop(). When the option asks for the address, the platform Geocoder
// supplies it; without a result, addrStr and address.city stay null, as when the SDK cannot
// resolve an address. Coordinates are passed on as the platform gives them (no BD09 conversion).
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private LocationClientOption option = new LocationClientOption();
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            report();
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    /** A null context gives a client that never reports. */
    public LocationClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** Reports asynchronously, on the main thread. */
    public void start() {
        if (started || context == null) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private void report() {
        Location fix = lastKnownFix();
        if (fix == null) {
            return;
        }
        String addrStr = null;
        String city = null;
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found =
                        new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address address = found.get(0);
                    city = address.getLocality();
                    addrStr = address.getAddressLine(0) != null ? address.getAddressLine(0) : city;
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address for this fix
            }
        }
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
                fix.getBearing(), addrStr, new Address(city));
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (manager == null || !(fine || coarse)) {
            return null;
        }
        Location best = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        if (fine) {
            Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (gps != null && (best == null || gps.getTime() > best.getTime())) {
                best = gps;
            }
        }
        return best;
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
