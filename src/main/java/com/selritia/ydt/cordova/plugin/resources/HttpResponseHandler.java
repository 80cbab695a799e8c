/*
 * Caches HTTP responses on disk for the web layer, one Base64-encoded JSON file per request, and
 * supports get, set, remove by name and clear-all. start hands the argument string to the shared
 * pool from Utils, and action takes the first object of the JSON array and dispatches on its
 * integer action. A cached file lives at responsePath/storage/md5(CMD)/md5(sorted request body),
 * which getFilePath builds through formatRequestBody and getTreeMap, so the same parameters in any
 * key order reach the same file. Paths built from caller input in get, set and remove are checked
 * with isWithin against the response root.
 */
package com.selritia.ydt.cordova.plugin.resources;

import android.text.TextUtils;
import android.util.Base64;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandler {

    private static String responsePath;
    private static final int ACTION_GET = 0;
    private static final int ACTION_SET = 1;
    private static final int ACTION_REMOVE = 2;
    private static final int ACTION_CLEAR = 3;
    /**
     * Thirty days in milliseconds: 30*24*3600*1000 = 2,592,000,000. The L suffix makes the last
     * multiplication long; the int product before it, 2,592,000, fits in an int.
     */
    private static final long MAX_TIMELIMIT = 30 * 24 * 3600 * 1000L;

    public static void start(final String args, final CallbackContext callbackContext) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                action(args, callbackContext);
            }
        };
        Utils.getThreadPool().execute(runnable);
    }

    private static void action(String args, CallbackContext callbackContext) {
        JSONObject object = getJSONObject(args);
        // A string that is not a JSON array, or whose first element is not an object, gets an
        // invalid-invocation reply rather than an invalid-parameter one.
        if (object == null) {
            PluginUtils.sendInvalidInvokeResult(callbackContext);
            return;
        }

        int action = object.optInt("action", -1);

        switch (action) {
            case ACTION_GET:
                getStore(callbackContext, object);
                break;
            case ACTION_SET:
                setStore(callbackContext, object);
                break;
            case ACTION_REMOVE:
                removeStore(callbackContext, object);
                break;
            case ACTION_CLEAR:
                clearStore(callbackContext);
                break;  
            default:
                PluginUtils.sendInvalidParamResult(callbackContext, "action");
                break;
        }
    }

    private static JSONObject getJSONObject(String args) {
        try {
            JSONArray array = new JSONArray(args);
            return array.optJSONObject(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty id gives an empty string, not the response root, so deleteId passes an empty path
     * to deleteFile for it.
     */
    private static String getUserDirectory(String userID) {
        return TextUtils.isEmpty(userID) ? "" : getResponsePath() + "/" + userID;
    }

    private static void getStore(CallbackContext callbackContext, JSONObject object) {
        String response = null;

        try {
            JSONObject data = object.optJSONObject("data");
            String storage = object.optString("storage");

            // A missing data object or a request string that does not parse throws here and is
            // caught below, so the caller sees a miss.
            String request = data.optString("request", null);
            JSONObject requestObject = new JSONObject(request);
            String filePath = getFilePath(storage, requestObject);

            String encoded = FileUtils.getString(filePath);
            if (encoded != null) {
                String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
                JSONObject jsonObject = new JSONObject(decoded);

                // timeLimit is the absolute expiry time in milliseconds written by setStore. An
                // entry without it reads as 0 and is treated as expired; -1 means no expiry,
                // though setStore never writes -1.
                long timeLimit = jsonObject.optLong("timeLimit");
                boolean timeout = (timeLimit != -1) && timeLimit <= new Date().getTime();
                if (!timeout) {
                    response = jsonObject.optString("response",null);
                } else { //删除文件
                    // Expired entries are deleted on read, so the next get finds no file.
                    FileUtils.deleteFile(filePath, false);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // Only a null response is a miss; an empty cached string is returned as data.
        boolean isDataExists = (response != null);
        Logger.d("isDataExists:" + isDataExists);
        PluginUtils.sendResult(callbackContext, response, isDataExists);
    }

    private static void setStore(CallbackContext callbackContext, JSONObject object) {
        boolean isSaved = false;
        try {
            JSONObject data = object.optJSONObject("data");
            String request = data.optString("request", null);
            String response = data.optString("response", null);
            Logger.d("request:" + request);

            // Both fields must be present; otherwise nothing is written and false is reported.
            if (request != null && response != null) {
                String storage = object.optString("storage");
                JSONObject requestObject = new JSONObject(request);

                // Here timeLimit is a duration relative to now, not an absolute time.
                long timeLimit = data.optLong("timeLimit");
                if (timeLimit == -1) {
                    timeLimit = MAX_TIMELIMIT;
                }

                // Worked cases: 60000 expires one minute from now; -1 and anything over 30 days
                // become 30 days; a missing value reads as 0, and it or any other negative gives a
                // time at or before now, so getStore treats the entry as expired on its first
                // read.
                long cacheTime = System.currentTimeMillis() + (timeLimit > MAX_TIMELIMIT ? MAX_TIMELIMIT : timeLimit);//缓存自己定义的最长时间

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("timeLimit", cacheTime);
                jsonObject.put("response", response);

                String cacheEntry = jsonObject.toString();
                isSaved = FileUtils.writeFile(new String(Base64.encode(cacheEntry.getBytes(), Base64.DEFAULT)), getFilePath(storage, requestObject));
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        Logger.d("isSaved:" + isSaved);
        PluginUtils.sendResult(callbackContext, isSaved);
    }

    private static void removeStore(CallbackContext callbackContext, JSONObject object) {
        boolean isRemoved = true;

        String storage = object.optString("storage");
        JSONArray targets = object.optJSONArray("targets");
        Logger.d("storage:" + storage + ",targets" + targets);

        // A missing storage name or an absent or empty targets array is reported as a failure
        // without touching disk.
        if (TextUtils.isEmpty(storage) || targets == null || targets.length() == 0) {
            isRemoved = false;
        } else {
            // Targets are names relative to the storage directory, not request hashes, so passing
            // a hashed cmd name removes that whole cmd directory.
            String storagePath = getResponsePath() + "/" + storage + "/";
            List<Boolean> removedResults = new ArrayList<Boolean>();
            for (int index = 0, length = targets.length(); index < length; index++) {
                String target = targets.optString(index);
                // Empty target strings are skipped and add no result, so an array holding only
                // empty strings reports success.
                if (!TextUtils.isEmpty(target)) {
                    String targetPath = storagePath + target;
                    // The check is against the response root, not the storage directory; a target
                    // that resolves outside the root is recorded as a failed removal.
                    if (!isWithin(getResponsePath(), targetPath)) {
                        removedResults.add(false);
                        continue;
                    }
                    boolean removedResult = FileUtils.deleteFile(targetPath, true);
                    removedResults.add(removedResult);
                }
            }

            // The reply is true only if no recorded deletion returned false.
            Iterator<Boolean> iterator = removedResults.iterator();
            while (iterator.hasNext()) {
                Boolean removedResult = iterator.next();
                if (removedResult != null && !removedResult) {
                    isRemoved = false;
                }
            }

            //收集之后 Release
            removedResults.clear();
        }

        Logger.d("isRemoved:" + isRemoved);
        PluginUtils.sendResult(callbackContext, isRemoved);
    }

    private static void clearStore(CallbackContext callbackContext) {
        boolean isCleared = FileUtils.deleteFile(getResponsePath(), false);
        Logger.d("isCleared:" + isCleared);
        PluginUtils.sendResult(callbackContext, isCleared);
    }

    /**
     * 针对同一个用户，删除指定的文件
     */
    private static boolean deleteCmd(String userId, JSONArray array) {
        if (array == null) {
            return false;
        }

        List<Boolean> list = new ArrayList<Boolean>();
        for (int i = 0; i < array.length(); i++) {
            try {
                String value = array.getString(i);
                // Each path is userId, a slash and the MD5 of the value; an element that getString
                // cannot read is logged and adds no result.
                String dir = userId + "/" + FileUtils.getMD5(value);
                boolean isDelete = FileUtils.deleteFile(dir, true);
                list.add(isDelete);
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
        }

        Iterator<Boolean> it = list.iterator();
        while (it.hasNext()) {
            Boolean deleted = it.next();
            if (deleted != null && !deleted) {
                // Returns at the first false; elements that threw were never recorded and do not
                // affect the answer.
                return false;
            }
        }
        list.clear();
        return true;
    }

    /**
     * 删除指定的用户
     */
    private static boolean deleteId(JSONArray users) {
        if (users == null) {
            return false;
        }

        List<Boolean> list = new ArrayList<Boolean>();
        for (int i = 0; i < users.length(); i++) {
            try {
                // Each user directory under the response root is deleted, and the result follows
                // the same rule as deleteCmd: false if any recorded deletion failed.
                String dir = getUserDirectory(users.getString(i));
                boolean isDelete = FileUtils.deleteFile(dir, true);
                list.add(isDelete);
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
        }

        Iterator<Boolean> it = list.iterator();
        while (it.hasNext()) {
            Boolean deleted = it.next();
            if (deleted != null && !deleted) {
                return false;
            }
        }
        list.clear();
        return true;
    }

    /**
     * 格式化请求参数，将参数由小到大排序,比如：<br/>
     * key1&value1&key2&value2<br/>
     */
    private static String formatRequestBody(JSONObject object) throws JSONException {
        String result = "";
        if (object == null) {
            return result;
        }

        // Example: {"b":2,"CMD":"q","a":1} sorts to CMD, a, b (uppercase before lowercase in
        // String order) and gives CMD&q&a&1&b&2. Nested objects and arrays are appended through
        // the map's toString, e.g. {"p":{"y":1,"x":2}} gives p&{x=2, y=1}.
        SortedMap<Object, Object> treeMap = getTreeMap(object);
        if (treeMap != null) {
            StringBuffer buffer = new StringBuffer();
            Set<Map.Entry<Object, Object>> entrySet = treeMap.entrySet();
            Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, Object> entry = iterator.next();
                // The cast holds because the top-level map only has String keys taken from the
                // JSONObject.
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                buffer.append(key);
                buffer.append("&");
                buffer.append(value);
                buffer.append("&");
            }

            if (buffer.length() > 0) {
                // Removes the separator appended after the last value; an object with no keys
                // leaves the buffer empty and returns an empty string.
                buffer.deleteCharAt(buffer.lastIndexOf("&"));
                result = buffer.toString();
            }
        }

        return result;
    }

    /**
     * Rebuilds a JSONObject as a TreeMap keyed by its names, so nested content is ordered too and
     * its printed form does not depend on the original key order.
     */
    private static SortedMap<Object, Object> getTreeMap(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            SortedMap<Object, Object> sortedMap = new TreeMap<Object, Object>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    sortedMap.put(key, getTreeMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    sortedMap.put(key, getTreeMap((JSONArray) value));
                } else {
                    sortedMap.put(key, value);
                }
            }
            return sortedMap;
        }

        return null;
    }

    /**
     * Arrays become maps keyed by Integer index, which keeps element order, e.g. ["a","b"] prints
     * as {0=a, 1=b}.
     */
    private static SortedMap<Object, Object> getTreeMap(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            SortedMap<Object, Object> sortedMap = new TreeMap<Object, Object>();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Object value = jsonArray.get(i);

                if (value instanceof JSONObject) {
                    sortedMap.put(i, getTreeMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    sortedMap.put(i, getTreeMap((JSONArray) value));
                } else {
                    sortedMap.put(i, value);
                }
            }
            return sortedMap;
        }

        return null;
    }

    /**
     * 生成文件路径，将请求参数转换为Key，规则如下:<br/>
     * {FileUtils.getH5DataPath()}/response/{storage}/{md5@cmd}/{md5@requestbody}
     */
    private static String getFilePath(String storage, JSONObject requestObject) throws JSONException {
        String result = "";
        if (requestObject == null) {
            return result;
        }

        // optString gives an empty string for a missing CMD, which leaves the whole result empty
        // below.
        String cmd = requestObject.optString("CMD");
        String requestbody = formatRequestBody(requestObject);
        if (!TextUtils.isEmpty(storage) && !TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(requestbody)) {
            result = new StringBuffer().append(getResponsePath()).append("/").append(storage).append("/").append(FileUtils.getMD5(cmd)).append("/")
                    .append(FileUtils.getMD5(requestbody)).toString();
            // storage is used unhashed, so a value such as ../x could point outside the root; such
            // a path is replaced by an empty string.
            if (!isWithin(getResponsePath(), result)) {
                result = "";
            }
        }
        return result;
    }

    private static boolean isWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // Requiring the separator after the base excludes the base itself and siblings with a
            // longer name, e.g. /d/response2/x does not start with /d/response/. Canonical paths
            // have .. segments resolved first.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getResponsePath() {
        if (responsePath == null) {
            responsePath = FileUtils.getH5DataPath() + "/response";
        }
        return responsePath;
    }
}
