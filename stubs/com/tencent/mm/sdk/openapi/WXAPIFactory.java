// Stand-in for Tencent's WeChat SDK (com.tencent.mm.sdk), which is not served. There is no WeChat
// app to talk to here: the client says WeChat is not installed, registers nothing and sends nothing,
// so a login, share or payment never completes (a payment stays unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new AbsentWXAPI();
    }

    private static class AbsentWXAPI implements IWXAPI {

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
