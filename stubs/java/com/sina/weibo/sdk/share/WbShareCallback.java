/*
 * Stand-in for the Weibo SDK's WbShareCallback (com.sina.weibo.sdk.share): the served 11.x SDK
 * lacks the classes the code calls. What WbShareHandler.doResultIntent reports to.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
