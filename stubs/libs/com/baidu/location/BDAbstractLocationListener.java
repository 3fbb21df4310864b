// Stand-in for com.baidu.location.BDAbstractLocationListener of the Baidu location SDK (not served by any registry here).
// A plain stand-in written for this project.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
