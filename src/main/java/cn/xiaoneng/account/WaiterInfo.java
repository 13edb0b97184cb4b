/*
 * Carries one customer-service agent's id, display name, signature, avatar URL and chat status as
 * public fields. It implements Serializable so instances can be serialized, and toString prints
 * every field on one line for logging.
 */
package cn.xiaoneng.account;

import java.io.Serializable;

/**
 * 客服信息模型
 */
public class WaiterInfo implements Serializable{
    public String userId;   //客服id
    public String showName; //客服名称
    public String sign;    //客服签名
    public String waiterIconUrl;    //客服头像地址
    public int chatStatus;
    public enum Usersource {
        intput
    }

    @Override
    public String toString() {
        return "WaiterInfo{" +
                "userId='" + userId + '\'' +
                ", showName='" + showName + '\'' +
                ", sign='" + sign + '\'' +
                ", waiterIconUrl='" + waiterIconUrl + '\'' +
                ", chatStatus=" + chatStatus +
                '}';
    }
}
