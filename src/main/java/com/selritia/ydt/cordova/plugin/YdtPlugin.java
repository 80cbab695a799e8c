/*
 * Bridges Cordova calls from web pages to native features: execute hands each action name and its
 * raw JSON text to getMethod, which walks a chain of string comparisons and calls one private
 * handler per action. Each handler parses its own arguments, drives a payment, login, share, scan,
 * update, file, network, storage or activity helper, and replies through PluginUtils on the call's
 * CallbackContext, often later from a listener, a thread-pool task or the UI thread. Several
 * helpers are built on first use and kept in fields so later calls reuse them, and onDestroy
 * releases those that expose destroy or stop. A busy flag for scanning and time windows checked
 * through Utils.isFastDoubleClick drop repeated calls with no reply at all.
 */
package com.selritia.ydt.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.selritia.bridge.SelectServiceActivity;
import com.selritia.qrcode.QRCode;
import com.selritia.qrcode.ReslutCallback;
import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.cordova.MainWebViewActivity;
import com.selritia.ydt.cordova.WebViewActivity;
import com.selritia.ydt.cordova.plugin.resources.AccountHandler;
import com.selritia.ydt.cordova.plugin.resources.HttpResponseHandler;
import com.selritia.ydt.cordova.plugin.resources.LocalStorageHandler;
import com.selritia.ydt.cordova.plugin.resources.NetworkFileHandler;
import com.selritia.ydt.cordova.plugin.resources.SessionIdHandler;
import com.selritia.ydt.cordova.plugin.system.AppRunningStatusHandler;
import com.selritia.ydt.cordova.plugin.system.AutoDateStatusHandler;
import com.selritia.ydt.cordova.plugin.system.ClientDataCleanHandler;
import com.selritia.ydt.cordova.plugin.system.ClientWebViewManager;
import com.selritia.ydt.cordova.plugin.system.ContactsHandler;
import com.selritia.ydt.cordova.plugin.system.LocationHandler;
import com.selritia.ydt.cordova.plugin.system.NetworkPingHandler;
import com.selritia.ydt.cordova.plugin.system.NetworkReceiveHandler;
import com.selritia.ydt.cordova.plugin.system.SplashScreenHandler;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.service.system.AppUpdateListener;
import com.selritia.ydt.service.system.AppUpdateManager;
import com.selritia.ydt.service.system.ServerConfigManager;
import com.selritia.ydt.thirdparty.auth.AuthCallback;
import com.selritia.ydt.thirdparty.auth.AuthManager;
import com.selritia.ydt.thirdparty.pay.AlipayFuns;
import com.selritia.ydt.thirdparty.pay.PayListener;
import com.selritia.ydt.thirdparty.pay.WechatPayFuns;
import com.selritia.ydt.thirdparty.share.ShareCallback;
import com.selritia.ydt.thirdparty.share.ShareManager;
import com.selritia.ydt.thirdparty.share.ShareParams;
import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.ClientInfoUploader;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.activity.ActivityHandler;
import com.selritia.ydt.utils.data.flash.UserInfoXmlTools;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对传递过来的参数进行解析，再转发到对应的业务类中处理
 */
public class YdtPlugin extends BasePlugin {

    /**
     * 支付宝支付
     */
    private AlipayFuns mAliPayFuns;
    /**
     * 微信支付
     */
    private WechatPayFuns mWechatFuns;
    /**
     * 二维码
     */
    private QRCode mQRCode;
    /**
     * 是否正在运行二维码，避免重复调用
     */
    private boolean mIsQrCodeRunning = false;
    /**
     * ActivityHandler.type = 打开
     */
    private final static int ACTIVITY_HANDLE_TYPE_OPEN = 0x01;
    /**
     * ActivityHandler.type = 关闭
     */
    private final static int ACTIVITY_HANDLE_TYPE_CLOSE = 0x02;
    /**
     * ActivityHandler.type = 退出
     */
    private final static int ACTIVITY_HANDLE_TYPE_EXIT = 0x03;
    /**
     * 自动日期
     */
    private AutoDateStatusHandler mAutoDateStatus;
    /**
     * 网络下载文件类
     */
    private NetworkFileHandler mNetworkFile;
    /**
     * App运行状态 类，这个类不需要每次都实例化
     */
    private AppRunningStatusHandler mAppRunning;
    /**
     * 网络监听 类，这个类不需要每次都实例化
     */
    private NetworkReceiveHandler mNetworkReceive;
    /**
     * 联系人 类，这个类不需要每次都实例化
     */
    private ContactsHandler mContactsHandler;
    /**
     * 网络ping测定，这个类不需要每次都实例化
     */
    private NetworkPingHandler mNetworkPing;

    /**
     * 选择服务类
     */
    private static final int SELECT_SERVICE_REQUEST_CODE = 538378752;

