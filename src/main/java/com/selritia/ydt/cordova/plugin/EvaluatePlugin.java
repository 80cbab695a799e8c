/*
 * Bridges JavaScript speech-evaluation actions to an SSoundFuns engine by dispatching on the
 * action name. Init, record, stop and result requests run on one lazily created single-thread
 * executor, so they execute in arrival order and never overlap. Cancel runs directly on the
 * calling thread. A single ResultCallback is shared by all actions, and every incoming call
 * repoints it at that call's CallbackContext, so engine results go to the most recent caller. The
 * engine is created by oralInit and released in onDestroy.
 */
package com.selritia.ydt.cordova.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;

import com.selritia.ydt.thirdparty.evalengine.EngineListener;
import com.selritia.ydt.thirdparty.evalengine.SSoundFuns;
import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.ClientInfoUploader;
import com.selritia.ydt.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * <pre>
 *      desc:语音评测插件
 * </pre>
 */
public class EvaluatePlugin extends BasePlugin {
    /**
     * Created on first use by runSingleThread; its single worker keeps engine calls strictly
     * sequential.
     */
    private ExecutorService singleThread;

    /**
     * Null until oralInit runs; stop, cancel and onDestroy check for null before using it.
     */
    private SSoundFuns mSSoundFuns;
    /**
     * Handed to the engine as its listener at init and kept for the plugin's lifetime.
     */
    private ResultCallback mResultCallback = new ResultCallback();


    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) {
        // Base handling runs first; any exception from dispatch is logged and reported to Cordova
        // as an unhandled action by returning false.
        super.execute(action, rawArgs, callbackContext);

        try {
            return getMethod(action, rawArgs, callbackContext);
        } catch (Exception e) {
            Logger.e(e);
        }

        return false;
    }

    private boolean getMethod(String action, String args, CallbackContext sendCallBack) {
        // Rebinding happens before dispatch, even for unknown actions, so engine events raised
        // afterwards go to this call's context, including events from earlier requests still in
        // flight.
        mResultCallback.setCallbackContext(sendCallBack);

        if ("oralInit".equals(action)) {
            oralInit(args, sendCallBack);
        } else if ("oralRecord".equals(action)) {
            oralRecord(args, sendCallBack);
        } else if("oralStopRecord".equals(action)){
            oralStopRecord();
        } else if("oralCallResult".equals(action)){
            oralCallResult(args, sendCallBack);
        } else if ("oralCancelRecord".equals(action)) {
            oralCancelRecord(sendCallBack);
        }
        else {
            PluginUtils.sendInvalidInvokeResult(sendCallBack);
            return false;
        }

        return true;
    }

    private void oralInit(final String args, final CallbackContext callbackContext) {
        // A repeated init reuses the existing engine object, but initEngine is queued again each
        // time.
        if(mSSoundFuns == null) {
            mSSoundFuns = new SSoundFuns();
        }

        // Queued on the worker, so any record request that arrives later waits until init has
        // finished.
        runSingleThread(new Runnable() {
            public void run() {
                mSSoundFuns.initEngine(cordova.getActivity(), mResultCallback);
            }
        });

        // The check runs on the calling thread right after init is queued, so it can happen before
        // the engine finishes initialising; a request is made only when RECORD_AUDIO is not yet
        // granted.
        if (ActivityCompat.checkSelfPermission(AppUtils.getInstance().getAppContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(cordova.getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO}, 123);
        }
    }

    private void oralRecord(final String args, final CallbackContext callbackContext) {
        logcat("oralRecord args=" + args);
        runSingleThread(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject json = new JSONObject(args);
                    // Optional keys fall back to contentType 1, adjuest 1.0 and typeThres 0;
                    // sentence and waveName are required, and getString throws when either is
                    // absent, which reaches the catch below.
                    int contentType = json.optInt("contentType", 1);
                    double rateScale = json.optDouble("adjuest", 1.0);
                    String sentence = json.getString("sentence");
                    String waveName = json.getString("waveName");
                    int typeThres = json.optInt("typeThres", 0);
                    // Out-of-range scales are reset to 1.0 rather than clamped: 0.5 becomes 1.0,
                    // not 0.8, while 0.8 and 1.5 themselves are kept.
                    if(rateScale < 0.8 || rateScale > 1.5)
                        rateScale = 1.0;

                    logcat("oralRecord contentType=" + contentType + ",adjuest=" + rateScale + ",sentence=" + sentence
                            + ",waveName=" + waveName + ",typeThres=" + typeThres);
                    mSSoundFuns.startRecord(contentType, sentence, waveName, rateScale, typeThres);
                }catch(Exception e){
                    Logger.e(e);
                    // The error is sent directly on this call's context, with an empty message and
                    // the exception text as extra.
                    mResultCallback.sendError(callbackContext, "", e.getMessage());
                }
            }
        });
    }

    private void oralStopRecord() {
        logcat("oralStopRecord");
        runSingleThread(new Runnable() {
            @Override
            public void run() {
                // If init never ran, stop is skipped and no result is sent to JS.
                if(mSSoundFuns != null) {
                    mSSoundFuns.stopRecord();
                }
            }
        });
    }

    private void oralCallResult(final String args, final CallbackContext callbackContext) {
        logcat("oralCallResult args=" + args);
        runSingleThread(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject json = new JSONObject(args);
                    // optString yields an empty string when resultId is absent, so getResult is
                    // called with "" instead of failing.
                    String strResultId = json.optString("resultId");
                    mSSoundFuns.getResult(strResultId);
                }catch(Exception e){
                    Logger.e(e);
                    mResultCallback.sendError(callbackContext, "", e.getMessage());
                }
            }
        });
    }

    private void oralCancelRecord(final CallbackContext callbackContext) {
        logcat("oralCancelRecord");
        // Not queued, so cancel can reach the engine while earlier work is still waiting on the
        // worker; success is reported even when there is no engine.
        if(mSSoundFuns != null) {
            mSSoundFuns.cancelRecord();
        }
        mResultCallback.sendSuccess(callbackContext, null);
    }

    private void runSingleThread(Runnable runnable) {
        if(singleThread == null) {
            singleThread = Executors.newSingleThreadExecutor();
        }

        singleThread.execute(runnable);
    }

    @Override
    public void onDestroy() {
        // The engine is closed before the base teardown runs.
        if(mSSoundFuns != null) {
            mSSoundFuns.close();
        }
        super.onDestroy();
    }

    private static void logcat(String log) {
        Logger.v("EvaluatePlugin", "语音测评-->" + log, true);
    }

    /**
     * Turns engine callbacks into Cordova results sent with keepCallback false. onSuccess and
     * onError send only when a context has been set. sendSuccess and sendError are also called
     * directly to reply to one specific call.
     */
    private static class ResultCallback implements EngineListener {
        private CallbackContext mContext;

        private void setCallbackContext(CallbackContext callbackContext) {
            mContext = callbackContext;
        }

        private void sendSuccess(CallbackContext callbackContext, JSONObject result) {
            logcat("sendSuccessCallback resp:" + result);
            PluginUtils.sendResult(callbackContext, result, true);
        }

        private void sendError(CallbackContext callbackContext, String message, String extra) {
            logcat("sendErrorCallback resp:" + message + ",extra:" + extra);
            PluginUtils.sendResult(callbackContext, message, extra, false);
        }

        @Override
        public void onSuccess(JSONObject result) {
            if(mContext != null) {
                sendSuccess(mContext, result);
            }
        }

        @Override
        public void onError(String error, String extra) {
            if(mContext != null) {
                sendError(mContext, error, extra);
            }
            // The log is uploaded even when no context is set.
            ClientInfoUploader.getInstance().postExceptionLog("resp:" + error + ",extra:" + extra);
        }
    }
}
