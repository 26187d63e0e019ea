// Stand-in for the WeChat OpenSDK's IWXAPI (com.tencent.mm.opensdk.openapi): the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** true when WeChat took the request. */
    boolean sendReq(BaseReq req);
}
