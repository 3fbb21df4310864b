// Stand-in for com.baidu.mapapi.CoordType of the Baidu map SDK (not served by any registry here).
// A plain stand-in written for this project: only the members the app uses.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}
