// Stand-in for com.baidu.location.Address of the Baidu location SDK (not served by any registry here).
// A plain stand-in written for this project: only the field the app reads.
package com.baidu.location;

public class Address {

    public final String city;

    public Address(String city) {
        this.city = city;
    }
}
