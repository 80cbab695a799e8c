/*
 * Keeps a process-wide ordered list of CordovaWebViews, oldest first, so one page can open another
 * in a new activity and run JavaScript in the view before it. The list changes only through add,
 * which appends, and onDestroy, which removes the newest matching entry. invokeMethod and
 * getInvokeWebView treat the entry just before a matched view as its target, matching by the view
 * itself and its invoke-method key. open launches AssistWebViewActivity with options copied from
 * JSON. Every method is static and synchronized on the class, so list reads and changes never
 * interleave.
 */
package com.selritia.ydt.cordova.plugin.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.cordova.MainWebViewActivity;
import com.selritia.ydt.utils.Logger;

import java.util.LinkedList;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * H5界面管理，方便调用native功能
 */
public class ClientWebViewManager {

    /**
     * Index 0 is the oldest view and the last index the newest; most lookups skip null entries.
     */
    private static final LinkedList<CordovaWebView> mClientWebViews = new LinkedList<>();

    public synchronized static boolean open(CordovaWebView clientWebView, JSONObject parameters) {
        // Without a "url" key nothing is launched, and false tells the caller the request was
        // rejected.
        if (clientWebView == null || parameters == null || !parameters.has("url")) {
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", parameters.optString("url", null));
        // The JSON option names differ from the Bundle extra names; defaults apply when an option
        // is absent, so the back button is shown and the whitelist enabled unless turned off.
        bundle.putBoolean("isTopBarVisible", parameters.optBoolean("isShowNavigation", false));
        bundle.putBoolean("getIsShowTopBarBack", parameters.optBoolean("isShowBack", true));
        bundle.putBoolean("getIsShowTopBarShare", parameters.optBoolean("isShowShare", false));
        bundle.putBoolean("isTopBarTitleCanChange", parameters.optBoolean("isTitleChange", false));
        bundle.putString("topBarTitle", parameters.optString("title", null));
        bundle.putInt("splashScreenTime", parameters.optInt("splashScreenTime", 0));
        bundle.putBoolean("isWhitelistEnable", parameters.optBoolean("isWhitelistEnable", true));
        bundle.putBoolean("isLandscape", parameters.optBoolean("isLandscape", false));

        String acceptKey = parameters.optString("acceptExtrasMethodKey", null);
        // An empty or missing key falls back to "kyt".
        bundle.putString("acceptExtrasMethodKey", TextUtils.isEmpty(acceptKey) ? "kyt" : acceptKey);

        Context context = clientWebView.getContext();
        Intent intent = new Intent(context, AssistWebViewActivity.class);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // true only means the start request was issued, not that the page loaded.
        return true;
    }

    // \u8c03\u7528\u65b9\u6cd5
    public synchronized static boolean invokeMethod(JSONObject paramJson, CordovaWebView clientWebView) {
        if (paramJson == null) {
            return false;
        }
        String invokeMethodKey = paramJson.optString("key");
        String javascript = paramJson.optString("javascript");
        // Both a key and a script are required, and optString turns a missing field into an empty
        // string, which is rejected here.
        if (TextUtils.isEmpty(invokeMethodKey) || TextUtils.isEmpty(javascript)) {
            return false;
        }

        // Example: with the list [A, B, C] and a call from C whose key matches C's key, the scan
        // reaches i = 2, picks index 1 and runs the script in B. A match at index 0 has no earlier
        // view, so the scan runs out and returns false; a null earlier entry also lets the scan
        // continue toward older entries.
        for (int i = mClientWebViews.size() - 1; i >= 0; i--) {
            CordovaWebView value = mClientWebViews.get(i);
            if (value == null) {
                continue;
            }
            String key = value.getInvokeMethodKey();
            Logger.d("context:" + value.getContext() + ",invokeMethodKey:" + key);
            // clientWebView is dereferenced for each non-null entry, so it must be non-null
            // whenever the list holds one.
            if (clientWebView.equals(value) && invokeMethodKey.equals(key)) {
                int index = i - 1;
                if (index >= 0) {
                    CordovaWebView previous = mClientWebViews.get(index);
                    if (previous == null) {
                        continue;
                    }

                    // The "javascript:" prefix makes the engine evaluate the text in that page
                    // instead of navigating away.
                    previous.getEngine().loadUrl("javascript:" + javascript, false);

                    return true;
                }
            }
        }

        return false;
    }

    // \u83b7\u53d6\u4e0a\u4e00\u4e2a\u89c6\u56fe\u7684invokeMethodKey
    @Deprecated
    public synchronized static String getPreviousKey() {
        // Needs at least two views and returns the key of the second-newest one, whichever view
        // asks.
        if (!mClientWebViews.isEmpty() && mClientWebViews.size() - 2 >= 0) {
            CordovaWebView value = mClientWebViews.get(mClientWebViews.size() - 2);
            return value != null ? value.getInvokeMethodKey() : null;
        }
        return null;
    }

    // \u83b7\u53d6\u6307\u5b9a\u89c6\u56fe\u7684invokeMethodKey
    public synchronized static String getInvokeMethodKey(CordovaWebView clientWebView) {
        // If the same view was added more than once, the newest matching entry is used.
        for (int i = mClientWebViews.size() - 1; i >= 0; i--) {
            CordovaWebView value = mClientWebViews.get(i);
            if (clientWebView.equals(value)) {
                return value.getInvokeMethodKey();
            }
        }
        return null;
    }

    // \u83b7\u53d6\u4e0a\u4e00\u4e2a\u89c6\u56fe
    public synchronized static CordovaWebView getInvokeWebView(String invokeMethodKey, CordovaWebView clientWebView) {
        // Same matching rule as invokeMethod, but it returns the earlier view itself, or null when
        // the match is at index 0 or nothing matches.
        for (int i = mClientWebViews.size() - 1; i >= 0; i--) {
            CordovaWebView curClientWebView = mClientWebViews.get(i);
            if (curClientWebView == null) {
                continue;
            }
            String key = curClientWebView.getInvokeMethodKey();
            Logger.d("context:" + curClientWebView.getContext() + ",invokeMethodKey:" + key);
            if (clientWebView.equals(curClientWebView) && invokeMethodKey.equals(key)) {
                int index = i - 1;
                if (index >= 0) {
                    return mClientWebViews.get(index);
                }
            }
        }
        return null;
    }

    // \u83b7\u53d6\u5f53\u524d\u7684\u89c6\u56fe
    @Deprecated
    public synchronized static CordovaWebView getWebView(String invokeMethodKey) {
        // Matches by key alone. A match inside AssistWebViewActivity yields the view before it,
        // and a match inside MainWebViewActivity yields itself. A context that is not an Activity
        // fails the cast and is logged, and the scan then moves on.
        for (int i = mClientWebViews.size() - 1; i >= 0; i--) {
            CordovaWebView value = mClientWebViews.get(i);
            if (value == null) {
                continue;
            }
            String key = value.getInvokeMethodKey();
            if (invokeMethodKey.equals(key)) {
                try {
                    Activity activity = (Activity) value.getContext();
                    if (activity instanceof AssistWebViewActivity) {
                        int index = i - 1;
                        if (index >= 0) {
                            return mClientWebViews.get(index);
                        }
                    } else if (activity instanceof MainWebViewActivity) {
                        return value;
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
        return null;
    }

    public synchronized static void add(CordovaWebView clientWebView) {
        mClientWebViews.addLast(clientWebView);
    }

    public synchronized static void onDestroy(CordovaWebView clientWebView) {
        try {
            // Removes only the newest occurrence, so a view that was added twice stays in the list
            // once.
            mClientWebViews.removeLastOccurrence(clientWebView);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

}
