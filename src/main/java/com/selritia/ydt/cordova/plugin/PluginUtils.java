/*
 * Builds the JSON envelope and Cordova PluginResult used for every plugin reply. All sendResult,
 * sendKeepBackResult and sendInvalid overloads funnel into the five-argument sendResult. That
 * method maps the success flag to status OK or ERROR, wraps resp and extra through getResult, and
 * sets whether the JS callback stays registered. Only the sendKeepBack variants keep the callback
 * open for further results.
 */
package com.selritia.ydt.cordova.plugin;

import com.selritia.ydt.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class PluginUtils {
    /**
     * errCode is 1 on success and 0 on failure. Null resp and extra become "", so getResult(null,
     * null, true) gives {"errCode":1,"resp":"","extra":""} and JS sees strings instead of missing
     * keys.
     */
    public static JSONObject getResult(Object resp, String extra, boolean result) {
        JSONObject json = new JSONObject();
        try {
            json.put("errCode", result ? 1 : 0);
            json.put("resp", resp == null ? "" : resp);
            json.put("extra", extra == null ? "" : extra);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }

        Logger.i("PluginResult", (result ? "SuccessResult:" : "ErrorResult:" ) + json , true);
        return json;
    }

    /**
     * Accepts JSON text or a JSONObject; unparsable text, other types and null all return null,
     * and the parse error is dropped.
     */
    public static JSONObject convertToJSONObject(Object args) {
        JSONObject exeParam = null;
        if (args != null) {
            try {
                if (args instanceof String) {
                    exeParam = new JSONObject((String) args);
                } else if (args instanceof JSONObject) {
                    exeParam = (JSONObject) args;
                }
            } catch (Exception e) {

            }
        }
        return exeParam;
    }

    public static void sendResult(CallbackContext callbackContext, boolean result) {
        sendResult(callbackContext, null, null, result, false);
    }

    public static void sendResult(CallbackContext callbackContext, Object resp, boolean result) {
        sendResult(callbackContext, resp, null, result, false);
    }

    public static void sendResult(CallbackContext callbackContext, Object resp, String extra, boolean result) {
        sendResult(callbackContext, resp, extra, result, false);
    }

    /**
     * Same as sendResult except that keepCallback is true, so the JS callback can receive more
     * results.
     */
    public static void sendKeepBackResult(CallbackContext callbackContext, boolean result) {
        sendResult(callbackContext, null, null, result, true);
    }

    public static void sendKeepBackResult(CallbackContext callbackContext, Object resp, boolean result) {
        sendResult(callbackContext, resp, null, result, true);
    }

    public static void sendKeepBackResult(CallbackContext callbackContext, Object resp, String extra, boolean result) {
        sendResult(callbackContext, resp, extra, result, true);
    }

    /**
     * The invalid helpers close the callback with an error, leave resp as "" and put the message
     * in extra: sendInvalidParamResult(ctx, "map") gives extra "map" is invalid, with the quotes.
     */
    public static void sendInvalidInvokeResult(CallbackContext callbackContext) {
        sendResult(callbackContext, null, "can not invoke native method", false, false);
    }

    public static void sendInvalidParamResult(CallbackContext callbackContext) {
        sendResult(callbackContext, null, "invalid param", false, false);
    }

    public static void sendInvalidParamResult(CallbackContext callbackContext, String paramName) {
        sendResult(callbackContext, null, "\"" + paramName +  "\" is invalid", false, false);
    }

    /**
     * 发送处理结果到js端
     * @param callbackContext js端CallbackContext对象
     * @param extra 如果处理正确则传空串，如果处理错误则传错误描述
     * @param result 如果正常执行则传true，否则传false
     * @param keepCallback 是否保持回调函数，若为true,则此次回调仍然有效，若为false,此回调则无效
     */
    public static void sendResult(CallbackContext callbackContext, Object resp, String extra, boolean result, boolean keepCallback) {
        // A null context is only logged, so callers can pass along whatever context they received.
        if (callbackContext == null) {
            Logger.w("callbackContext is null");
            return;
        }

        PluginResult.Status status = result ? PluginResult.Status.OK : PluginResult.Status.ERROR;
        JSONObject json = PluginUtils.getResult(resp, extra, result);
        PluginResult pluginResult = new PluginResult(status, json);
        // With keepCallback false, Cordova releases the JS callback after this result.
        pluginResult.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(pluginResult);
    }
}
