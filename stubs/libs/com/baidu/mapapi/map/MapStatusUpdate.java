// Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK (not served by any registry here).
// A plain stand-in written for this project: carries the status the map moves to.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
