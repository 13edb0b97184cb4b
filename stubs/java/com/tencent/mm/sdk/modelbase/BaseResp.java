/*
 * Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): only the newer
 * opensdk package is served. WeChat's answer, as the app's IWXAPIEventHandler.onResp reads it.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    /** the request type answered: 1 sign-in, 2 share, 5 pay */
    public abstract int getType();
}
