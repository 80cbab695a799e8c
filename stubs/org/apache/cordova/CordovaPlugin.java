// Stand-in for Cordova's CordovaPlugin (the app's modified Cordova with Crosswalk): base of the
// plugins that res/xml/config.xml names. execute(String) hands on to execute(JSONArray), which hands
// on to execute(CordovaArgs).
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;
    private String serviceName;

    void privateInitialize(String serviceName, CordovaInterface cordova, CordovaWebView webView) {
        this.serviceName = serviceName;
        this.cordova = cordova;
        this.webView = webView;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** rawArgs is the JSON text that the page passed; false when it is not an array. */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) {
        JSONArray args;
        try {
            args = new JSONArray(rawArgs);
        } catch (JSONException e) {
            return false;
        }
        return execute(action, args, callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        return false;
    }

    /** The screen ends. */
    public void onDestroy() {
    }

    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    public Boolean shouldOpenExternalUrl(String url) {
        return null;
    }

    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    public Boolean shouldAllowBridgeAccess(String url) {
        return null;
    }

    public boolean onOverrideUrlLoading(String url) {
        return false;
    }
}
