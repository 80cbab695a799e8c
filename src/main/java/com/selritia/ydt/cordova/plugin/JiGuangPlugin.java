/*
 * Exposes push-service controls to JavaScript through PushHandler: registration id, stop and
 * resume state, notification clearing, tags and alias. Arguments arrive as a JSON array. Tag
 * actions read element 0 as a tag array, and setPushAlias reads element 0 as a string. Queries and
 * plain commands reply at once. Tag and alias actions reply from a ResultCallback, where code 0
 * means success with the response payload and any other code is sent as the error payload.
 */
package com.selritia.ydt.cordova.plugin;

import com.selritia.ydt.thirdparty.jiguang.PushHandler;
import com.selritia.ydt.thirdparty.jiguang.ResultCallback;
import com.selritia.ydt.utils.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class JiGuangPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) {
        super.execute(action, rawArgs, callbackContext);

        try {
            // If rawArgs is not a JSON array this throws. It is caught below, so the call returns
            // false and JS gets Cordova's invalid-action error.
            return getMethod(action, new JSONArray(rawArgs), callbackContext);
        } catch (Exception e) {
            Logger.e(e);
        }

        return false;
    }

    /**
     * Dispatch matches exact action names; every handled action returns true, even those whose
     * reply comes later from a callback.
     */
    private boolean getMethod(String action, JSONArray args, CallbackContext sendCallBack) {
        if ("getRegistrationId".equals(action)) {
            getRegistrationId(sendCallBack);
        } else if ("isPushStopped".equals(action)) {
            isPushStopped(sendCallBack);
        } else if ("resumePush".equals(action)) {
            resumePush(sendCallBack);
        } else if("stopPush".equals(action)) {
            stopPush(sendCallBack);
        } else if("clearPushNotifications".equals(action)) {
            clearNotifications(sendCallBack);
        } else if("setPushTags".equals(action)) {
            setPushTags(args, sendCallBack);
        } else if("addPushTags".equals(action)) {
            addPushTags(args, sendCallBack);
        } else if("deletePushTags".equals(action)) {
            deletePushTags(args, sendCallBack);
        } else if("cleanPushTags".equals(action)) {
            cleanPushTags(sendCallBack);
        } else if("getAllPushTags".equals(action)) {
            getAllPushTags(sendCallBack);
        } else if("setPushAlias".equals(action)) {
            setPushAlias(args, sendCallBack);
        } else if("deletePushAlias".equals(action)) {
            deletePushAlias(sendCallBack);
        } else if("getPushAlias".equals(action)) {
            getPushAlias(sendCallBack);
        } else {
            PluginUtils.sendInvalidInvokeResult(sendCallBack);
            return false;
        }

        return true;
    }

    private void getRegistrationId(CallbackContext callbackContext) {
        // The id becomes the resp field of a success result; a null id is sent as "".
        PluginUtils.sendResult(callbackContext, PushHandler.getRegistrationId(), true);
    }

    private void isPushStopped(CallbackContext callbackContext) {
        PluginUtils.sendResult(callbackContext, PushHandler.isPushStopped(), true);
    }

    private void resumePush(CallbackContext callbackContext) {
        PushHandler.resumePush();
        // Success is replied right after the command is issued, carrying no data from PushHandler.
        PluginUtils.sendResult(callbackContext, true);
    }

    private void stopPush(CallbackContext callbackContext) {
        PushHandler.stopPush();
        PluginUtils.sendResult(callbackContext, true);
    }

    private void clearNotifications(CallbackContext callbackContext) {
        PushHandler.clearNotifications();
        PluginUtils.sendResult(callbackContext, true);
    }

    private void setPushTags(JSONArray args, final CallbackContext callbackContext) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                // Code 0 forwards resp as the success payload; any other code is sent as resp in
                // an error result, so code 5 gives errCode 0, resp 5 and an empty extra.
                if (code == 0) {
                    PluginUtils.sendResult(callbackContext, resp, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        };
        // optJSONArray(0) returns null when element 0 is missing or is not an array, such as a
        // single string, so getTags returns null and PushHandler receives a null set.
        PushHandler.setTags(getTags(args.optJSONArray(0)), resultCallback);
    }

    private void addPushTags(JSONArray args, final CallbackContext callbackContext) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                if (code == 0) {
                    PluginUtils.sendResult(callbackContext, resp, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        };
        // Same argument handling as setPushTags; only the PushHandler operation differs.
        PushHandler.addTags(getTags(args.optJSONArray(0)), resultCallback);
    }

    private void deletePushTags(JSONArray args, final CallbackContext callbackContext) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                if (code == 0) {
                    PluginUtils.sendResult(callbackContext, resp, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        };
        // Same argument handling as setPushTags; only the PushHandler operation differs.
        PushHandler.deleteTags(getTags(args.optJSONArray(0)), resultCallback);
    }

    private void cleanPushTags(final CallbackContext callbackContext) {
        PushHandler.cleanTags(new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                if (code == 0) {
                    // On success this replies with no payload, unlike the other tag callbacks,
                    // which forward resp.
                    PluginUtils.sendResult(callbackContext, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        });
    }

    private void getAllPushTags(final CallbackContext callbackContext) {
        // Takes no arguments; resp from PushHandler is forwarded as-is on success.
        PushHandler.getAllTags(new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                if (code == 0) {
                    PluginUtils.sendResult(callbackContext, resp, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        });
    }

    private void setPushAlias(JSONArray args, final CallbackContext callbackContext) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                if (code == 0) {
                    PluginUtils.sendResult(callbackContext, resp, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        };
        // optString(0) gives "" when no alias is passed, so an empty alias is forwarded.
        PushHandler.setAlias(args.optString(0), resultCallback);
    }

    private void deletePushAlias(final CallbackContext callbackContext) {
        // Takes no arguments; the callback decides the reply in the same way as the tag actions.
        PushHandler.deleteAlias(new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                if (code == 0) {
                    PluginUtils.sendResult(callbackContext, resp, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        });
    }

    private void getPushAlias(final CallbackContext callbackContext) {
        PushHandler.getAlias(new ResultCallback() {
            @Override
            public void onResult(int code, Object resp) {
                if (code == 0) {
                    PluginUtils.sendResult(callbackContext, resp, true);
                } else {
                    PluginUtils.sendResult(callbackContext, code, false);
                }
            }
        });
    }

    /**
     * Builds an insertion-ordered set, so duplicates collapse and first-seen order is kept:
     * ["a","b","a"] becomes {a, b}. Null input returns null, and an empty array returns an empty
     * set. A non-array value is cast to String and added as a single tag, which throws
     * ClassCastException for any other type.
     */
    private Set<String> getTags(Object tags) {
        Set<String> newTags = null;
        if(tags != null) {
            newTags = new LinkedHashSet<>();
            if(tags instanceof JSONArray) {
                JSONArray tagsArray = (JSONArray) tags;
                if(tagsArray.length() > 0) {
                    for(int i=0; i<tagsArray.length(); i++) {
                        // optString turns non-string elements into text, so the number 3 is stored
                        // as "3".
                        newTags.add(tagsArray.optString(i));
                    }
                }
            } else {
                newTags.add((String) tags);
            }
        }

        return newTags;
    }
}
