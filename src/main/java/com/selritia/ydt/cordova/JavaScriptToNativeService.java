/*
 * Exposes getImei to page JavaScript through the Crosswalk JavascriptInterface annotation,
 * returning NetworkUtils' IMEI and logging each call.
 */
package com.selritia.ydt.cordova;

import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.network.NetworkUtils;

import org.xwalk.core.JavascriptInterface;

public class JavaScriptToNativeService {

    public JavaScriptToNativeService() {
        Logger.d("调用了");
    }

    //  获取IMEI
    @JavascriptInterface
    public String getImei() {
        Logger.d("调用了");
        return NetworkUtils.getMobilePhoneIMEI();
    }
}
