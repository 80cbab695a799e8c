/*
 * Keeps simple key-value strings for the web layer as plain files, one per key, named by the key
 * under localstorage in the offline resource directory. start parses a JSON object argument and
 * runs the chosen action on its own single-thread executor, so actions run one at a time in
 * submission order. Keys go through getFilePath, which rejects empty keys and any key that would
 * resolve outside the directory. getStore(String) and getFileDirectory are public, so other code
 * can read a value or the directory without a callback.
 */
package com.selritia.ydt.cordova.plugin.resources;

import android.text.TextUtils;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageHandler {

    private static ExecutorService singleThread;
    private static String fileDirectory;
    private static final int ACTION_GET = 0;
    private static final int ACTION_SET = 1;
    private static final int ACTION_REMOVE = 2;
    private static final int ACTION_CLEAR = 3;
    private static final int ACTION_GET_DATAKEYS = 4;

    public static void start(final String args, final CallbackContext callbackContext) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(args);
                    int action = jsonObj.optInt("action", -1);
                    // optString yields an empty string for a missing dataKey, which getFilePath
                    // turns into a null path.
                    String dataKey = jsonObj.optString("dataKey");
                    switch (action) {
                        case ACTION_GET:
                            getStore(callbackContext, dataKey);
                            break;
                        case ACTION_SET:
                            String dataValue = jsonObj.optString("dataValue", null);
                            setStore(callbackContext, dataKey, dataValue);
                            break;
                        case ACTION_REMOVE:
                            removeStore(callbackContext, dataKey);
                            break;
                        case ACTION_CLEAR:
                            clearStore(callbackContext);
                            break;
                        case ACTION_GET_DATAKEYS:
                            getDataKeys(callbackContext);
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

    public static String getStore(String dataKey) {
        return FileUtils.getString(getFilePath(dataKey));
    }

    private static void getStore(CallbackContext callbackContext, String dataKey) {
        String value = getStore(dataKey);
        // Unlike AccountHandler, an empty value counts as a hit here; only null is a miss.
        boolean hasResult = (value != null);
        Logger.d("hasResult:" + hasResult);

        PluginUtils.sendResult(callbackContext, value, hasResult);
    }

    private static void setStore(CallbackContext callbackContext, String dataKey, String dataValue) {
        // A missing dataValue is written as an empty string instead of being rejected.
        if (dataValue == null) {
            dataValue = "";
        }
        boolean isSaved = FileUtils.writeFile(dataValue, getFilePath(dataKey));
        Logger.d("isSaved:" + isSaved);

        PluginUtils.sendResult(callbackContext, isSaved);
    }

    private static void removeStore(CallbackContext callbackContext, String dataKey) {
        boolean isRemoved = FileUtils.deleteFile(getFilePath(dataKey), false);
        Logger.d("isRemoved:" + isRemoved);

        PluginUtils.sendResult(callbackContext, isRemoved);
    }

    private static void clearStore(CallbackContext callbackContext) {
        // Deletes the whole localstorage directory, removing every key.
        boolean isCleared = FileUtils.deleteFile(getFileDirectory(), false);
        Logger.d("isCleared:" + isCleared);

        PluginUtils.sendResult(callbackContext, isCleared);
    }

    private static void getDataKeys(CallbackContext callbackContext) {
        JSONArray result = null;
        File directory = new File(getFileDirectory());
        if (directory.exists() && directory.isDirectory()) {
            // File names in the directory are the keys, since setStore writes each key directly
            // under it.
            String[] list = directory.list();
            if (list != null && list.length > 0) {
                try {
                    result = new JSONArray(list);
                } catch (JSONException e) {

                }
            }
        }

        // A missing, empty or unlistable directory, or a failed conversion, is answered with false
        // instead of an empty array.
        if (result != null) {
            PluginUtils.sendResult(callbackContext, result.toString(), true);
        } else {
            PluginUtils.sendResult(callbackContext, false);
        }
    }

    private static String getFilePath(String dataKey) {
        if (TextUtils.isEmpty(dataKey)) {
            // The null path is passed on to FileUtils for get, set and remove, and what FileUtils
            // returns decides the reply.
            return null;
        }
        String path = getFileDirectory() + "/" + dataKey;
        // Keys such as ../x resolve outside the directory after canonicalization and also get
        // null.
        return isWithin(getFileDirectory(), path) ? path : null;
    }

    private static boolean isWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // The trailing separator keeps out the directory itself and siblings sharing its name
            // prefix, e.g. .../localstorage2/a.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileDirectory() {
        // Built once on first use and then reused.
        if (fileDirectory == null) {
            fileDirectory = FileUtils.getOfflineResourceDir() + "/localstorage";
        }

        return fileDirectory;
    }

}
