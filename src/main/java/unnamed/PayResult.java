/*
 * Keeps only resultStatus from the payment result map; a null map leaves it null.
 */
package unnamed;

import java.util.Map;

/**
 * 支付宝 payV2 的返回：resultStatus 为 "9000" 成功，"8000" 处理中，"6001" 用户取消，其他失败。
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> result) {
        // A map without the key also leaves the status null.
        if (result != null) {
            resultStatus = result.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
