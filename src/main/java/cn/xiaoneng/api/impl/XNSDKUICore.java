/*
 * Holds chat-window UI settings shared across the SDK. It keeps a list of app-defined plus-menu
 * functions, handed out only as copies. It also checks runtime permissions and requests the
 * missing ones.
 */
package cn.xiaoneng.api.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.xiaoneng.funcplus.FunctionSettingsBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊窗 UI 的公共设置：应用自定义的加号功能与运行时权限。
 */
public class XNSDKUICore {

    private static XNSDKUICore instance;
    private final List<FunctionSettingsBody> defaultPlusFunctions = new ArrayList<FunctionSettingsBody>();

    private XNSDKUICore() {
    }

    public static synchronized XNSDKUICore getInstance() {
        if (instance == null) {
            instance = new XNSDKUICore();
        }
        return instance;
    }

    /**
     * 应用自定义的加号功能
     */
    public List<FunctionSettingsBody> getAllDefaultPlusFunctions(Context context) {
        // Returns a new list, so callers can sort or edit it without changing the stored
        // functions. The Context argument is not read.
        return new ArrayList<FunctionSettingsBody>(defaultPlusFunctions);
    }

    public void clearAllDefaultPlusFunctions(Context context) {
        defaultPlusFunctions.clear();
    }

    /**
     * 申请权限：都已授予时返回 0；否则发起申请（结果回到 activity 的 requestCode）并返回 1
     */
    public int setPermissions(Activity activity, int requestCode, String[] permissions) {
        // Before Android 6.0 (API 23), permissions are granted at install time, so everything
        // counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        List<String> missing = new ArrayList<String>();
        // Only permissions not yet granted are collected. An empty array therefore yields 0
        // without any request.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return 0;
        }
        // Only the missing permissions are requested. The answer arrives asynchronously in the
        // activity's onRequestPermissionsResult with the given requestCode.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return 1;
    }
}
