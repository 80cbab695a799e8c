/*
 * Stores a single session id in a file under the H5 data folder and reads it back, Base64-encoding
 * it on write and decoding it on read. start parses the JSON arguments and runs the requested get
 * or set on one lazily created single-thread executor. Requests therefore run one at a time in the
 * order they arrive. The file path is built on the first request and kept in a static field shared
 * by all callers.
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

/**
 * Network请求sessionId数据文件读写
 * 
 */
public class SessionIdHandler {
    private static final int SESSIONID_ACTION_GET = 0;
    private static final int SESSIONID_ACTION_SET = 1;

    /**
     * Set on the first request from the H5 data path and a hashed fixed name, so every later
     * request uses the same file.
     */
    private static String filePath;

    public static void start(final String args, final CallbackContext callbackContext) {
        final Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(args);
                    // A missing action becomes -1 and falls to the invalid-parameter branch.
                    int action = data.optInt("action", -1);// 函数执行的动作，设置或者获取
                    String sessionId = data.optString("sessionId");

                    if (filePath == null) {
                        filePath = FileUtils.getH5DataPath() + "/session/" + FileUtils.getMD5("sessionid.nl");
                    }
                    switch (action) {
                    case SESSIONID_ACTION_GET:
                        get(callbackContext);
                        break;
                    case SESSIONID_ACTION_SET:
                        set(sessionId, callbackContext);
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
        // The single worker serializes reads and writes, so a get queued after a set reads the
        // value that set wrote.
        singleThread.execute(task);
    }

    private static void set(String sessionId, CallbackContext callbackContext) {
        // An empty or missing id is written as an empty string, which clears the stored value.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "";
        } else {
            String sessionIdBase64 = null;
            try {
                // Base64.DEFAULT adds line breaks to the encoded text, and the decoder in get
                // skips them.
                sessionIdBase64 = new String(Base64.encode(sessionId.getBytes("UTF-8"), Base64.DEFAULT));
            } catch (Exception e) {
            }
            sessionId = sessionIdBase64;
        }
        PluginUtils.sendResult(callbackContext, FileUtils.writeFile(sessionId, filePath));
    }

    private static void get(CallbackContext callbackContext) {
        String sessionIdBase64 = FileUtils.getString(new File(filePath));
        String sessionId = null;
        try {
            // If decoding throws, sessionId stays null and the callback reports failure; an empty
            // file decodes to an empty string and counts as success.
            sessionId = new String(Base64.decode(sessionIdBase64.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (Exception e) {
        }
        PluginUtils.sendResult(callbackContext, sessionId, sessionId != null);
    }

    private static ExecutorService singleThread;
}
