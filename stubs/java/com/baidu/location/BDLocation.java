/*
 * Stand-in for Baidu location's BDLocation (com.baidu.location): the Baidu location SDK is not
 * served and needs Baidu's servers and the device's radios. One answer of a LocationClient; the
 * stand-in's answers hold no fix (0, 0 and no place names).
 */
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
