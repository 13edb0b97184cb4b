/*
 * Loads the ButterflyJni native library once when the class initializes, and declares three native
 * methods that each return a string.
 */
package com.qk.butterfly.jni;

public class ButterflyJni {

    static {
        System.loadLibrary("ButterflyJni");
    }

    public native String getKeyOfHttp();

    public native String getIvOfHttp();

    public native String getCodeOfDes();
}
