// Stand-in for Cordova's CordovaActivity (the app's modified Cordova with Crosswalk): a web screen on
// android.webkit.WebView that reports ready at once, with the hooks the app overrides.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.selritia.ydt.utils.activity.BaseActivity;

public class CordovaActivity extends BaseActivity implements CordovaInterface {
    public static String TAG = "CordovaActivity";

    protected CordovaWebView appView;
    private boolean fullscreen;
    private View customView;

    /** Called before onCreate. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Builds the web view and its plugins; the caller attaches appView.getView() itself. */
    protected void init() {
        appView = new CordovaWebView(this);
        onXWalkReady();
    }

    public CordovaWebView getCordovaWebView() {
        return appView;
    }

    public void loadUrl(String url) {
        appView.getEngine().loadUrl(url, false);
    }

    protected void onXWalkReady() {
    }

    protected void onPageStarted(String url) {
    }

    protected void onPageFinished(String url) {
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    protected void onFullscreenToggled(boolean fullscreen) {
    }

    /** The page's element goes full screen (WebChromeClient.onShowCustomView), or view is null when it leaves. */
    void showCustomView(View view) {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (customView != null) {
            decor.removeView(customView);
        }
        customView = view;
        if (view != null) {
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        onFullscreenToggled(view != null);
    }

    /** Back goes back in the page's history first. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && appView != null && appView.canGoBack()) {
            ((WebView) appView.getView()).goBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
