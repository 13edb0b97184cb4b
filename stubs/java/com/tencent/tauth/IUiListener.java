/*
 * Stand-in for the QQ SDK's IUiListener (com.tencent.tauth): the QQ SDK is not served and needs
 * the QQ client and Tencent's servers. The callback the app passes to sign-in and share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
