/*
 * Reports whether one asynchronous MQTT publish succeeded or failed.
 */
package cn.xiaoneng.network.connect.mqtt;

public interface NSendMessageCallback {
    void onSuccessed();
    void onFailed();
}
