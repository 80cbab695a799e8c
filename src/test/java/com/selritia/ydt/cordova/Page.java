package com.selritia.ydt.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: a real web screen (AssistWebViewActivity) and the page's side of its Cordova
 * bridge, so a test calls plugin actions the way the H5 page does.
 */
public final class Page {
    public final ActivityController<AssistWebViewActivity> controller;
    public final AssistWebViewActivity activity;
    private final CordovaWebView.Bridge bridge;
    private int callbackId;

    private Page(ActivityController<AssistWebViewActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        WebView webView = (WebView) activity.getCordovaWebView().getView();
        this.bridge = (CordovaWebView.Bridge) shadowOf(webView).getJavascriptInterface(CordovaWebView.BRIDGE_NAME);
    }

    /** Opens a web screen on a page, with storage mounted as on a device. */
    public static Page open() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistWebViewActivity.class)
                .putExtra("url", "file:///android_asset/index.html");
        return new Page(Robolectric.buildActivity(AssistWebViewActivity.class, intent).setup());
    }

    /** Calls an action and waits for its first reply: {status, keepCallback, message}. */
    public JSONObject call(String service, String action, String args) {
        send(service, action, args);
        return next();
    }

    /** Calls an action without waiting, for actions that reply late or never. */
    public void send(String service, String action, String args) {
        bridge.exec(service, action, "cb" + (++callbackId), args);
    }

    /** Waits up to 10 s for the next reply the page gets. */
    public JSONObject next() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JSONObject reply = poll();
            if (reply != null) {
                return reply;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no reply");
    }

    private final JSONArray pending = new JSONArray();

    /** The next reply queued so far, or null. */
    public JSONObject poll() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            JSONArray messages = new JSONArray(bridge.retrieveJsMessages());
            for (int i = 0; i < messages.length(); i++) {
                pending.put(messages.get(i));
            }
            return pending.length() == 0 ? null : (JSONObject) pending.remove(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply body the page reads: {errCode, resp, extra}. */
    public static JSONObject body(JSONObject reply) {
        return reply.optJSONObject("message");
    }
}
