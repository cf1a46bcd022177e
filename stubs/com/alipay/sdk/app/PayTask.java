package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay payment SDK (not served by any registry). There is no payment service
 * here, so payV2 never takes money: it answers resultStatus "6001" (not paid) with a memo, unless
 * a test has set another status through {@link #setResultStatusForTest(String)}.
 */
public class PayTask {

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * TEST ONLY: makes later payV2 calls answer this resultStatus; null restores "6001".
     * Nothing in src/main calls it.
     */
    public static void setResultStatusForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Ignores both arguments and shows no pay screen; result stays empty even for a test "9000",
     * unlike the SDK.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = testResultStatus;
        Map<String, String> result = new HashMap<String, String>();
        if (status == null) {
            result.put("resultStatus", "6001");
            result.put("memo", "未支付：此处没有支付服务");
        } else {
            result.put("resultStatus", status);
            result.put("memo", "测试设定的结果");
        }
        result.put("result", "");
        return result;
    }
}
