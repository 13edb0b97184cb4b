/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app): the served Alipay SDK waits on Alipay's own
 * screens and servers, which cannot run here. payV2 never pays: it answers at once with result
 * status 4000 (payment failed), in the map shape the real one answers in (resultStatus, result,
 * memo). Only a test's own call to setTestResultStatus may make it answer another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** the unpaid answer: 4000, payment failed */
    public static final String STATUS_FAILED = "4000";

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** Blocks in the real SDK while Alipay's screens run; here it answers at once. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testResultStatus;
        result.put("resultStatus", status != null ? status : STATUS_FAILED);
        result.put("result", "");
        result.put("memo", status != null ? "" : "此环境无法连接支付宝");
        return result;
    }

    /**
     * For tests only: the status the following payV2 calls answer (e.g. "9000"); null restores the
     * unpaid answer. Nothing in the app or the start calls it.
     */
    public static void setTestResultStatus(String status) {
        testResultStatus = status;
    }
}
