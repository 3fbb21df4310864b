// Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu map SDK (not served by any registry here).
// A plain stand-in written for this project: there is no native engine to start and no
// coordinate conversion, so both calls have nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
    }
}
