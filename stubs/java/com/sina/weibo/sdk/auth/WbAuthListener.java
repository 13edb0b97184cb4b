/*
 * Stand-in for the Weibo SDK's WbAuthListener (com.sina.weibo.sdk.auth): the served 11.x SDK lacks
 * the classes the code calls. The callback the app passes to SsoHandler.authorize.
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
