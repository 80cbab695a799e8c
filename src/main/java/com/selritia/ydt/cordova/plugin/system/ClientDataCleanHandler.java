/*
 * Reports or removes the app's stored data for a JavaScript caller. start reads "type" to pick a
 * storage area and "action" to choose between returning its size (1) and cleaning it (2). The
 * areas are internal or external cache, internal or external files, WebView cache, or app cache
 * plus files. Each area method forwards to the matching FileUtils call and sends the outcome
 * through PluginUtils. All methods are static and share one application Context, fetched on the
 * first call, and start is synchronized so concurrent requests run one after another.
 */
package com.selritia.ydt.cordova.plugin.system;

import android.content.Context;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * 客户端数据清除
 */
public class ClientDataCleanHandler {

    /**内部缓存*/

	private static final int TYPE_CACHE_INTERNAL = 1;
	/**
	 * start matches type codes 1 to 6; any other value, including the default 0 for a missing
	 * "type", gets an invalid-parameter reply that names the type.
	 */
	private static final int TYPE_CACHE_EXTERNAL = 2;
	
	private static final int TYPE_FILE_INTERNAL = 3;
	private static final int TYPE_FILE_EXTERNAL = 4;
	
	private static final int TYPE_CACHE_WEBVIEW = 5;
	private static final int TYPE_CACHE_FILE_APP = 6;
	
	/**
	 * A missing "action" defaults to 1, so a request that gives only a type returns a size rather
	 * than cleaning anything.
	 */
	private static final int ACTION_GETSIZE = 1;
	private static final int ACTION_CLEAN = 2;
	
	/**
	 * Application context from AppUtils, cached statically; once set it is never replaced.
	 */
	private static Context context;
	
	public static synchronized void start(final CallbackContext callbackContext, String jsonString, final CordovaWebView view) {
		 if (context == null) {
		    	context = AppUtils.getInstance().getAppContext();
		    }

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int type = jsonObject.optInt("type", 0);
			int action = jsonObject.optInt("action", ACTION_GETSIZE);
			
			switch (type) {
			case TYPE_CACHE_INTERNAL:
				cleanInternalCache(callbackContext, action);
				break;
			case TYPE_CACHE_EXTERNAL:
				cleanExternalCache(callbackContext, action);
				break;
			case TYPE_FILE_INTERNAL:
				cleanInternalFile(callbackContext, action);
				break;
			case TYPE_FILE_EXTERNAL:
				cleanExternalFile(callbackContext, action);
				break;
			case TYPE_CACHE_WEBVIEW:
				cleanWebviewCache(callbackContext,view, action);
				break;
			case TYPE_CACHE_FILE_APP:
				cleanAppCacheAndFile(callbackContext, action);
				break;
			default:
				PluginUtils.sendInvalidParamResult(callbackContext,"type="+type);
				break;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(),e);
			PluginUtils.sendInvalidParamResult(callbackContext);
		}

	}

    /**
     * 清除内部缓存
     * @param callbackContext
     * @param action
     */
	private static void cleanInternalCache(CallbackContext callbackContext, int action) {
		switch (action) {
		case ACTION_GETSIZE:
			// Size replies always pass true alongside the value FileUtils returns, while clean
			// replies send only the boolean FileUtils returns.
			PluginUtils.sendResult(callbackContext,FileUtils.getInternalCacheSize(context), true);
			break;
		case ACTION_CLEAN:
			PluginUtils.sendResult(callbackContext, FileUtils.cleanInternalCache(context));
			break;
		default:
			// Only actions 1 and 2 are accepted; for example, action 3 replies with the parameter
			// text "action=3".
			PluginUtils.sendInvalidParamResult(callbackContext,"action="+action);
			break;
		}
	}
	
	/**
	 * 清除外部缓存
	 * @param callbackContext
	 * @param action
	 */
	private static void cleanExternalCache(CallbackContext callbackContext, int action) {
		switch (action) {
		case ACTION_GETSIZE:
			PluginUtils.sendResult(callbackContext, FileUtils.getExternalCacheSize(context), true);
			break;
		case ACTION_CLEAN:
			PluginUtils.sendResult(callbackContext, FileUtils.cleanExternalCache(context));
			break;
		default:
			PluginUtils.sendInvalidParamResult(callbackContext,"action="+action);
			break;
		}
	}
	
	/**
	 * 清除应用内部文件
	 * @param callbackContext
	 * @param action
	 */
	private static void cleanInternalFile(CallbackContext callbackContext, int action) {
		switch (action) {
		case ACTION_GETSIZE:
			PluginUtils.sendResult(callbackContext,FileUtils.getInternalFileSize(context), true);
			break;
		case ACTION_CLEAN:
			PluginUtils.sendResult(callbackContext,FileUtils.cleanInternalFile(context));
			break;
		default:
			PluginUtils.sendInvalidParamResult(callbackContext,"action="+action);
			break;
		}
	}

	/**
	 * 清除外部文件
	 * @param callbackContext
	 * @param action
	 */
	private static void cleanExternalFile(CallbackContext callbackContext, int action) {
		switch (action) {
		case ACTION_GETSIZE:
			PluginUtils.sendResult(callbackContext, FileUtils.getExternalFileSize(context), true);
			break;
		case ACTION_CLEAN:
			PluginUtils.sendResult(callbackContext,FileUtils.cleanExternalFile(context));
			break;
		default:
			PluginUtils.sendInvalidParamResult(callbackContext,"action="+action);
			break;
		}
	}
	
	/**
	 * 清除webview缓存
	 * @param callbackContext
	 * @param action
	 */
	private static void cleanWebviewCache(CallbackContext callbackContext, final CordovaWebView view, int action) {
		switch (action) {
		case ACTION_GETSIZE:
			PluginUtils.sendResult(callbackContext, FileUtils.getWebviewCacheSize(context), true);
			break;
		case ACTION_CLEAN:
			// Files are removed first, and the view's own cache is cleared only when that
			// succeeds.
			boolean res = FileUtils.cleanWebviewCache(context);
			if (res) {
				if (view != null) {
					// WebView methods must run on the UI thread, so clearCache is posted there;
					// the success reply below is sent without waiting for it.
					Utils.runOnUiThread(new Runnable() {
						public void run() {
							view.clearCache();
						}
					});
				}
				PluginUtils.sendResult(callbackContext, true);
			}else {
				// On failure the view's cache is left as it is.
				PluginUtils.sendResult(callbackContext, false);
			}
			
			break;
		default:
			PluginUtils.sendInvalidParamResult(callbackContext,"action="+action);
			break;
		}
	}

	/**
	 * 清楚应用缓存及文件
	 * @param callbackContext
	 * @param action
	 */
	private static void cleanAppCacheAndFile(CallbackContext callbackContext, int action) {
		switch (action) {
		case ACTION_GETSIZE:
			// This area uses the combined helpers getAppCacheFileSize and cleanAppCacheDataFile
			// rather than the per-area ones above.
			PluginUtils.sendResult(callbackContext, FileUtils.getAppCacheFileSize(context), true);
			break;
		case ACTION_CLEAN:
			PluginUtils.sendResult(callbackContext, FileUtils.cleanAppCacheDataFile(context));
			break;
		default:
			PluginUtils.sendInvalidParamResult(callbackContext,"action="+action);
			break;
		}
	}

	
}
