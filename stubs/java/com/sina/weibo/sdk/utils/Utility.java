/*
 * Stand-in for the Weibo SDK's Utility (com.sina.weibo.sdk.utils): the served 11.x SDK lacks the
 * classes the code calls. A fresh identifier for each shared object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
