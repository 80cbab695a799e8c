// Stand-in for Cordova's CordovaWebView and its engine (the app's modified Cordova with Crosswalk):
// an android.webkit.WebView with the plugins of res/xml/config.xml behind a JS bridge object. The
// page calls cordovaBridge.exec(service, action, callbackId, argsJson) and takes the replies with
// cordovaBridge.retrieveJsMessages().
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selritia.ydt.cordova.whitelist.Whitelist;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CordovaWebView {
    public static final String BRIDGE_NAME = "cordovaBridge";

    private final CordovaActivity activity;
    private final WebView webView;
    private final Map<String, String> pluginClasses = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final JSONArray messages = new JSONArray();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loadUrlTimeoutValue = 20000;
    private int loadUrlTimeout;
    private boolean whitelistEnable = true;
    private boolean clearHistory;
    private String invokeMethodKey;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    CordovaWebView(CordovaActivity activity) {
        this.activity = activity;
        readConfig();
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                CordovaWebView.this.activity.showCustomView(view);
            }

            @Override
            public void onHideCustomView() {
                CordovaWebView.this.activity.showCustomView(null);
            }
        });
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** One feature a plugin: its service name and the param "android-package" naming its class. */
    private void readConfig() {
        // Only feature names and their android-package params are read, so preferences, the
        // content start page and onload plugins in config.xml are ignored, unlike Cordova's
        // ConfigXmlParser.
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            return;
        }
        try (XmlResourceParser parser = activity.getResources().getXml(id)) {
            String service = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(parser.getName())) {
                    service = parser.getAttributeValue(null, "name");
                } else if ("param".equals(parser.getName()) && service != null
                        && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    pluginClasses.put(service, parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml", e);
        }
    }

    /** The plugin of a service, made on its first call; null for an unknown service. */
    synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(className, e);
            }
            plugin.privateInitialize(service, activity, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    synchronized void sendPluginResult(PluginResult result, String callbackId) {
        JSONObject message = new JSONObject();
        try {
            message.put("callbackId", callbackId);
            message.put("status", result.status.name());
            message.put("keepCallback", result.keepCallback);
            // Encoded now: a plugin may change its message object after sending it.
            message.put("message", new JSONObject(result.message.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        messages.put(message);
    }

    /** The page's side of the bridge. */
    public class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
            CordovaPlugin plugin = getPlugin(service);
            if (plugin == null) {
                JSONObject error = new JSONObject();
                try {
                    error.put("error", "Class not found: " + service);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // An unknown service gets status ERROR with an error object here, where Cordova's
                // plugin manager replies with CLASS_NOT_FOUND_EXCEPTION.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, error));
                return;
            }
            // When the args text is not a JSON array, execute returns false, so the call ends as
            // INVALID_ACTION, where Cordova replies JSON_EXCEPTION.
            if (!plugin.execute(action, argsJson, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION, new JSONObject()));
            }
        }

        /** The replies queued since the last call, as a JSON array (callbackId, status, keepCallback, message). */
        @JavascriptInterface
        public String retrieveJsMessages() {
            synchronized (CordovaWebView.this) {
                String text = messages.toString();
                while (messages.length() > 0) {
                    messages.remove(0);
                }
                return text;
            }
        }
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pages outside the app's whitelist open in the system browser.
            if (whitelistEnable && !Whitelist.getInstance().isInWhitelist(url)) {
                // No plugin's shouldAllowNavigation, shouldOpenExternalUrl or onOverrideUrlLoading
                // is asked here, unlike Cordova, whose navigation checks go through its plugins.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Every page start arms the timer here, link navigation included, unlike Cordova,
            // which arms it only from loadUrl. On timeout it reports WebViewClient.ERROR_TIMEOUT,
            // where Cordova reports ERROR_CONNECT. The counter bump on finish or error makes this
            // run do nothing.
            final int timeout = ++loadUrlTimeout;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (timeout == loadUrlTimeout) {
                        webView.stopLoading();
                        activity.onReceivedError(ERROR_TIMEOUT, "The connection to the server was unsuccessful.", url);
                    }
                }
            }, loadUrlTimeoutValue);
            activity.onPageStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadUrlTimeout++;
            if (clearHistory) {
                clearHistory = false;
                webView.clearHistory();
            }
            activity.onPageFinished(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadUrlTimeout++;
            activity.onReceivedError(errorCode, description, failingUrl);
        }
    }

    public CordovaWebView getEngine() {
        return this;
    }

    /** javascript: URLs run in the page. */
    public void loadUrl(String url, boolean clearNavigationStack) {
        if (url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        clearHistory = clearNavigationStack;
        webView.loadUrl(url);
    }

    public View getView() {
        return webView;
    }

    public Context getContext() {
        return activity;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void clearCache() {
        webView.clearCache(true);
    }

    public String getUrlTitle() {
        return webView.getTitle();
    }

    public void setLoadUrlTimeoutValue(int loadUrlTimeoutValue) {
        this.loadUrlTimeoutValue = loadUrlTimeoutValue;
    }

    public void setWhitelistEnable(boolean whitelistEnable) {
        this.whitelistEnable = whitelistEnable;
    }

    public boolean isWhitelistEnable() {
        return whitelistEnable;
    }

    public void setInvokeMethodKey(String invokeMethodKey) {
        this.invokeMethodKey = invokeMethodKey;
    }

    public String getInvokeMethodKey() {
        return invokeMethodKey;
    }

    /** The screen ends: plugins first, then the view. */
    synchronized void handleDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        webView.destroy();
    }
}
