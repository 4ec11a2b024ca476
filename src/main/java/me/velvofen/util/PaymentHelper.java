/*
 * Turns payment type ids into PayMenu entries for a list of payment choices, and sends WeChat pay
 * requests through the WeChat SDK. sendWxPay copies the server-provided WxPay fields into a
 * PayReq. It then registers the app id taken from that request, stores that id in appId, and sends
 * the request.
 */
package me.velvofen.util;

import android.content.Context;
import android.os.Handler;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solsator.sdk.model.PayMenu;
import com.solsator.sdk.model.WxPay;

import java.util.ArrayList;

import me.velvofen.R;

public class PaymentHelper {
    public static String appId;
    
    /**
     * Creates a new IWXAPI on every call and records the id in the static appId field, so appId
     * holds the id from the latest payment.
     */
    private static IWXAPI registerWxApp(Context context, String appId) {
        PaymentHelper.appId = appId;
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
        return api;
    }
    
    private static PayMenu createAlipayMenu() {
        PayMenu menu = new PayMenu();
        menu.setId("alipay");
        menu.setImage(R.drawable.at_print_alipay);
        menu.setTitle(R.string.order_detail_pay_alipay);
        menu.setSubtitle(R.string.order_detail_pay_alipay_desc);
        return menu;
    }
    
    private static PayMenu createWechatMenu() {
        PayMenu menu = new PayMenu();
        menu.setId("weixin");
        menu.setImage(R.drawable.at_print_wechatpay);
        menu.setTitle(R.string.order_detail_pay_wx);
        menu.setSubtitle(R.string.order_detail_pay_wx_desc);
        return menu;
    }

    /**
     * Unlike the other two menus, this one sets no image or subtitle.
     */
    private static PayMenu createGoogleMenu() {
        PayMenu menu = new PayMenu();
        menu.setId("google");
        menu.setTitle(R.string.at_vip_googlepay);
        return menu;
    }
    
    /**
     * Order follows payTypes and unknown ids are dropped. For example, ["weixin", "card",
     * "alipay"] gives a WeChat menu and then an Alipay menu, and a repeated id gives repeated
     * menus.
     */
    public static ArrayList<PayMenu> buildPayMenus(ArrayList<String> payTypes) {
        ArrayList<PayMenu> menus = new ArrayList<>();
        for (String type : payTypes) {
            PayMenu menu = null;
            if (type.equals("alipay")) {
                menu = createAlipayMenu();
            } else if (type.equals("weixin")) {
                menu = createWechatMenu();
            } else if (type.equals("google")) {
                menu = createGoogleMenu();
            }
            if (null != menu) {
                menus.add(menu);
            }
        }
        return menus;
    }

    public static void startPayment(final Context context, String payId,final Handler handler) {

    }

    public static void sendWxPay(Context context, WxPay wxPay) {
        PayReq req = new PayReq();
        req.appId = wxPay.getAppid();
        req.partnerId = wxPay.getPartnerid();
        req.prepayId = wxPay.getPrepayid();
        req.packageValue = wxPay.getPackage();
        req.nonceStr = wxPay.getNoncestr();
        req.timeStamp = wxPay.getTimestamp();
        req.sign = wxPay.getSign();

        // Registration uses the appid carried by the payment itself, so it matches the request
        // being sent.
        IWXAPI api = registerWxApp(context, req.appId);
        api.sendReq(req);
    }
}
