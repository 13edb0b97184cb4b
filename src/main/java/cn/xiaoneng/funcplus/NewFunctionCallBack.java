/*
 * Lazy singleton holding the current list of chat function entries and the callback for clicks on
 * them. setXNFunctions replaces both at once.
 */
package cn.xiaoneng.funcplus;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前聊窗的功能列表与点击处理（由 NChatUIUtil.setNewChatFunctions 设置）。
 */
public class NewFunctionCallBack {

    public interface NewntalkerCallBack {
        void onClickToSelect(Context context, String functionName);
    }

    private static NewFunctionCallBack instance;

    /**
     * Starts as an empty list. setXNFunctions stores the caller's list itself, so later changes to
     * that list are seen here, and null can also be stored.
     */
    public List<FunctionSettingsBody> functionList = new ArrayList<FunctionSettingsBody>();
    public NewntalkerCallBack callBack;

    private NewFunctionCallBack() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized NewFunctionCallBack getInstance() {
        if (instance == null) {
            instance = new NewFunctionCallBack();
        }
        return instance;
    }

    public void setXNFunctions(List<FunctionSettingsBody> functions, NewntalkerCallBack callBack) {
        this.functionList = functions;
        this.callBack = callBack;
    }
}
