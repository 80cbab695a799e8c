/*
 * Hosts the app's main web page, described by a BridgeInfo extra that must be present or the
 * activity finishes. onCreate forces portrait, may check for updates, and on first launch shows a
 * guide page, marks it done, and chains the phone-state then location permission requests before
 * loading. handleData either loads the bridge URL straight away or first fetches server bridge
 * info, copies it into mBridgeInfo, and hands it to loading, which builds the URL and shows the
 * page or a network error. The isMultiple check limits update checks, the guide, offline resource
 * updates and the network speed note to a single instance. When a page finishes, offline resource
 * updating starts and any running speed note is cancelled.
 */
package com.selritia.ydt.cordova;

import air.com.selritia.ydt.R;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.service.system.BridgeInfoResultCallback;
import com.selritia.ydt.service.system.OfflineResourceManager;
import com.selritia.ydt.service.system.ServerConfigManager;
import com.selritia.ydt.ui.guidepage.GuidePage;
import com.selritia.ydt.ui.guidepage.OnGuideListener;
import com.selritia.ydt.ui.splashscreen.SplashScreenManager;
import com.selritia.ydt.utils.ClientInfoUploader;
import com.selritia.ydt.utils.GlobalConfig;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.ToastUtils;
import com.selritia.ydt.utils.activity.ActivityHandler;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;
import com.selritia.ydt.utils.network.NetworkSpeedNote;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.camera.CameraLauncher;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 加载主网页
 *
 */
public class MainWebViewActivity extends WebViewActivity implements EasyPermissions.PermissionCallbacks {

    private BridgeInfo mBridgeInfo;
    private int mSplashTime;
    private boolean mIsPush;
    private String mWebViewFlag;
    private static final int PERMISSIONS_REQUEST_CODE = 102;

    private NetworkSpeedNote mNetworkSpeedNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate, so the main page never follows a landscape
        // setting.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        mBridgeInfo = (BridgeInfo) getIntent().getSerializableExtra("BridgeInfo");
        if (mBridgeInfo == null) {
            Logger.w("传递参数有误");
            finish();
            return;
        }

        mSplashTime = mBridgeInfo.getSplashTime();
        mIsPush = mBridgeInfo.getIsPush();

        //解释用来判断webview的类型，用来区分是否调用浏览器 有些浏览器的地址或者https的地址是直接打开的
        mWebViewFlag = mBridgeInfo.getWebViewFlag();
        setInvokeMethodKey("kyt");

        Log.e(TAG, "onCreate:???token");

        boolean isMultiple = ActivityHandler.getInstance().isMultiple(this);

        // Only a single running instance checks for updates.
        if (!isMultiple) SplashScreenManager.checkUpdate();
        Log.e(TAG, "onCreate:" +  GlobalConfig.isGuided()  +"=====" + " " + isMultiple);
        SharedPreferences preferences = getSharedPreferences("data",
                MODE_PRIVATE);

        boolean isFirst = preferences.getBoolean("IsFirst", true);

