/*
 * Forwards analytics calls from JavaScript to UmengAnalytics. Page start and end calls are queued
 * on a lazily created single-thread executor, so they reach the wrapper in call order. Event
 * reports go to the shared pool from Utils.getThreadPool(). Push actions are accepted but do
 * nothing, only init sends a success reply, and event handlers reply only on bad input. Page and
 * error calls strip the first and last characters of the raw string, while event calls parse it as
 * a JSON object.
 */
package com.selritia.ydt.cordova.plugin;

import android.text.TextUtils;

import com.selritia.ydt.thirdparty.umeng.UmengAnalytics;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * <pre>
 *      desc:友盟插件
 * </pre>
 */
public class UmengPlugin extends BasePlugin {
    /**
     * Created on the first page call; its single worker keeps page start and end calls in order.
     */
    private ExecutorService mSingleThread;

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) {
        super.execute(action, rawArgs, callbackContext);

        try {
            return getMethod(action, rawArgs, callbackContext);
        } catch (Exception e) {
            Logger.e(e);
        }

        return false;
    }

    private boolean getMethod(String action, String args, CallbackContext callbackContext) {
        // push actions are accepted without being handled
        if ("uPushInit".equals(action)) {

        } else if ("uAnalyInit".equals(action)) {
            uAnalyInit(args, callbackContext);
        } else if ("uAnalyReportError".equals(action)) {
            uAnalyReportError(args, callbackContext);
        } else if ("uPushClose".equals(action)) {

        } else if ("uPushAddTags".equals(action)) {

        } else if ("uPushDeleteTags".equals(action)) {

        } else if ("uPushUpdateTags".equals(action)) {

        } else if ("uPushResetTags".equals(action)) {

        } else if ("uPushGetAllTags".equals(action)) {

        } else if ("uAnalyPageStart".equals(action)) {
            uAnalyPageStart(args, callbackContext);
        } else if ("uAnalyPageEnd".equals(action)) {
            uAnalyPageEnd(args, callbackContext);
        } else if ("uAnalyEvent".equals(action)) {
            uAnalyEvent(args, callbackContext);
        } else if ("uAnalyKVEvent".equals(action)) {
            uAnalyKVEvent(args, callbackContext);
        } else {
            PluginUtils.sendInvalidInvokeResult(callbackContext);
            return false;
        }

        return true;
    }

    /**
     * Strips brackets and quotes, then splits on commas, so ["a","b"] becomes {a, b}. A null
     * argument throws inside the try and returns null.
     */
    private String[] handleTags(String args) {
        String[] tags = null;
        try {
            tags = args.replace("[", "").replace("]", "").replace("\"", "").split(",");
        }catch(Exception e) {
            Logger.e(e);
        }

        return tags;
    }

    private void uAnalyInit(final String args, CallbackContext callbackContext) {
        // Replies success without calling the analytics wrapper.
        PluginUtils.sendResult(callbackContext, true);
    }

    private void uAnalyReportError(String args, CallbackContext callbackContext) {
        // When the string has at least two characters, the first and last are dropped: ["boom"] is
        // reported as "boom" with its quotes kept. Null, empty and one-character strings pass
        // unchanged. No reply is sent.
        UmengAnalytics.reportError(!TextUtils.isEmpty(args) && args.length() > 1 ? args.substring(1, args.length() - 1) : args);
    }

    private void uAnalyPageStart(final String args, CallbackContext callbackContext) {
        // Queued on the single worker, so a page's start is handled before an end that was called
        // later.
        executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UmengAnalytics.onPageStart(!TextUtils.isEmpty(args) && args.length() > 1 ? args.substring(1, args.length() - 1) : args);
                }catch(Exception e) {
                    Logger.e(e);
                }
            }
        });
    }

    private void uAnalyPageEnd(final String args, CallbackContext callbackContext) {
        executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UmengAnalytics.onPageEnd(!TextUtils.isEmpty(args) && args.length() > 1 ? args.substring(1, args.length() - 1) : args);
                }catch(Exception e) {
                    Logger.e(e);
                }
            }
        });
    }

    private void uAnalyEvent(final String args, final CallbackContext callbackContext) {
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                String eventId = null;
                String label = null;
                boolean hasLabel = false;

                try {
                    JSONObject json = new JSONObject(args);
                    // A missing eventId becomes "" and is caught by the emptiness check below;
                    // label is read the same way but is used only when the key exists.
                    eventId = json.optString("eventId");
                    label = json.optString("label");
                    json.optInt("duration", 0);
                    // has is true even for an empty label, so {"eventId":"e","label":""} still
                    // takes the labelled call.
                    hasLabel = json.has("label");
                }catch(Exception e) {
                    Logger.e(e);
                    PluginUtils.sendInvalidInvokeResult(callbackContext);
                    return;
                }

                // Rejected events get an error naming eventId; accepted events send no reply.
                if(TextUtils.isEmpty(eventId)) {
                    PluginUtils.sendInvalidParamResult(callbackContext, "eventId");
                }else {
                    if (hasLabel) {
                        UmengAnalytics.onEvent(getActivity(), eventId, label);
                    } else if(!hasLabel){
                        UmengAnalytics.onEvent(getActivity(), eventId);
                    } else {
                        PluginUtils.sendInvalidParamResult(callbackContext);
                    }
                }
            }
        };

        // Runs on the shared pool rather than the single worker, so its order relative to page
        // calls is not kept.
        Utils.getThreadPool().execute(runnable);
    }

    private void uAnalyKVEvent(final String args, final CallbackContext callbackContext) {
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                String eventId = null;
                String map = null;
                int duration = 0;
                boolean hasDuration = false;

                try {
                    JSONObject json = new JSONObject(args);
                    // eventId and map are required here: getString throws when either is missing,
                    // which gives the invalid-invoke error rather than the per-parameter one.
                    eventId = json.getString("eventId");
                    map = json.getString("map");
                    duration = json.optInt("duration", 0);
                    hasDuration = json.has("duration");
                }catch(Exception e) {
                    Logger.e(e);
                    PluginUtils.sendInvalidInvokeResult(callbackContext);
                    return;
                }

                if(TextUtils.isEmpty(eventId)) {
                    PluginUtils.sendInvalidParamResult(callbackContext, "eventId");
                }else {
                    // The map value is read as text and parsed again; null means that parse
                    // failed.
                    HashMap<String, String> table = json2HashMap(map);
                    if(table == null) {
                        PluginUtils.sendInvalidParamResult(callbackContext, "map");
                    } else {
                        // Any duration key, even 0, selects onEventValue; without the key, the
                        // plain onEvent is used.
                        if (hasDuration) {
                            UmengAnalytics.onEventValue(getActivity(), eventId, table, duration);
                        } else {
                            UmengAnalytics.onEvent(getActivity(), eventId, table);
                        }
                    }
                }
            }
        };

        Utils.getThreadPool().execute(runnable);
    }

    private void executeSingleThread(Runnable runnable) {
        if(mSingleThread == null) {
            mSingleThread = Executors.newSingleThreadExecutor();
        }

        mSingleThread.execute(runnable);
    }

    /**
     * Flattens one level, with each value stored as its toString text: {"a":1,"b":{"c":2}} gives a
     * → "1" and b → {"c":2}. Unparsable input returns null, and an empty object returns an empty
     * map.
     */
    private HashMap<String, String> json2HashMap(String jsonString) {
        HashMap<String, String> map = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            map = new HashMap<String, String>();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.get(key).toString();
                map.put(key, value);
            }
        }catch(Exception e) {
            Logger.e(e);
        }

        return map;
    }
}
