/*
 * Wraps a raw result map and keeps only its resultStatus entry, which is read once in the
 * constructor.
 */
package com.android.fanrui.charschool.bean;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 为 9000 表示支付成功
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