        // Three paths: first launch as sole instance waits for the guide and then calls
        // handleData(true); first launch with another instance calls handleData(false) at once;
        // later launches check updates only when sole instance.
        if (isFirst) {
            if (!isMultiple) {
                new GuidePage().show(this, new OnGuideListener() {
                    @Override
                    public void OnFinish() {
                        // 标记已经显示过引导页
                        SharedPreferences.Editor editor = getSharedPreferences("data",
                                MODE_PRIVATE).edit();
                        editor.putBoolean("IsFirst", false);
                        editor.apply();
                        //申请权限：一次只能有一个申请，定位权限在手机状态权限有结果之后申请
                        if (requestPermissions()) requestPermissionsLocation();

                        ConfigXmlInfo xmlInfo = ConfigXmlTools.getConfigXmlInfo();
                        if (xmlInfo != null) {
                            xmlInfo.setAppGuided(true);
                            ConfigXmlTools.saveXml(xmlInfo);
                        }
                        handleData(true);

                    }
                });
            } else handleData(false);
        } else {
            handleData(!isMultiple);
        }


    }

    @Override
    public void onDestroying() {
        super.onDestroying();
        destroyMe();
    }

    @Override
    public void onPageStarted(String url) {
        super.onPageStarted(url);
    }

    @Override
    public void onPageFinished(String url) {
        super.onPageFinished(url);
        boolean isMultiple = ActivityHandler.getInstance().isMultiple(this);
        // Offline updating starts only for a sole instance, only when no update task exists yet,
        // and not while the error view shows; 30000 ms is passed to it.
        if (!isMultiple && !OfflineResourceManager.isHasUpdateMission() && !isNetworkErrorVisible()) {
            //启动定时下载离线资源的任务
            OfflineResourceManager.startUpdate(this, 30000L);
        }

        // A finished page ends the speed note started in loading.
        if (mNetworkSpeedNote != null) mNetworkSpeedNote.cancel();
    }

    @Override
    public void onClickNetworkRefresh() {
        // For an online page with no connection the user gets a toast and the error view stays;
        // otherwise a full reload starts with an update check.
        if (mBridgeInfo.isOnline() && !NetworkUtils.isNetworkConnected()) {
            ToastUtils.showShort(R.string.msg_network_tips);
        } else {
            handleData(true);
            setNetworkErrorVisible(false);
        }
    }

    public BridgeInfo getBridgeInfo() {
        return mBridgeInfo;
    }

    /**
     * Toggles the splash: if it is already showing it is hidden, otherwise it is shown for
     * mSplashTime.
     */
    private void handleData(boolean isCheckUpdate) {
        //如果 开屏广告正在显示，就取消
        if (SplashScreenManager.isShowing()) SplashScreenManager.hide();
        else SplashScreenManager.show(this, mSplashTime);

        if (mIsPush) {
            setBanWebViewBackButton(true);
        }


        //通过类型，判断是否直接加载浏览器
        if (TextUtils.equals(mWebViewFlag, "webview_flag_browser")) {
            //直接加载浏览器
            loadWebView(mBridgeInfo.getLoadUrl());
            //手动关闭　SplashScreenManager
            SplashScreenManager.hide();
        } else {
            ServerConfigManager.getBridgeInfo(new BridgeInfoResultCallback() {
                @Override
                public void onResult(BridgeInfo bridgeInfo) {
                    // A null server result keeps the intent's values; only URL, https, online and
                    // timeout are copied over.
                    if (bridgeInfo != null) {
                        mBridgeInfo.setLoadUrl(bridgeInfo.getLoadUrl());
                        mBridgeInfo.setHttps(bridgeInfo.isHttps());
                        mBridgeInfo.setOnline(bridgeInfo.isOnline());
                        mBridgeInfo.setLoadUrlTimeoutValue(bridgeInfo.getLoadUrlTimeoutValue());
                    }
                    // The callback may arrive after destruction began, so loading is skipped then.
                    if (!destroying) loading(mBridgeInfo);
                }
            }, isCheckUpdate);
        }
    }

    private void loading(final BridgeInfo bridgeInfo) {
        // The WebView work happens on the UI thread whichever thread delivered the server
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = bridgeInfo.getLoadUrl();
                // An empty URL is treated as a network failure.
                if (TextUtils.isEmpty(url)) {
                    showNetworkError();
                    return;
                }
                String params = bridgeInfo.getUrlParams();
                // For push launches the last 10 characters are cut before params are appended,
                // e.g. "a/index.html" becomes "a/" + params.
                if (bridgeInfo.getIsPush())
                    url = url.substring(0, url.length() - 10) + params;
                else url += params;

                Logger.i("loading:" + url);


                setLoadUrlTimeoutValue(bridgeInfo.getLoadUrlTimeoutValue());

                if (bridgeInfo.isOnline()) {
                    if (NetworkUtils.isNetworkConnected()) {
                        loadWebView(url, bridgeInfo.getIsShowTopBarBack(),   bridgeInfo.getIsShowTopBarShare(), bridgeInfo.getTopBarTitle());

                        boolean isMultiple = ActivityHandler.getInstance().isMultiple(MainWebViewActivity.this);

                        if (!isMultiple) {
                            mNetworkSpeedNote = new NetworkSpeedNote();
                            mNetworkSpeedNote.create();
                            // The speed note times out 500 ms after the splash ends, e.g. a 3000
                            // ms splash gives 3500 ms.
                            mNetworkSpeedNote.setTimeout(bridgeInfo.getSplashTime() + 500);
                        }
                    } else {
                        showNetworkError();
                    }
                } else {
                    // Offline pages load without any connectivity check.
                    loadWebView(url, bridgeInfo.getIsShowTopBarBack(),bridgeInfo.getIsShowTopBarShare(), bridgeInfo.getTopBarTitle());
                }
            }
        });
    }

    /**
     * Hides the splash so the error view is visible, then reports to ClientInfoUploader that
     * offline resources were not used.
     */
    private void showNetworkError() {
        SplashScreenManager.hide();


        ClientInfoUploader.getInstance().withoutOfflineRes();
        setNetworkErrorVisible(true);


    }


    /**
     * An exception while cancelling the speed note is logged so offline resource cancelling still
     * runs.
     */
    private void destroyMe() {
        try {
            if (mNetworkSpeedNote != null) mNetworkSpeedNote.cancel();
            mNetworkSpeedNote = null;
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }

        OfflineResourceManager.cancel(this);
    }


    /**
     * 申请手机状态权限
     */
    private boolean requestPermissions() {


        // Returns true only when phone state is already granted; otherwise it starts the request
        // and returns false.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            return true;


        } else  {
            // 参数依次为：提示信息（申请权限的理由）、请求码、请求的权限
            Log.e(TAG, "requestPermissions:123");
            // Both permission requests share request code 102, so results are told apart by the
            // permissions array.
            EasyPermissions.requestPermissions(this, "获取手机状态权限。\n" +
                    "权限使用范围:该权限申请仅用于获取手机状态值，以便统计用户使用。", PERMISSIONS_REQUEST_CODE, Manifest.permission.READ_PHONE_STATE);
            return false;
        }
    }

    /**
     * 定位权限
     */
    private boolean requestPermissionsLocation() {


        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return true;


        } else  {
            // 参数依次为：提示信息（申请权限的理由）、请求码、请求的权限
            Log.e(TAG, "requestPermissions:123");
            EasyPermissions.requestPermissions(this, "获取手机定位权限。\n" +
                    "权限使用范围:获取用户位置信息", PERMISSIONS_REQUEST_CODE, Manifest.permission.ACCESS_COARSE_LOCATION);
            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult:" + requestCode);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // After any phone-state result, granted or denied, the location permission is requested
        // next.
        if (Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE)) requestPermissionsLocation();
    }
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.e(TAG, "onPermissionsGranted:");
    }


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.e(TAG, "onPermissionsGranted:");
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (requestCode==CameraLauncher.CAMERA_REQUEST && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限已经被您拒绝")
                    .setRationale("如果不打开权限则无法使用该功能,点击确定前往设置启动相机权限。\n" +
                            "操作方法：点击确定前往应用信息，选择权限管理-->相机-->允许")
                    .setRequestCode(10001)
                    .build()
                    .show();
        }
    }

}
