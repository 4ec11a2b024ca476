/*
 * Carries one boolean payment result, fixed at construction, plus a constant tag string.
 */
package me.velvofen.event.type;

public class WeiXinPayCallBackEventModel {
    public static final String TAG_WX_PAY_CALLBACK = "tag_wx_pay_callback";

    private boolean result;

    public WeiXinPayCallBackEventModel(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