    /**
     * BasePlugin.execute runs first for every action, known or not, and its return value is
     * ignored; any exception that escapes a handler, such as a failed cast in onWebpageReady, is
     * caught here, logged, and makes the call return false with no reply sent.
     */
    @Override
    public boolean execute(final String action, final String jsonData, final CallbackContext callbackContext) {
        super.execute(action, jsonData, callbackContext);
        boolean back = false;
        try {
            back = getMethod(action, jsonData, callbackContext);
        } catch (Exception e) {
            Logger.e(e);
        }
        return back;
    }

    /**
     * 因插件都在一个类中，根据不同的命令转发到不同的方法中，这里对命令校验
     *
     * @param action
     * @param jsonData
     * @param callbackContext
     * @return
     */
    private boolean getMethod(String action, final String jsonData, final CallbackContext callbackContext) {
        // Returns true for every recognised action, even when the handler replies much later or
        // never replies; false makes Cordova treat the action as not handled, which happens for
        // the two no-callback actions and for unknown names.
        if ("logger".equals(action)) {
            logger(jsonData, callbackContext);
        } else if ("alipayPay".equals(action)) {
            alipayPay(jsonData, callbackContext);
        } else if ("wechatPay".equals(action)) {
            wechatPay(jsonData, callbackContext);
        } else if ("wechatLogin".equals(action)) {
            wechatLogin(jsonData, callbackContext);
        } else if ("share".equals(action)) {
            share(jsonData, callbackContext);
        } else if ("atyControlor".equals(action)) {
            atyControlor(jsonData, callbackContext);
        } else if ("barcode".equals(action)) {
            barcode(jsonData, callbackContext);
        } else if ("getDeviceInfo".equals(action)) {
            getDeviceInfo(jsonData, callbackContext);
        } else if ("getAppInfo".equals(action)) {
            getAppInfo(jsonData, callbackContext);
        } else if ("getUserInfo".equals(action)) {
            getUserInfo(jsonData, callbackContext);
        } else if ("clientDataHandle".equals(action)) {
            clientDataHandle(jsonData, callbackContext);
        } else if ("appRunningStatus".equals(action)) {
            appRunningStatus(jsonData, callbackContext);
        } else if ("appUpdate".equals(action)) {
            appUpdate(jsonData, callbackContext);
        } else if ("otherAppHandler".equals(action)) {
            otherAppHandler(jsonData, callbackContext);
        } else if ("getNetworkType".equals(action)) {
            getNetworkType(jsonData, callbackContext);
        } else if ("networkReceiver".equals(action)) {
            networkReceiver(jsonData, callbackContext);
        } else if ("getStoragePath".equals(action)) {
            getStoragePath(jsonData, callbackContext);
        } else if ("splashScreenHandle".equals(action)) {
            splashScreenHandle(jsonData, callbackContext);
        } else if ("downloadUnZipFile".equals(action)) {
            // 这里不用回调
            return false;
        } else if ("setHtmlLoadType".equals(action)) {
            // 这里不用回调
            return false;
        } else if ("accountHandle".equals(action)) {
            accountHandle(jsonData, callbackContext);
        } else if ("httpResponseHandle".equals(action)) {
            httpResponseHandle(jsonData, callbackContext);
        } else if ("networkFileHandle".equals(action)) {
            networkFileHandle(jsonData, callbackContext);
        } else if ("sessionIdHandle".equals(action)) {
            sessionIdHandle(jsonData, callbackContext);
        } else if ("onAutoDateStatus".equals(action)) {
            onAutoDateStatus(jsonData, callbackContext);
        } else if ("getContacts".equals(action)) {
            getContacts(jsonData, callbackContext);
        } else if ("networkPing".equals(action)) {
            networkPing(jsonData, callbackContext);
        } else if ("openExternalLink".equals(action)) {
            openExternalLink(jsonData, callbackContext);
        } else if ("clientInfoUpload".equals(action)) {
            clientInfoUpload(jsonData, callbackContext);
        } else if ("localStorageHandle".equals(action)) {
            localStorageHandle(jsonData, callbackContext);
        } else if ("invokeExternalWebViewMethod".equals(action)) {
            invokeExternalWebViewMethod(jsonData, callbackContext);
        } else if ("getHtmlAppConfig".equals(action)) {
            getHtmlAppConfig(jsonData, callbackContext);
        } else if ("onWebpageReady".equals(action)) {
            onWebpageReady(callbackContext);
        } else if ("getLocation".equals(action)) {
        	getLocation(jsonData,callbackContext);
        } else if("getRomType".equals(action)){
        	getRomType(callbackContext);
        }else if("openPermissionSetting".equals(action)){
        	openPermissionSetting(callbackContext);
        }
        else {
            // For an unknown action the page gets an explicit invalid-invoke reply before false is
            // returned.
            PluginUtils.sendInvalidInvokeResult(callbackContext);
            return false;
        }
        return true;
    }

