/*
 * Reacts to network changes only in the app's main process. When a connection is available and the
 * main activity exists, it calls TcpService.stopTcp, which sends command 2 so the service calls
 * connectNow. A lost connection is only logged.
 */
package com.qk.butterfly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qk.butterfly.service.TcpService;

import unnamed.AppRouter;
import unnamed.Logger;
import unnamed.ClipboardHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        handleNetworkState(context);
    }

    /**
     * Static synchronized, so calls are serialized on the class lock across all callers.
     */
    public static synchronized void handleNetworkState(Context context) {
        String processName = ClipboardHelper.getProcessName(context);
        if (!processName.equals(context.getPackageName())) {
            return;
        }
        if (ClipboardHelper.isNetworkAvailable(context, false)) {
            Logger.info(TAG, "onReceive network connected");
            if (AppRouter.hasMainActivity()) {
                TcpService.stopTcp(context);
            }

        } else {
            Logger.info(TAG, "onReceive network disconnect");
        }
    }
}
