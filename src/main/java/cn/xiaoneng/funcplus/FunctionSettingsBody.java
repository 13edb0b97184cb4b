/*
 * Plain public-field record describing one chat function entry: its label, icon, target page,
 * panel placement and clickability.
 */
package cn.xiaoneng.funcplus;

/**
 * 聊窗底部 / 加号面板里的一个功能（相册、拍摄、评价、表情 …）。
 */
public class FunctionSettingsBody {
    public String functionName = "";
    public int functionIcon;
    /** 点击后打开的页面；null 时交给默认功能监听 */
    public Class<?> functionClass;
    /** 0 底部栏功能，1 加号面板功能 */
    public int plusFunctionType;
    public boolean isClickable = true;
    /** 应用自定义的功能，点击交给 NSDKMsgUtils._OnPlusFunctionClickListener */
    public boolean isDefineFunc;
}
