package cn.xiaoneng.push;

import android.content.Context;
import android.os.Bundle;

public interface IPushManager {

    /**
     * 初始化平台push
     *
     * @param context
     */
    void  initPush(Context context);

    /**
     * 向服务器发送终端状态信息
     *
     * @param state，终端状态
     * @param xnId，终端用户标识id
     */
    void reportDeviceStatus(int state, String xnId, String siteId);

    /***
     * 向push服务器发送终端状态信息
     **/
    void reportDeviceStatus(int state,long time);

    /**
     * 删除终端状态表中指定的记录
     * @param xnId，终端用户标识id
     */
    void removeDeviceStatus(String xnId, String siteId);

    /**
     * 处理用户点击push消息
     * @param extras
     */
    void onReceivePushMessage(Bundle extras);

    /**
     * 上报push消息的点击状态
     * @param siteid
     * @param xnCodePush
     * @param pushCodre
     */
    void reportPushInfo(String siteid, PushType xnCodePush, int pushCodre);
    void reportPushInfo(String text, PushType type, String siteId);
    /**
     * 得到当前集成的push平台的token
     */
    String getDeviceToken(Context context);

    /**
     * 恢复push接收，供其他模块调用的
     * @param context
     */
    void resumePush(Context context);

    /**
     * 暂停push接收，供其他模块调用的
     * @param context
     */
    void stopPush(Context context);


    /*** 查询服务端获取appSec**/
    void  queryAppSecret(String siteId);

    void showNotify(String title, String content, String extra, int requestCode);

    /***清除服务器上保存的终端状态***/
    void clearReportDeviceStatus();

}
