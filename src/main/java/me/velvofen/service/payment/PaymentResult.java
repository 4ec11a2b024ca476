/*
 * Wraps a raw payment result string, pulls out its resultStatus value and turns that code into a
 * display message through a fixed table. A second public table maps trade status names to
 * messages.
 */
package me.velvofen.service.payment;

import java.util.HashMap;
import java.util.Map;


public class PaymentResult {
    private static final Map<String, String> CODE_MESSAGES = new HashMap();
    /**
     * Filled once in the static block below and keyed by trade status names, not by result codes.
     */
    public static final Map<String, String> TRADE_STATUS_MESSAGES;
    String orderInfo = null;
    String signInfo = null;
    boolean resultFlag = false;
    String sessionInfo = null;
    private String resultText;

    static {
        CODE_MESSAGES.put("9000", "支付成功");
        CODE_MESSAGES.put("4000", "系统异常");
        CODE_MESSAGES.put("4001", "订单参数错误");
        CODE_MESSAGES.put("6001", "用户取消支付");
        CODE_MESSAGES.put("6002", "网络连接异常");
        CODE_MESSAGES.put("8000", "正在处理中");
        TRADE_STATUS_MESSAGES = new HashMap();
        TRADE_STATUS_MESSAGES.put("WAIT_BUYER_PAY", "订单已经创建，请支付");
        TRADE_STATUS_MESSAGES.put("TRADE_CLOSED", "交易关闭");
        TRADE_STATUS_MESSAGES.put("TRADE_SUCCESS", "交易成功");
        TRADE_STATUS_MESSAGES.put("TRADE_FINISHED", "交易成功");
    }

    public PaymentResult(String resultText) {
        this.resultText = resultText;
    }

    /**
     * The value starts right after head. If head is absent, indexOf gives -1, so reading starts at
     * head.length() - 1. If tail is absent, substring gets an end of -1 and throws, and the catch
     * then returns the whole raw string.
     */
    private String extractBetween(String raw, String head, String tail) {
        int start = raw.indexOf(head) + head.length();
        try {
            if (tail != null) {
                return raw.substring(start, raw.indexOf(tail));
            }
            return raw.substring(start);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return raw;
    }

    public String getResultStatus() {
        // Braces are stripped first. For example, "resultStatus={9000};memo={}" becomes
        // "resultStatus=9000;memo=", so the read starts at 13 and ends at index 17, giving "9000".
        return extractBetween(resultText.replace("{", "").replace("}", ""), "resultStatus=", ";memo");
    }

    public String getResultMessage() {
        // Gives null for any status that is not a key in CODE_MESSAGES, including the whole raw
        // string that extractBetween returns when parsing fails.
        return CODE_MESSAGES.get(getResultStatus());
    }
}
