/*
 * Stand-in for the Weibo SDK's WbConnectErrorMessage (com.sina.weibo.sdk.auth): the served 11.x
 * SDK lacks the classes the code calls. Why a Weibo sign-in failed.
 */
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
