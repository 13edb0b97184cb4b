/*
 * Lazy singleton that hands out one shared XNDbHelper once GlobalUtilFactory.appContext has been
 * set, along with the names of the two recent-conversation tables.
 */
package cn.xiaoneng.dbcenter;

import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * 消息库的入口：有应用 Context 之后才打开数据库。
 */
public class NDbManger {

    private static NDbManger manger;
    private XNDbHelper helper;

    private NDbManger() {
    }

    /**
     * Synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized NDbManger getInstance() {
        if (manger == null) {
            manger = new NDbManger();
        }
        return manger;
    }

    /**
     * 数据库；还没有应用 Context 时返回 null
     */
    public synchronized XNDbHelper getNDBHelper() {
        // The helper is created on the first call made after appContext is set and is reused
        // afterwards. Calls made before that return null, so callers must check.
        if (helper == null && GlobalUtilFactory.appContext != null) {
            helper = new XNDbHelper(GlobalUtilFactory.appContext);
        }
        return helper;
    }

    /** 访客端最近会话表（按接待组） */
    public String getCustListTableName() {
        return XNDbHelper.TABLE_CUST_LIST;
    }

    /** 最近会话表（按客服） */
    public String getWaiterListTableName() {
        return XNDbHelper.TABLE_WAITER_LIST;
    }
}
