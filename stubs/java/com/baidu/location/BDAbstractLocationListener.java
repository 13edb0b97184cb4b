/*
 * Stand-in for Baidu location's BDAbstractLocationListener (com.baidu.location): the Baidu
 * location SDK is not served. What a LocationClient answers to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
