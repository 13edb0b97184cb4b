/*
 * Receives a GET result: onSuccess for status 200, onFailed otherwise.
 */
package cn.xiaoneng.inputguide.net;

/**
 * NetUtil.get 的结果回调（在请求线程上执行）
 */
public interface NetCallback {
    void onSuccess(NetResponse response);

    void onFailed(NetResponse response);
}
