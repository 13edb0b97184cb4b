/*
 * Static helpers that stamp new messages with a server-aligned time and a random id.
 */
package cn.xiaoneng.conversation.msgutil;

import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.UUID;

/**
 * 消息的时间与 id
 */
public class MsgUtils {

    private MsgUtils() {
    }

    /**
     * 按服务器时间校正后的当前时间（毫秒）
     */
    public static long getMsgTime() {
        // serverTime_correct is an offset added to the local clock; with a local time of 1000 and
        // an offset of 50, the result is 1050.
        return System.currentTimeMillis() + GlobalUtilFactory.getGlobalUtil().serverTime_correct;
    }

    /**
     * 新消息的 id
     */
    public static String newMsgId() {
        // A random UUID with its dashes removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
