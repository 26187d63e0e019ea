/*
 * Runs at application start to register InBleModuleSMU with the Weex engine under the name
 * "InBleSMU". A registration exception is printed and swallowed, so startup goes on without the
 * module.
 */
package com.taldania.inble;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;

import io.dcloud.weex.AppHookProxy;

public class InBleAppProxy implements AppHookProxy {
 
    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerModule("InBleSMU",InBleModuleSMU.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
