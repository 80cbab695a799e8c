/*
 * Opens an auxiliary web page whose URL and display options all come from the launching intent's
 * extras. Full-screen mode is set before the parent's onCreate, the top bar and bridge settings
 * after it, and landscape orientation is applied immediately or only once the splash screen stops.
 * Missing URLs end the activity at once.
 */
package com.selritia.ydt.cordova;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.ui.splashscreen.SplashScreenListener;
import com.selritia.ydt.ui.splashscreen.SplashScreenManager;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

/**
 * 加载辅助的网页
 *
 */
public class AssistWebViewActivity extends WebViewActivity {

    private BridgeInfo mBridgeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String url = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }

        // super.onCreate is still called before finish because Android requires every
        // Activity.onCreate to reach it.
        if (TextUtils.isEmpty(url)) {
            Logger.w("has no url to load");
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        }

        //读取窗口是否全屏设置
        boolean isLandscape = bundle.getBoolean("isLandscape", false);
        {
            boolean isFullscreen = false;
            // The default follows orientation: landscape with no isFullscreen extra runs full
            // screen, portrait with no extra does not.
            if (isLandscape) isFullscreen = bundle.getBoolean("isFullscreen", true);//如果是横屏运行，默认全屏运行
            else isFullscreen = bundle.getBoolean("isFullscreen", false);//如果是竖屏运行，默认非全屏运行

            setFullscreen(isFullscreen);
        }

        super.onCreate(savedInstanceState);

        boolean isShowBack = bundle.getBoolean("getIsShowTopBarBack", false);
        boolean isShowShare = bundle.getBoolean("getIsShowTopBarShare", false);
        boolean isTopBarTitleCanChange = bundle.getBoolean("isTopBarTitleCanChange", false);
        String title = bundle.getString("topBarTitle", null);
        int splashTime = bundle.getInt("splashScreenTime", 0);
        boolean isTopBarVisible = false;
        boolean overrideIsTopBarVisible = false;
        // containsKey separates an absent value from an explicit false, and that choice later
        // picks which loadWebView overload is used.
        if (bundle.containsKey("isTopBarVisible")) {
            isTopBarVisible = bundle.getBoolean("isTopBarVisible", false);
            overrideIsTopBarVisible = true;
        }

        String key = bundle.getString("acceptExtrasMethodKey", null);
        // A missing acceptExtrasMethodKey falls back to "kyt", the same key MainWebViewActivity
        // sets.
        setInvokeMethodKey(key == null ? "kyt" : key);
        /**
         * 如果传递了参数则重置webview的白名单启用状态
         */
        if (bundle.containsKey("isWhitelistEnable")) {
            // A failure while applying the whitelist flag is only logged, so the page still loads.
            try {
                getCordovaWebView().setWhitelistEnable(bundle.getBoolean("isWhitelistEnable", true));
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        mBridgeInfo = (BridgeInfo) bundle.getSerializable("BridgeInfo");

        //如果是横屏运行，需要等待开屏动画一段时间后转换屏幕方向
        if (isLandscape) {
            // With no splash time the orientation changes now; otherwise it waits for the splash
            // listener's onStop.
            if (splashTime <= 0) {
                setLandscape();
            } else {
                SplashScreenManager.show(this, splashTime, new SplashScreenListener() {

                    @Override
                    public void onStop() {
                        setLandscape();
                    }

                    @Override
                    public void onStart() {
                    }

                });
            }
        } else {
            // In portrait the splash is shown with whatever time was passed, including 0.
            SplashScreenManager.show(this, splashTime);
        }

        if (overrideIsTopBarVisible) {
            loadWebView(url, isTopBarVisible, isShowBack, isShowShare, isTopBarTitleCanChange, title);
        } else {
            loadWebView(url, isShowBack, isShowShare, title);
        }
    }

    /**
     * Requests sensor landscape only when it is not already the requested orientation, avoiding a
     * redundant orientation request.
     */
    private void setLandscape() {
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });
    }

    public BridgeInfo getBridgeInfo() {
        return mBridgeInfo;
    }
}
