package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selritia.ydt.cordova.AssistWebViewActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasePluginTest {

    /** AudioRecordPlugin writes only the JSONArray form: BasePlugin's String form must hand on. */
    @Test
    public void arrayFormPluginAnswersThroughTheBridge() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/ydt/record.html");
        AssistWebViewActivity activity = Robolectric.buildActivity(AssistWebViewActivity.class, intent).setup().get();
        CordovaWebView.Bridge bridge = (CordovaWebView.Bridge) shadowOf((WebView) activity.getCordovaWebView().getView())
                .getJavascriptInterface(CordovaWebView.BRIDGE_NAME);
        bridge.exec("AudioRecordPlugin", "getCurrentVolume", "c1", "[]");
        JSONArray replies = new JSONArray(bridge.retrieveJsMessages());
        assertEquals(1, replies.length());
        JSONObject reply = replies.getJSONObject(0);
        assertEquals("c1", reply.getString("callbackId"));
        assertEquals("OK", reply.getString("status"));
        assertEquals("-1", reply.getJSONObject("message").getString("resp"));
    }
}
