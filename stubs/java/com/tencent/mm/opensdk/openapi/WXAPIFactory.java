// Stand-in for the WeChat OpenSDK's WXAPIFactory (com.tencent.mm.opensdk.openapi). Billing: there is
// no WeChat to pay with here, so the IWXAPI it makes takes no request (sendReq answers false) and no
// payment is ever reported. Only test code may make it pay, e.g. a Robolectric shadow of createWXAPI
// under src/test that returns an IWXAPI of the test's own.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("WXAPI", "WeChat is not available: " + req.getClass().getSimpleName() + " not sent, nothing paid");
                return false;
            }
        };
    }
}
