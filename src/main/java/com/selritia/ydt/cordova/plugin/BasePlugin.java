/*
 * Base for the app's Cordova plugins: it logs every call under the plugin's service name and
 * applies the app's whitelist to requests and external URLs. Its execute overloads only log and
 * report false, leaving real actions to subclasses.
 */
package com.selritia.ydt.cordova.plugin;

import android.app.Activity;

import com.selritia.ydt.cordova.whitelist.Whitelist;
import com.selritia.ydt.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class BasePlugin extends CordovaPlugin {

    /**
     * @see org.apache.cordova.CordovaPlugin#execute(String,
     * String, org.apache.cordova.CallbackContext)
     */
    @Override
    public boolean execute(String action, String rawArgs, final CallbackContext callbackContext)
    {
        Logger.logPlugins(getServiceName(), "action:" + action + ",args:" + rawArgs, false);
        // Cordova's default parses rawArgs into a JSONArray and calls the JSONArray overload, so a
        // subclass override handles the call.
        return super.execute(action, rawArgs, callbackContext);
    }

    /**
     * @see org.apache.cordova.CordovaPlugin#execute(String,
     * org.json.JSONArray, org.apache.cordova.CallbackContext)
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
    {
        Logger.logPlugins(getServiceName(), "action:" + action + ",args:" + args, false);
        // Returns false, so a subclass that calls super here must ignore that result, as
        // AudioRecordPlugin does.
        return false;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
    {
        Logger.logPlugins(getServiceName(), "action:" + action + ",args:" + args, false);
        return false;
    }

    public void log(String msg)
    {
        Logger.logPlugins(getServiceName(), msg, false);
    }

    public Activity getActivity()
    {
        // Null when the plugin has no Cordova interface yet.
        return cordova != null ? cordova.getActivity() : null;
    }

    @Override
    public Boolean shouldAllowNavigation(String url)
    {
        // null gives no opinion and leaves the decision to other plugins and Cordova's defaults.
        return null;
    }

    @Override
    public Boolean shouldOpenExternalUrl(String url)
    {
        // Allowed when the web view has the whitelist turned off, or when the URL is in the
        // whitelist.
        return !webView.isWhitelistEnable() || Whitelist.getInstance().isInWhitelist(url);
    }

    @Override
    public Boolean shouldAllowRequest(String url)
    {
        return !webView.isWhitelistEnable() || Whitelist.getInstance().isInWhitelist(url);
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url)
    {
        return null;
    }

    @Override
    public boolean onOverrideUrlLoading(String url)
    {
        // false leaves URL loading to the web view.
        return false;
    }
}
