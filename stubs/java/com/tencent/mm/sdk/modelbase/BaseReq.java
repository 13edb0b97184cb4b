/*
 * Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): only the newer
 * opensdk package is served, and the code uses the old one. A request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
