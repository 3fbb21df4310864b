// Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (not served by any registry here).
// A plain stand-in written for this project: one fix as LocationClient hands it to its listeners
// (a test may build one and call the listener itself).
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String addrStr;
    private final Address address;

    public BDLocation(double latitude, double longitude, float radius, float direction, String addrStr, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.addrStr = addrStr;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    /** Null when no address was resolved for the fix. */
    public String getAddrStr() {
        return addrStr;
    }

    public Address getAddress() {
        return address;
    }
}
