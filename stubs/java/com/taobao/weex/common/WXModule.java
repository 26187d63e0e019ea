// Stand-in for Weex's WXModule (com.taobao.weex.common): base of native modules, given the page instance that created it.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
