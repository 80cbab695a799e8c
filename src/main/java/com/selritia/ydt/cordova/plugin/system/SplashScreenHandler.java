/*
 * Handles splash-screen requests by an action code. Get reports the configured display time, and
 * set writes a new time into the config XML. Show displays the splash screen for a given time, and
 * hide dismisses it. A failed parse of the options or any other exception sends an invalid-invoke
 * result.
 */
package com.selritia.ydt.cordova.plugin.system;

import android.app.Activity;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.ui.splashscreen.SplashScreenManager;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * @ClassName: SplashScreenHandler
 * @Description: 启动页控制器
 */
public class SplashScreenHandler {
	
	private static final int ACTION_GET = 0;
	private static final int ACTION_SET = 1;
	private static final int ACTION_SHOW = 2;
	private static final int ACTION_HIDE = 3;

	public static void start(Activity activity, CallbackContext callbackContext, String options) {
		try {
			JSONObject jsonObject = new JSONObject(options);
			int action = jsonObject.optInt("action", -1);
			
			// The config is read before the switch, for every action, including show and hide.
			ConfigXmlInfo configXmlInfo = ConfigXmlTools.getConfigXmlInfo();
			switch (action) {
			case ACTION_GET:
				// Without config info, the reply falls back to "30000". Either way the time is
				// sent as a string.
				PluginUtils.sendResult(callbackContext, (configXmlInfo != null) ? (configXmlInfo.getSplashScreenTime() + "") : "30000", true);
				break;
			case ACTION_SET:
				/**
				 * 修改config.xml文件中的时间
				 */
				int time = jsonObject.optInt("time", 0);
				if (null != configXmlInfo) {
					// 如果设置的时间和原设置时间一致，则返回设置成功
					if (time == configXmlInfo.getSplashScreenTime()) {
						// If the time equals the stored one, the reply is success and nothing is
						// written.
						PluginUtils.sendResult(callbackContext, (time + ""), true);
					}
					else {
						configXmlInfo.setSplashScreenTime(time);
						// Saved only when the time differs. For example, with 3000 stored and a
						// request of 5000, the XML is saved and the reply is "5000". A missing
						// time defaults to 0 and is saved as 0.
						boolean result = ConfigXmlTools.saveXml(configXmlInfo);
						if (result) {
							PluginUtils.sendResult(callbackContext, (time + ""), true);
						}
						else {
							PluginUtils.sendResult(callbackContext, null, "error to set splash screen time", false);
						}
					}
				}
				else {
					PluginUtils.sendResult(callbackContext, null, "error to set splash screen time", false);
				}
				break;
			case ACTION_SHOW:
				// A second show within 1000 ms is dropped with only a warning, and no result is
				// sent. Show and hide never send a result.
				if (Utils.isFastDoubleClick(1000)) {
					Logger.w("1秒内不允许再次调用");
					return;
				}
				
				// A missing time is passed as 0.
				SplashScreenManager.show(activity, jsonObject.optInt("time", 0));
				break;
			case ACTION_HIDE:
				SplashScreenManager.hide();
				break;
			default:
				PluginUtils.sendInvalidParamResult(callbackContext);
				break;
			}

		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			PluginUtils.sendInvalidInvokeResult(callbackContext);
		}
	}
}
