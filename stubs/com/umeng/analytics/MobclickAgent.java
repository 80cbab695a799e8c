// Stand-in for the Umeng analytics SDK (its server cannot be reached here): keeps every record the
// app sends, in order, in RECORDS.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /**
     * Each call adds one string such as "event:id:label"; nothing is sent over the network.
     */
    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channelId;

        /**
         * The context, scenario type and crash flag are ignored; no crash handler is installed.
         */
        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type,
                boolean enableCrashCatch) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    private static void record(String record) {
        RECORDS.add(record);
    }

    /**
     * Does nothing here, as do enableEncrypt and openActivityDurationTrack.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void enableEncrypt(boolean encrypt) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        record("start:" + configure.appKey + ":" + configure.channelId);
    }

    public static void reportError(Context context, String error) {
        record("error:" + error);
    }

    public static void reportError(Context context, Throwable error) {
        record("error:" + error);
    }

    public static void onPageStart(String page) {
        record("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        record("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause:" + context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        record("kill");
    }

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event:" + eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event:" + eventId + ":" + map);
    }

    public static void onEvent(Context context, List<String> eventIds, int value, String label) {
        record("event:" + eventIds + ":" + value + ":" + label);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("eventValue:" + eventId + ":" + map + ":" + value);
    }
}
