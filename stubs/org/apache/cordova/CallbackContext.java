// Stand-in for Cordova's CallbackContext (the app's modified Cordova with Crosswalk): sends the
// replies of one plugin call to the page; none after a reply that does not keep the callback.
package org.apache.cordova;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public synchronized void sendPluginResult(PluginResult pluginResult) {
        if (finished) {
            return;
        }
        finished = !pluginResult.keepCallback;
        webView.sendPluginResult(pluginResult, callbackId);
    }
}
