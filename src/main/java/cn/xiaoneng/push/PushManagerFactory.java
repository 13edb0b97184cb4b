/*
 * Builds the push implementation lazily by reflection. It calls the static getInstance of
 * cn.xiaoneng.xiaonengchatpush.PushManager and caches the result. Any lookup or invoke failure
 * returns null without caching, so the next call tries again.
 */
package cn.xiaoneng.push;

import cn.xiaoneng.network.utils.NLogger.NLogger;

import java.lang.reflect.Method;

public class PushManagerFactory {
    private static IPushManager iPushManager;
    public static IPushManager getInstance(){
        try{
            if(iPushManager == null){
                NLogger.i("PushManagerFactory", "创建push对象");
                Class clazz = Class.forName("cn.xiaoneng.xiaonengchatpush.PushManager");
                Method method = clazz.getMethod("getInstance");
                iPushManager = (IPushManager) method.invoke(null);
            }
        }catch(Exception e){
            return null;
        }
        return iPushManager;
    }
}