    /**
     * 日志
     */
    private void logger(final String jsonData, final CallbackContext callbackContext) {
		try{
			// Parse failures are only logged, and no reply is ever sent for this action, so the
			// page's callback does not fire.
			JSONObject json=new JSONObject(jsonData);
			// A missing tag falls back to HtmlLog, a missing msg to an empty string, and
			// isSaveFile defaults to false.
			Logger.logPlugins(json.optString("tag","HtmlLog"), json.optString("msg"), json.optBoolean("isSaveFile",false));
		}catch(Exception e){
			Logger.e(e);
		}
    }

    /**
     * 支付宝支付
     *
     * @param jsonData
     * @param callbackContext
     */
    private void alipayPay(final String jsonData, final CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject(jsonData);
            // getString throws when order is absent or null, which lands in the catch below and
            // replies ALIPAY_ORDERINFO_ARGSERROR.
            String orderInfo = json.getString("order");

            AlipayFuns.AlipayListener listener = new AlipayFuns.AlipayListener() {
                @Override
                public void onSuccess(String message) {
                    PluginUtils.sendResult(callbackContext, message, true);
                }

                @Override
                public void onError(String message) {
                    PluginUtils.sendResult(callbackContext, message, false);
                }
            };

            // AlipayFuns is built once, with the first call's listener and activity; every later
            // call reuses that instance and also hands its own listener to pay, so each pay call
            // receives the callback of the current page request.
            if (mAliPayFuns == null) {
                mAliPayFuns = new AlipayFuns(getActivity(), listener);
            }

            mAliPayFuns.pay(listener, orderInfo);
        } catch (JSONException e) {
            Logger.e(e);
            PluginUtils.sendResult(callbackContext, "ALIPAY_ORDERINFO_ARGSERROR", false);
        }
    }

    /**
     * 微信支付
     *
     * @param jsonData
     * @param callbackContext
     */
    private void wechatPay(final String jsonData, final CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject(jsonData);
            // Missing key or order become empty strings through optString; an empty order is
            // rejected at once with WECHAT_ORDERINFO_ARGSERROR before any helper is created.
            String key = json.optString("key");
            String orderInfo = json.optString("order");

            if (TextUtils.isEmpty(orderInfo)) {
                PluginUtils.sendResult(callbackContext, "WECHAT_ORDERINFO_ARGSERROR", false);
                return;
            }

            PayListener listener = new PayListener() {
                @Override
                public void onSuccess(String message) {
                    PluginUtils.sendResult(callbackContext, message, true);
                }

                @Override
                public void onError(String message) {
                    PluginUtils.sendResult(callbackContext, message, false);
                }
            };

            // The key is read only when WechatPayFuns is first built, so a key sent on a later
            // call is not passed to the helper; each pay call still receives the current call's
            // listener.
            if (mWechatFuns == null) {
                mWechatFuns = new WechatPayFuns(getActivity(), listener, key);
            }

            mWechatFuns.pay(orderInfo, listener);
        } catch (JSONException e) {
            Logger.e(e);
            PluginUtils.sendResult(callbackContext, "WECHAT_ORDERINFO_ARGSERROR", false);
        }
    }

    /**
     * 微信第三方登录
     *
     * @param jsonData
     * @param callbackContext
     */
    private void wechatLogin(final String jsonData, final CallbackContext callbackContext) {
        // Empty or null text replies LOGIN_ERROR; otherwise the text must be at least two
        // characters long, because the key is taken by cutting off exactly the first and last
        // characters, so a five-character "abc" with its quotes gives abc.
        if (TextUtils.isEmpty(jsonData)) {
            PluginUtils.sendResult(callbackContext, "LOGIN_ERROR", false);
            return;
        }

        // The manager returned here receives this call's key and callback before sendRequest
        // starts the login, so success sends the returned code and failure sends only the error
        // code, not the message.
        AuthManager authManager = AuthManager.getInstance();
        // 三方key
        authManager.setKey(jsonData.substring(1, jsonData.length() - 1));
        //授权状态回调
        authManager.setCallback(new AuthCallback() {

            @Override
            public void onAuthSuccess(String code) {
                PluginUtils.sendResult(callbackContext, code, true);
            }

            @Override
            public void onAuthFail(String errorCode, String errorMsg) {
                PluginUtils.sendResult(callbackContext, errorCode, false);
            }

        });

        authManager.sendRequest(getActivity(), AuthManager.ACTION_LOGIN);

    }

    /**
     * 分享
     *
     * @param jsonData
     * @param callbackContext
     */
    private void share(final String jsonData, final CallbackContext callbackContext) {
        // When Utils.isFastDoubleClick(3000) reports a repeat, the call returns with no reply, so
        // the page's callback for that call never fires.
        if (Utils.isFastDoubleClick(3000)) {
            Logger.i("这里也会有重复调用的问题，做了3秒限制");
            return;
        }

        JSONObject json = null;
        try {
            // A parse failure replies with the generic invalid-param result; after this point json
            // is never null.
            json = new JSONObject(jsonData);
        } catch (Exception e) {
            Logger.e(e);
            PluginUtils.sendInvalidParamResult(callbackContext);
            return;
        }

        ShareManager manager = ShareManager.getInstance();
        ShareParams params = new ShareParams();
        String platform = json.optString("platform");

        params.setPlatform(platform);
        String key = json.optString("key");
        // An empty or missing key falls back to the key ShareManager reads from its config for the
        // chosen platform, so pages may omit it.
        params.setKey(TextUtils.isEmpty(key) ? manager.getAppKeyFromConfig(params.getPlatform()) : key);
        // Defaults when keys are absent: type is SHARE_TYPE_WEBPAGE, isFriendScene is false,
        // actionUrl takes a fixed default, and the other text fields become empty strings.
        params.setType(json.optInt("type", ShareManager.SHARE_TYPE_WEBPAGE));
        params.setFriendScene(json.optBoolean("isFriendScene", false));
        params.setTitle(json.optString("title"));
        params.setSummary(json.optString("summary"));
        params.setImagePath(json.optString("imagePath"));
        params.setActionUrl(json.optString("actionUrl", "http://portal.example"));
        params.setDataUrl(json.optString("dataUrl"));

        // Params and callback are both placed on the manager before sendShare is called, so the
        // share uses this call's values and reports to this call's callback.
        manager.setParams(params);
        manager.setCallback(new ShareCallback() {

            @Override
            public void onShareSuccess() {
                PluginUtils.sendResult(callbackContext, "SHARE_SUCCESS", true);
            }

            @Override
            public void onShareFail(String errorCode, String errorMsg) {
                // Unlike the payment and login failures, a share failure sends both the error code
                // and the error message.
                PluginUtils.sendResult(callbackContext, errorCode, errorMsg, false);
            }
        });

        manager.sendShare(getActivity());
    }

    /**
     * 跳转Activity
     *
     * @param jsonData
     * @param callbackContext
     */
    private void atyControlor(final String jsonData, final CallbackContext callbackContext) {
        // A repeat within the window passed to Utils.isFastDoubleClick(1000) returns with no
        // reply, so quick double taps open only one screen.
        if (Utils.isFastDoubleClick(1000)) {
            Logger.w("为了防止低端机启动慢多次误触，这里设置1秒内不能再调用");
            return;
        }
        final Activity activity = getActivity();
        try {
            final JSONObject json = new JSONObject(jsonData);
            // type picks the operation: 1 opens a class, 2 closes it, 3 exits the app, 4 finishes
            // the hosting activity; 0 (the default when absent) or any other number replies
            // invalid param "type".
            final int type = json.optInt("type", 0);// 什么类型
            final String className = json.optString("class");// 类名称
            final String openUrl = json.optString("openUrl");// 打开的url

            Class<?> clazz = null;
            // Only open and close need a class; a missing, empty or unknown class name makes
            // forName fail, clazz stays null, and the page gets invalid param "class" before any
            // switch branch runs.
            if (type == ACTIVITY_HANDLE_TYPE_OPEN || type == ACTIVITY_HANDLE_TYPE_CLOSE) {
                try {
                    clazz = Class.forName(className); // 寻找类class
                } catch (ClassNotFoundException e) {
                    Logger.e(e);
                }
                if (clazz == null) {
                    PluginUtils.sendInvalidParamResult(callbackContext, "class");
                    return;
                }
            }

            switch (type) {
                case ACTIVITY_HANDLE_TYPE_OPEN: {
                    Intent intent = new Intent();
                    Bundle options = new Bundle();
                    // The match is on the name text, so any class name containing
                    // SelectServiceActivity takes this branch; it gets ACTION_PLUGIN as its intent
                    // action, no url or extra, and is started for a result with
                    // SELECT_SERVICE_REQUEST_CODE so the reply returns to this plugin.
                    if (className.contains("SelectServiceActivity")) {
                        intent.setClass(activity, clazz);
                        intent.setAction(SelectServiceActivity.ACTION_PLUGIN);

                        this.cordova.startActivityForResult(this, intent, SELECT_SERVICE_REQUEST_CODE);
                    } else if (clazz.equals(AssistWebViewActivity.class)) {
                        JSONObject extra = json.optJSONObject("extra");
                        if (extra != null && extra.length() > 0) {
                            if (extra.has("isShowNavigation")) {
                                // 将是否显示导航栏 传入AssistWebViewActivity
                                options.putBoolean("isTopBarVisible", extra.optBoolean("isShowNavigation"));
                            }
                            if (extra.has("isShowBack")) {
                                options.putBoolean("getIsShowTopBarBack", extra.optBoolean("isShowBack"));
                            }
                            if (extra.has("isShowShare")) {
                                options.putBoolean("getIsShowTopBarShare", extra.optBoolean("isShowShare"));
                            }
                            if (extra.has("title")) {
                                options.putString("topBarTitle", extra.optString("title"));
                            }
                        }
                        options.putString("url", openUrl);
                        intent.setClass(activity, clazz);
                        intent.putExtras(options);
                        // Started with a plain startActivity, unlike the other two open branches,
                        // so no activity result comes back to this plugin.
                        activity.startActivity(intent);
                    } else {
                        // Other classes get the url plus extra as text: optString turns an extra
                        // object into its JSON string, and an absent extra becomes an empty
                        // string.
                        options.putString("url", openUrl);
                        options.putString("extra", json.optString("extra"));
                        intent.setClass(activity, clazz);
                        intent.putExtras(options);

                        // Request code 200 routes any activity result for these screens back to
                        // this plugin through Cordova.
                        this.cordova.startActivityForResult(this, intent, 200);
                    }
                    break;
                }
                case ACTIVITY_HANDLE_TYPE_CLOSE: {
                    // Close finishes the open activity of the resolved class through
                    // ActivityHandler; none of the switch branches sends a success reply.
                    ActivityHandler.getInstance().finish(clazz);
                    break;
                }
                case ACTIVITY_HANDLE_TYPE_EXIT: {
                    Utils.exitApp();
                    break;
                }
                case 4: {
                    // Type 4 finishes the activity hosting this web view rather than a named
                    // class.
                    activity.finish();
                    break;
                }
                default: {
                    PluginUtils.sendInvalidParamResult(callbackContext, "type");
                    break;
                }
            }

        } catch (Exception e) {
            // Parse errors and any exception from starting or finishing activities are only
            // logged, so the page gets no reply in those cases.
            Logger.e(e);
        }
    }

    /**
     * 扫取二维码
     *
     * @param jsonData
     * @param callbackContext
     */
    private void barcode(final String jsonData, final CallbackContext callbackContext) {
        // The busy flag is set by onRunning and cleared in onFinished; while it is true, new calls
        // return with no reply instead of opening a second camera.
        if (mIsQrCodeRunning) {
            Logger.w("上次调用未完成，现在又来调用了。。。");
            return;
        }

        // One QRCode instance is created lazily and reused for every later scan.
        if (mQRCode == null) {
            mQRCode = new QRCode();
        }
        mQRCode.openCamera(getActivity(), true, false, new ReslutCallback() {

            @Override
            public void onFinished(String resultString) {
                // A null result sends no reply, but the busy flag is still cleared so the next
                // call can scan again.
                if (resultString != null) {
                    PluginUtils.sendResult(callbackContext, resultString, true);
                }
                mIsQrCodeRunning = false;
            }

            @Override
            public void onRunning() {
                mIsQrCodeRunning = true;
            }

        });
    }

    /**
     * 获取应用相关信息
     *
     * @param jsonData
     * @param callbackContext
     */
    private void getAppInfo(String jsonData, final CallbackContext callbackContext) {
        try {
            String appName = Utils.getAppName();
            String appVersion = Utils.getAppVersionName();
            String appPackage = Utils.getAppPackageName();

            // The result is one object with appName, appVersion and appPackage; any exception
            // while gathering them sends a plain failure with no data.
            JSONObject json = new JSONObject();
            json.put("appName", appName);
            json.put("appVersion", appVersion);
            json.put("appPackage", appPackage);

            PluginUtils.sendResult(callbackContext, json, true);
        } catch (Exception e) {
            Logger.e(e);
            PluginUtils.sendResult(callbackContext, false);
        }
    }

    /**
     * 获取用户数据
     *
     * @param jsonData
     * @param callbackContext
     */
    private void getUserInfo(String jsonData, final CallbackContext callbackContext) {
        // Work runs on the shared thread pool because it reads and decodes a file; the reply is
        // sent from that worker thread.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                JSONObject json = null;
                try {
                    // The file holds Base64 text; it is decoded with the platform default charset
                    // into a string and handed to UserInfoXmlTools.parse, whose second argument is
                    // passed as true.
                    String path = FileUtils.getSynchronousClassPath() + "/server/userLoginInfo.nl";
                    String userData = FileUtils.getString(new File(path), path);
                    if (userData != null) {
                        userData = new String(Base64.decode(userData.getBytes(), Base64.DEFAULT));
                        json = UserInfoXmlTools.parse(userData, true);
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }

                // A null file string, a decode or parse exception, or a null parse result all
                // leave json null, which sends a plain failure.
                if (json != null) {
                    PluginUtils.sendResult(callbackContext, json, true);
                } else {
                    PluginUtils.sendResult(callbackContext, false);
                }
            }

        };
        Utils.getThreadPool().execute(runnable);
    }

    private void clientDataHandle(final String jsonData, final CallbackContext callbackContext) {
        // ClientDataCleanHandler runs on a pool thread with this plugin's web view and is left to
        // send its own reply on the given callback.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ClientDataCleanHandler.start(callbackContext, jsonData, YdtPlugin.this.webView);
            }

        };
        Utils.getThreadPool().execute(runnable);
    }

    /**
     * 应用前后台监听
     *
     * @param jsonData
     * @param callbackContext
     */
    private void appRunningStatus(String jsonData, final CallbackContext callbackContext) {
        try {
            // 判断接收动作的：查询 还是监听
            if (jsonData.contains("action")) {
                if (mAppRunning == null) {
                    mAppRunning = new AppRunningStatusHandler();
                }
                mAppRunning.start(jsonData, callbackContext);
            } else {
                // On each change the state is read at that moment, so the page gets onForeground
                // or onBackground for the current state, sent on this call's callback.
                AppUtils.AppStatusListener listener = new AppUtils.AppStatusListener() {
                    @Override
                    public void onChange() {
                        String status = AppUtils.getInstance().isForeground() ? "onForeground" : "onBackground";
                        PluginUtils.sendResult(callbackContext, status, true);
                    }
                };

                AppUtils.getInstance().runningStatus(listener);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 应用升级
     *
     * @param jsonData
     * @param callbackContext
     */
    private void appUpdate(final String jsonData, final CallbackContext callbackContext) {
        if (Utils.isFastDoubleClick(3000)) {
            Logger.d("部分手机性能低，为防止引起卡顿，3秒内不能重复调用");
            return;
        }
        try {
            final JSONObject json = new JSONObject(jsonData);
            String downloadURL = json.optString("downloadUrl");
            // With no saveFileName the name is the URL text after the last slash, so a/b/app.apk
            // gives app.apk; with no slash at all, lastIndexOf gives -1 and the whole URL is used.
            String saveFileName = json.optString("saveFileName");
            // The force flag comes from the key action and defaults to false when absent.
            boolean isForced = json.optBoolean("action");

            // 文件名为空时，自动生成
            saveFileName = TextUtils.isEmpty(saveFileName) ? downloadURL.substring(downloadURL.lastIndexOf("/") + 1, downloadURL.length()) : saveFileName;

            // Only one update download runs at a time; a call while AppUpdateManager reports
            // running fails at once with the message downloading.
            if (AppUpdateManager.isRunning()) {
                PluginUtils.sendResult(callbackContext, null, "downloading", false);
            } else {
                // The listener sends a plain success on finish and failure with the message
                // failure otherwise; parse errors above are only logged and send no reply.
                AppUpdateManager.start(downloadURL, saveFileName, isForced, true, new AppUpdateListener() {

                    @Override
                    public void onFinish() {
                        PluginUtils.sendResult(callbackContext, true);
                    }

                    @Override
                    public void onFailure() {
                        PluginUtils.sendResult(callbackContext, null, "failure", false);
                    }

                });
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 启动其他app
     *
     * @param jsonData
     * @param callbackContext
     */
    private void otherAppHandler(String jsonData, final CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject(jsonData);
            boolean isStart = json.optBoolean("action", false);
            String packageName = json.optString("packageName");
            // The installed check is replied before any launch, and the launch is still attempted
            // when action is true even if the package was reported as not installed.
            if (Utils.isAppInstalled(packageName)) {
                PluginUtils.sendResult(callbackContext, null, "this app is installed", true);
            } else {
                PluginUtils.sendResult(callbackContext, null, "this app is not installed", false);
            }

            if (isStart) {
                Utils.launchApp(getActivity(), packageName, null);
            }

        } catch (Exception e) {
            Logger.e(e);
            PluginUtils.sendInvalidParamResult(callbackContext);
        }
    }

    private void getDeviceInfo(String jsonData, final CallbackContext callbackContext) {
        // Runs on the shared thread pool, so the JSON is built and the reply sent from a worker
        // thread.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("clientSystem", "Android");
                    json.put("clientModel", Build.MODEL);
                    json.put("clientVersion", Build.VERSION.RELEASE);
                    json.put("clientMachineNo", Utils.getDeviceId());

                    View view = YdtPlugin.this.webView.getView();
                    Activity activity = getActivity();

                    if (view != null) {
                        float density = Utils.getDisplayMetrics().density;
                        // Sizes are divided by screen density to give density-independent units,
                        // e.g. 1080 px at density 3.0 gives 360.0; when the web view has no view
                        // these keys are left out.
                        json.put("clientWebViewWidth", view.getWidth() / density);
                        json.put("clientWebViewHeight", view.getHeight() / density);
                    }

                    // clientWebViewFlag is added only when the host is a MainWebViewActivity or
                    // AssistWebViewActivity with non-null bridge info; other hosts omit the key.
                    if (activity instanceof MainWebViewActivity) {
                        MainWebViewActivity webViewActivity = (MainWebViewActivity) activity;

                        if (webViewActivity != null) {
                            BridgeInfo info = webViewActivity.getBridgeInfo();
                            if (info != null) {
                                json.put("clientWebViewFlag", info.getWebViewFlag());
                            }
                        }
                    } else if (activity instanceof AssistWebViewActivity) {
                        AssistWebViewActivity webViewActivity = (AssistWebViewActivity) activity;

                        if (webViewActivity != null) {
                            BridgeInfo info = webViewActivity.getBridgeInfo();
                            if (info != null) {
                                json.put("clientWebViewFlag", info.getWebViewFlag());
                            }
                        }
                    }

                    // The invoke-method key is looked up for this plugin's web view and always put
                    // in the result, even when the view or flag keys were skipped.
                    json.put("clientWebViewExtrasMethodKey", ClientWebViewManager.getInvokeMethodKey(YdtPlugin.this.webView));

                    PluginUtils.sendResult(callbackContext, json, true);
                } catch (Exception e) {
                    Logger.e(e);
                    PluginUtils.sendResult(callbackContext, false);
                }
            }

        };
        Utils.getThreadPool().execute(runnable);
    }

    /**
     * 获取网络类型
     *
     * @param jsonData
     * @param callbackContext
     */
    private void getNetworkType(String jsonData, final CallbackContext callbackContext) {
        // bluetooth, vpn and wimax are reported as unknown; an empty or null type sends a plain
        // failure instead of a string.
        String networkType = NetworkUtils.getConnectedType();

        // 这几种类型统一返回unknown
        if ("bluetooth".equals(networkType) || "vpn".equals(networkType) || "wimax".equals(networkType)) {
            networkType = "unknown";
        }

        if (TextUtils.isEmpty(networkType)) {
            PluginUtils.sendResult(callbackContext, false);
        } else {
            PluginUtils.sendResult(callbackContext, networkType, true);
        }
    }

    private void networkReceiver(final String jsonData, final CallbackContext callbackContext) {
        try {
            // The handler is built once with the current activity and reused for every later call;
            // onDestroy calls its destroy.
            if (mNetworkReceive == null) {
                mNetworkReceive = new NetworkReceiveHandler(getActivity());
            }
            mNetworkReceive.start(jsonData, callbackContext);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void getStoragePath(String jsonData, final CallbackContext callbackContext) {
        String sdcard = FileUtils.getExternalStorage();
        // A null path from FileUtils sends a plain failure; any other value is sent as the path
        // string.
        if (sdcard != null) {
            PluginUtils.sendResult(callbackContext, sdcard, true);
        } else {
            PluginUtils.sendResult(callbackContext, false);
        }
    }

    private void splashScreenHandle(String jsonData, final CallbackContext callbackContext) {
        SplashScreenHandler.start(getActivity(), callbackContext, jsonData);
    }

    private void clientInfoUpload(String jsonData, final CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject(jsonData);
            // A parse error in the arguments is logged and answered with the invalid-invoke
            // result; otherwise the uploader's listener sends the reply later.
            ClientInfoUploader.getInstance().plugin(json, new ClientInfoUploader.OnPostResultListener() {

                @Override
                public void OnResult(JSONObject jData, String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // ResultState 1 means success; a missing field counts as -1, and the
                            // parsed response object is sent with the matching success flag either
                            // way.
                            if (responseJson.optInt("ResultState", -1) == 1) {
                                PluginUtils.sendResult(callbackContext, responseJson, true);
                            } else {
                                PluginUtils.sendResult(callbackContext, responseJson, false);
                            }
                        } catch (Exception e) {
                            // A non-empty response that isn't valid JSON is only logged, so the
                            // page gets no reply in that case.
                            Logger.e(e);
                        }
                    } else {
                        PluginUtils.sendResult(callbackContext, false);
                    }
                }
            });

        } catch (Exception e) {
            Logger.e(e);
            PluginUtils.sendInvalidInvokeResult(callbackContext);
        }
    }

    private void networkPing(String jsonData, final CallbackContext callbackContext) {
        // One NetworkPingHandler is kept across calls and stopped in onDestroy.
        if (mNetworkPing == null) {
            mNetworkPing = new NetworkPingHandler();
        }

        mNetworkPing.start(jsonData, callbackContext);
    }

    private void getContacts(String jsonData, final CallbackContext callbackContext) {
        if (mContactsHandler == null) {
            // The application context, not the activity, is handed to ContactsHandler, and the
            // handler is kept for later calls.
            mContactsHandler = new ContactsHandler(getActivity().getApplicationContext());
        }
        mContactsHandler.forPlugin(jsonData, callbackContext);
    }

    private void onAutoDateStatus(final String jsonData, final CallbackContext callbackContext) {
        if (mAutoDateStatus == null) {
            // Built once with the application context; onDestroy calls its destroy.
            mAutoDateStatus = new AutoDateStatusHandler(getActivity().getApplicationContext());
        }
        mAutoDateStatus.start(jsonData, callbackContext);
    }

    private void sessionIdHandle(String jsonData, final CallbackContext callbackContext) {
        SessionIdHandler.start(jsonData, callbackContext);
    }

    private void networkFileHandle(String jsonData, final CallbackContext callbackContext) {
        // One NetworkFileHandler is kept across calls and destroyed in onDestroy.
        if (mNetworkFile == null) {
            mNetworkFile = new NetworkFileHandler();
        }
        mNetworkFile.start(jsonData, callbackContext);
    }

    private void accountHandle(String jsonData, final CallbackContext callbackContext) {
        AccountHandler.start(jsonData, callbackContext);
    }

    private void localStorageHandle(String jsonData, final CallbackContext callbackContext) {
        LocalStorageHandler.start(jsonData, callbackContext);
    }

    private void httpResponseHandle(String jsonData, final CallbackContext callbackContext) {
        HttpResponseHandler.start(jsonData, callbackContext);
    }

    private void openExternalLink(String jsonData, final CallbackContext callbackContext) {
        // A repeat within the window passed to Utils.isFastDoubleClick(300) returns with no reply.
        if (Utils.isFastDoubleClick(300)) {
            Logger.i("这里也会有重复调用的问题，做了300毫秒限制");
            return;
        }

        JSONObject json = null;
        try {
            // A parse failure is only logged, json stays null, and that null is still passed to
            // ClientWebViewManager.open, whose return value becomes the reply.
            json = new JSONObject(jsonData);
        } catch (Exception e) {
            Logger.e(e);
        }

        PluginUtils.sendResult(callbackContext, ClientWebViewManager.open(webView, json));
    }

    private void invokeExternalWebViewMethod(final String jsonData, final CallbackContext callbackContext) {
        // The work is posted to the UI thread, and the boolean reply is sent from there once
        // invokeMethod returns.
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject json = null;
                try {
                    // A parse failure leaves json null, and that null is still passed to
                    // invokeMethod.
                    json = new JSONObject(jsonData);
                } catch (Exception e) {
                    Logger.e(e);
                }

                boolean result = ClientWebViewManager.invokeMethod(json, YdtPlugin.this.webView);
                PluginUtils.sendResult(callbackContext, result);
            }
        });

    }

    private void getHtmlAppConfig(final String jsonData, final CallbackContext callbackContext) {
        String result = null;
        try {
            // The argument is a JSON array whose first item is the key, so ["theme"] reads theme
            // from the global config text; an empty or missing key, or any parse error, leaves
            // result null.
            String key = new JSONArray(jsonData).optString(0);

            if (!TextUtils.isEmpty(key)) {
                String data = ServerConfigManager.getGlobalDataFromFile();
                result = new JSONObject(data).optString(key);
            }

        } catch (Exception e) {
            Logger.e(e);
        }

        // The reply is always marked successful, so the page must treat a null or empty value as
        // not found.
        PluginUtils.sendResult(callbackContext, result, true);
    }

    /**
     * The host activity is cast to WebViewActivity; for any other host the cast throws, execute
     * logs it and returns false, and no reply is sent.
     */
    private void onWebpageReady(final CallbackContext callbackContext) {
        ((WebViewActivity) getActivity()).onWebpageReady();
        PluginUtils.sendResult(callbackContext, true);
    }

    @Override
    public void onDestroy() {
        // Each of the five cached handlers that offer destroy or stop is released here, skipping
        // any never created by a call.
        super.onDestroy();
        Logger.d("onDestroy");
        if (mAutoDateStatus != null) {
            mAutoDateStatus.destroy();
        }

        if (mNetworkReceive != null) {
            mNetworkReceive.destroy();
        }

        if (mAppRunning != null) {
            mAppRunning.destroy();
        }

        if (mNetworkPing != null) {
            mNetworkPing.stop();
        }

        if(mNetworkFile != null){
        	mNetworkFile.destroy();
        }
    }

    /**
     * 获取地理位置
     * @param jsonData
     * @param callbackContext
     */
    private void getLocation(String jsonData,CallbackContext callbackContext)
    {
		// A new LocationHandler is made for every call and is not kept in a field, so onDestroy
		// does not release it.
		new LocationHandler(callbackContext).start(jsonData);
    }
    /**
     * 获取Rom类型
     * @param callbackContext
     */
    private void getRomType(CallbackContext callbackContext){
    	// The ROM type is sent as its toString text with a success flag.
    	PluginUtils.sendResult(callbackContext, Utils.getRomType().toString(), true);
    }
    /**
     * 直接进入权限设置
     * @param callbackContext
     */
    private void openPermissionSetting(CallbackContext callbackContext){
    	try {
			// Success is sent with an empty string as soon as gotoPermissionSetting returns; any
			// exception it throws is answered with the generic invalid-param result.
			Utils.gotoPermissionSetting(getActivity());
			PluginUtils.sendResult(callbackContext, "", true);
		} catch (Exception e) {
			PluginUtils.sendInvalidParamResult(callbackContext);
		}
    }
}
