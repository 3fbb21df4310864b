// Stand-in for com.baidu.mapapi.map.MapStatusUpdateFactory of the Baidu map SDK (not served by any registry here).
// A plain stand-in written for this project: only the factory method the app calls.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
