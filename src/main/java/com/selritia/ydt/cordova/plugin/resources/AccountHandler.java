/*
 * Stores and reads two fixed values for the web layer, each kept as a Base64-encoded file at a
 * path from FileUtils. start parses the JSON argument string and runs a get or set on one shared
 * single-thread executor, so requests are handled one at a time in the order they are submitted.
 * getStore and setStore pick the file from the integer dataKey and always answer through the
 * Cordova callback, reporting a miss or a failure through the result flag rather than by throwing.
 */
package com.selritia.ydt.cordova.plugin.resources;

import android.text.TextUtils;
import android.util.Base64;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class AccountHandler {

    /**
     * Created on the first start call and reused afterwards; with one worker, a set followed by a
     * get for the same file never overlap.
     */
    private static ExecutorService singleThread;
    private static final int DATAKEY_BASEUSERACCOUNTS = 0;
    private static final int DATAKEY_BASEUSERLOGINUSER = 1;
    private static final int ACTION_GET = 0;
    private static final int ACTION_SET = 1;

    public static void start(final String args, final CallbackContext callbackContext) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(args);
                    // optInt yields 0 when the key is missing or not a number, so a request
                    // without action is a get, and one without dataKey targets the accounts file.
                    int action = jsonObj.optInt("action");
                    int dataKey = jsonObj.optInt("dataKey");

                    switch (action) {
                        case ACTION_GET:
                            getStore(callbackContext, dataKey);
                            break;
                        case ACTION_SET:
                            // The null default lets setStore tell an absent data field apart from
                            // an empty string.
                            String dataValue = jsonObj.optString("data", null);
                            setStore(callbackContext, dataKey, dataValue);
                            break;
                        default:
                            PluginUtils.sendInvalidParamResult(callbackContext);
                            break;
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage(), e);
                    PluginUtils.sendInvalidParamResult(callbackContext);
                }
            }

        };
        if (singleThread == null) {
            singleThread = Executors.newSingleThreadExecutor();
        }
        singleThread.execute(runnable);
    }

    private static void getStore(CallbackContext callbackContext, int dataKey) {
        String value = null;
        try {
            File file = null;
            switch (dataKey) {
                case DATAKEY_BASEUSERACCOUNTS:
                    file = new File(FileUtils.getH5BaseUserAccountPath());
                    break;
                case DATAKEY_BASEUSERLOGINUSER:
                    file = new File(FileUtils.getH5BaseUserLoginPath());
                    break;
                default:
                    break;
            }
            // An unknown dataKey leaves file null. That case, a missing file and a decode failure
            // all end up as a miss.
            if (file != null && file.exists()) {
                String str = FileUtils.getString(file);
                value = new String(Base64.decode(str, Base64.DEFAULT));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        // An empty decoded string counts as a miss, the same as a missing file.
        boolean hasResult = !TextUtils.isEmpty(value);
        Logger.d("hasResult" + hasResult);

        PluginUtils.sendResult(callbackContext, value, hasResult);
    }

    private static void setStore(CallbackContext callbackContext, int dataKey, String dataValue) {
        boolean saved = false;

        if (dataValue == null) {
            Logger.w("data is null");
            PluginUtils.sendResult(callbackContext, null, "data is null", false);
            return;
        }

        // The value is encoded with the platform default charset and Base64.DEFAULT, which
        // getStore reverses when reading.
        String encoded = new String(Base64.encode(dataValue.getBytes(), Base64.DEFAULT));

        switch (dataKey) {
            case DATAKEY_BASEUSERACCOUNTS:
                saved = FileUtils.writeFile(encoded, FileUtils.getH5BaseUserAccountPath());
                break;
            case DATAKEY_BASEUSERLOGINUSER:
                saved = FileUtils.writeFile(encoded, FileUtils.getH5BaseUserLoginPath());
                break;
            default:
                break;
        }
        Logger.d("saved:" + saved);

        // An unknown dataKey writes nothing and reports false.
        PluginUtils.sendResult(callbackContext, saved);
    }

}
