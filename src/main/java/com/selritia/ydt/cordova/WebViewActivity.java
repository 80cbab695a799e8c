/*
 * Hosts a Cordova web view in a frame that stays covered by a blocking overlay until onXWalkReady
 * attaches the view, with a configurable top bar and a network-error panel on top. loadWebView
 * records the top-bar settings and loads the URL at once when the XWalk view is ready; otherwise a
 * pooled thread waits for isXWalkReady and then loads on the UI thread. Page and error callbacks
 * update the title, show or hide the error panel and report load failures, and the back key
 * restores fullscreen, walks web history or applies a press-twice-to-exit rule. The flags
 * isXWalkReady, isWebpageReady and destroying are written by lifecycle callbacks and read from
 * background tasks.
 */
package com.selritia.ydt.cordova;

import air.com.selritia.ydt.R;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.ydt.cordova.plugin.system.ClientWebViewManager;
import com.selritia.ydt.thirdparty.share.ShareCallback;
import com.selritia.ydt.thirdparty.share.ShareManager;
import com.selritia.ydt.thirdparty.share.ShareParams;
import com.selritia.ydt.ui.splashscreen.SplashScreenManager;
import com.selritia.ydt.ui.widget.SharePopupWindow;
import com.selritia.ydt.utils.ClientInfoUploader;
import com.selritia.ydt.utils.GlobalConfig;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.ToastUtils;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.activity.ActivityHandler;

import java.net.URL;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class WebViewActivity extends CordovaActivity {

	/**
	 * Sent with the settings intent in onClickNetworkSetting; onActivityResult here only forwards
	 * the result to the superclass.
	 */
	protected static final int NETWORK_SETTING_REQUEST_CODE = 538317320;
	protected static final int SHARE_REQUEST_CODE = 1153318;

	private LinearLayout mBlockLayout;
	private FrameLayout mFrameWebViewLayout;

	private CordovaWebView webView;
	private String mReloadUrl;
	private String mLoadingUrl;

	/**
	 * Set by onDestroying and cleared again by onStart and onResume; while it is true,
	 * onReceivedError skips error handling.
	 */
	protected boolean destroying = false;
	/**
	 * Set last in onXWalkReady and polled by the background loader in loadWebView and by the
	 * frame's touch listener.
	 */
	protected boolean isXWalkReady = false;
	/**
	 * Set only by onWebpageReady; the 60-second watcher in onPageStarted reads it to decide
	 * whether to report a timeout.
	 */
	protected boolean isWebpageReady = false;
	/**
	 * Makes onDestroying run once: onPause runs it when the activity is finishing, and onDestroy
	 * runs it only if that has not happened yet.
	 */
	private boolean isDestroyingCalled = false;
	/**
	 * Time of the last exit toast and the window, in milliseconds, in which a second back press
	 * really exits.
	 */
	private long mBackPressCurrentTime = 0, mBackPressDisposeTime = 2000;
	private boolean mIsBanWebViewBackButton;

	private Typeface mTopBarTf;
	private TextView mTopBarTitleView;
	private View mTopBarView, mTopBarBackView, mTopBarShareView;
	/**
	 * mIsTopBarOriginalVisible keeps what loadWebView asked for and is restored after fullscreen,
	 * while mIsTopBarVisible follows every setTopBarVisible call, including the fullscreen hide.
	 */
	private boolean mIsTopBarOriginalVisible = false, mIsTopBarVisible = false, mIsShowTopBarBack = false,
			mIsShowTopBarShare = false, mIsTopBarTitleCanChange = false;
	private String mTopBarTitle;
	private MyClickListener mClickListener = new MyClickListener();
	/**
	 * Captured on the first fullscreen toggle only; null means no toggle has happened yet.
	 */
	private Integer mWebViewOriginalOrientation = null;
	private boolean mIsOriginalSensorLandscape = false;
	private boolean mIsWebViewOnFullscreen = false;
	private View mNetworkErrorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityHandler instance = ActivityHandler.getInstance();
		// The slide animation is used when a main or assist web view activity is already in the
		// task, and a fade otherwise.
		if (instance.isInTask(MainWebViewActivity.class) || instance.isInTask(AssistWebViewActivity.class)) {
			overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
		} else {
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}

		super.onCreate(savedInstanceState);
		// The views must exist before super.init(), so the frame is there when onXWalkReady adds
		// the web view to it.
		createMyViews();
		super.init();
		webView = super.getCordovaWebView();
	}

	@Override
	protected void onXWalkReady() {
		super.onXWalkReady();
		Logger.d("");
		// Index 0 puts the web view behind the frame's other children in drawing order.
		// isXWalkReady is set only after the view is attached, so a waiting loader never loads
		// into a detached view.
		addFrameWebView();
		removeBlockView();
		isXWalkReady = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		destroying = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		destroying = false;
		isDestroyingCalled = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A finishing activity is torn down here, before onDestroy, so later error callbacks are
		// already ignored.
		if (isFinishing() && !isDestroyingCalled) {
			isDestroyingCalled = true;
			onDestroying();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isDestroyingCalled) {
			onDestroying();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// A lone activity fades out; otherwise the slide animation is used.
		if (ActivityHandler.getInstance().isSingle()) {
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		} else {
			overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPageStarted(final String url) {
		Logger.i(url);
		Logger.logPlugins("WebPageStarted", url, true);
		// The title follows the page only when the bar is shown and loadWebView was given no fixed
		// title.
		if (isTopBarVisible() && mIsTopBarTitleCanChange && webView != null) {
			String urlTitle = webView.getUrlTitle();
			if (!TextUtils.isEmpty(urlTitle)) {
				setTopBarTitle(urlTitle);
			}
		}

		final Runnable pageTimeoutHandle = new Runnable() {
			@Override
			public void run() {
				handleNetworkError(WebViewClient.ERROR_TIMEOUT, url);
			}
		};
		// Reports a timeout if the page has not signalled readiness within 60s
		final Runnable timeoutWatcher = new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						this.wait(60000);
					}
				} catch (InterruptedException e) {
					Logger.e(e);
				}
				if (!isWebpageReady) {
					if (!isNetworkErrorVisible()) {
						Utils.runOnUiThread(pageTimeoutHandle);
					}
				}
			}
		};
		try {
			// The watcher is started only for one fixed host; a malformed URL throws here and is
			// only logged, so no watcher runs.
			String host = new URL(url).getHost();
			if ("portal.example".equalsIgnoreCase(host)) {
				Utils.getThreadPool().execute(timeoutWatcher);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	protected void onPageFinished(String url) {
		Logger.i(url);
		Logger.logPlugins("WebPageFinished", url, true);
		// Unlike onPageStarted, there is no empty check here, so a null page title clears the text
		// through setTopBarTitle.
		if (isTopBarVisible() && mIsTopBarTitleCanChange) {
			if (webView != null) {
				setTopBarTitle(webView.getUrlTitle());
			}
		}
		// A finished load hides an error panel left by an earlier failure.
		if (isNetworkErrorVisible()) {
			setNetworkErrorVisible(false);
		}
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		// The overlay is removed even while destroying, so it never stays in front of the page.
		removeBlockView();
		if (!destroying) {
			Logger.w("errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
			handleNetworkError(errorCode, failingUrl);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			// ACTION_DOWN is consumed so that back is handled once, on ACTION_UP.
			case KeyEvent.ACTION_DOWN:
				return true;
			case KeyEvent.ACTION_UP:
				if (mIsWebViewOnFullscreen) {
					recoveryWebView();
					return true;
				}
				// Back exits fullscreen first. It goes to handleBackButton when web back is banned
				// or there is no history; otherwise the event falls through to
				// super.dispatchKeyEvent.
				if (mIsBanWebViewBackButton || webView == null || !webView.canGoBack()) {
					return handleBackButton();
				}
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onFullscreenToggled(boolean fullscreen) {
		// The orientation is recorded before the first toggle changes anything. Example: a
		// portrait activity stores SCREEN_ORIENTATION_PORTRAIT, mIsOriginalSensorLandscape becomes
		// false, and leaving fullscreen restores portrait.
		if (mWebViewOriginalOrientation == null) {
			mWebViewOriginalOrientation = getRequestedOrientation();
			mIsOriginalSensorLandscape = mWebViewOriginalOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		super.onFullscreenToggled(fullscreen);
		if (fullscreen) {
			setWebViewFullscreen();
		} else {
			recoveryWebView();
		}
	}

	/**
	 * Forces sensor landscape and hides the top bar; the flag it sets makes the next back press
	 * call recoveryWebView.
	 */
	private void setWebViewFullscreen() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		if (isTopBarVisible()) {
			setTopBarVisible(false);
		}
		mIsWebViewOnFullscreen = true;
	}

	private void recoveryWebView() {
		// If the activity was already sensor landscape, the orientation is left alone and only the
		// top bar is restored.
		if (mIsOriginalSensorLandscape) {
			if (mIsTopBarOriginalVisible && !isTopBarVisible()) {
				setTopBarVisible(true);
			}
		} else {
			// Falls back to portrait when no orientation was recorded.
			int requestedOrientation = mWebViewOriginalOrientation != null ? mWebViewOriginalOrientation
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			if (requestedOrientation != getRequestedOrientation()) {
				setRequestedOrientation(requestedOrientation);
			}
			if (mIsTopBarOriginalVisible && !isTopBarVisible()) {
				setTopBarVisible(true);
			}
		}
		mIsWebViewOnFullscreen = false;
	}

	/**
	 * Marks the activity as destroying so errors are ignored, and passes the Cordova web view to
	 * ClientWebViewManager.onDestroy.
	 */
	protected void onDestroying() {
		destroying = true;
		ClientWebViewManager.onDestroy(getCordovaWebView());
	}

	/**
	 * <p>
	 * 加载url
	 * </p>
	 */
	public void loadWebView(String url) {
		// No top bar, and the title may not follow the page.
		loadWebView(url, false, false, false, false, null);
	}

	public void loadWebView(String url, boolean isShowTopBarBack, boolean isShowTopBarShare, String topBarTitle) {
		// The bar is shown if a back button, a share button or a title is wanted, and the title
		// may change only when none is given. Example: (url, true, false, null) gives
		// visible=true, back=true, share=false, canChange=true, title=null.
		loadWebView(url, isShowTopBarBack || isShowTopBarShare || topBarTitle != null, isShowTopBarBack,
				isShowTopBarShare, topBarTitle == null, topBarTitle);
	}

	public void loadWebView(final String url, boolean isTopBarVisible, boolean isShowTopBarBack,
			boolean isShowTopBarShare, boolean isTopBarTitleCanChange, String topBarTitle) {
		// These fields are kept so that onClickNetworkRefresh can replay the call and
		// onClickTopBarShare can share the URL and title.
		mLoadingUrl = url;
		mIsTopBarOriginalVisible = isTopBarVisible;
		mIsShowTopBarBack = isShowTopBarBack;
		mIsShowTopBarShare = isShowTopBarShare;
		mIsTopBarTitleCanChange = isTopBarTitleCanChange;
		mTopBarTitle = topBarTitle;
		Logger.d("url:" + url + ",isTopBarVisible:" + isTopBarVisible + ",getIsShowTopBarBack:" + isShowTopBarBack
				+ ",getIsShowTopBarShare:" + isShowTopBarShare + ",isTopBarTitleCanChange:" + isTopBarTitleCanChange
				+ ",topBarTitle:" + topBarTitle);
		setTopBarVisible(mIsTopBarOriginalVisible);
		setTopBarBackVisible(isShowTopBarBack);
		setTopBarShareVisible(isShowTopBarShare);
		if (isTopBarVisible()) {
			setTopBarTitle(topBarTitle);
		}
		// If the view is not ready, a pooled thread spins until isXWalkReady is true or it is
		// interrupted, and in both cases posts loadUrl to the UI thread.
		if (isXWalkReady) {
			loadUrl(url);
		} else {
			// Waits until the XWalk view is ready, then loads on the UI thread
			Runnable urlLoader = new Runnable() {
				@Override
				public void run() {
					while (!Thread.currentThread().isInterrupted()) {
						if (isXWalkReady) {
							break;
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadUrl(url);
						}
					});
				}
			};
			Utils.getThreadPool().execute(urlLoader);
		}
	}

	private void createMyViews() {
		setContentView(R.layout.cordova_webview);

		mBlockLayout = findViewById(R.id.view_block);
		// The overlay starts visible and is removed by onXWalkReady, onReceivedError or when the
		// error panel is shown.
		mBlockLayout.setVisibility(View.VISIBLE);

		mFrameWebViewLayout = findViewById(R.id.view_web);
		mFrameWebViewLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				// Touches on the frame are consumed until the XWalk view is ready; performClick is
				// called on every touch either way.
				return !isXWalkReady;
			}
		});
		initTopBarView();
		initNetworkErrorView();
	}

	private void addFrameWebView() {
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mFrameWebViewLayout.addView(appView.getView(), 0, layoutParams);
	}

	protected void removeBlockView() {
		// Can be called repeatedly; it changes nothing once the overlay is GONE.
		if (mBlockLayout != null && mBlockLayout.getVisibility() != View.GONE) {
			mBlockLayout.setVisibility(View.GONE);
		}
	}

	private void handleNetworkError(int errorCode, String failingUrl) {
		// Stored for the refresh button, which reloads this URL.
		mReloadUrl = failingUrl;
		int msg;
		// Each known WebViewClient error code maps to its own string; any other code gets the
		// common message.
		switch (errorCode) {
		case WebViewClient.ERROR_TIMEOUT:
			Logger.w("error_timeout");
			msg = R.string.msg_network_timeout;
			break;
		case WebViewClient.ERROR_REDIRECT_LOOP:
			Logger.w("error_redirect_loop");
			msg = R.string.msg_network_redirect_loop;
			break;
		case WebViewClient.ERROR_HOST_LOOKUP:
			Logger.w("error_host_lookup");
			msg = R.string.msg_network_host_failed;
			break;
		case WebViewClient.ERROR_CONNECT:
			Logger.w("error_connect");
			msg = R.string.msg_network_disconnect;
			break;
		case WebViewClient.ERROR_AUTHENTICATION:
			Logger.w("error_authentication");
			msg = R.string.msg_network_unidentified;
			break;
		case WebViewClient.ERROR_PROXY_AUTHENTICATION:
			Logger.w("error_proxy_authentication");
			msg = R.string.msg_network_proxy_unidentified;
			break;
		case WebViewClient.ERROR_BAD_URL:
			Logger.w("error_bad_url");
			msg = R.string.msg_network_bad_url;
			break;
		default:
			Logger.w("error_other");
			msg = R.string.msg_network_common;
			break;
		}
		// The toast is skipped while the splash screen is up or when GlobalConfig.isGuided() is
		// false, but the error panel is shown either way.
		if (!SplashScreenManager.isShowing() && GlobalConfig.isGuided()) {
			ToastUtils.showShort(msg);
		}

		setNetworkErrorVisible(true);

		// Reports the timeout once the splash screen is gone
		final Runnable task = new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					while (!Thread.currentThread().isInterrupted()) {
						if (SplashScreenManager.isShowing()) {
							try {
								Thread.sleep(3000);
								continue;
							} catch (InterruptedException e) {
							}
						}
						break;
					}
				}
				if (isNetworkErrorVisible()) {
					ClientInfoUploader.getInstance().loadUrlTimeout();
				}
			}
		};
		if (SplashScreenManager.isShowing()) {
			Utils.getThreadPool().execute(task);
		} else {
			ClientInfoUploader.getInstance().loadUrlTimeout();
		}
		// The splash is hidden right after the task is queued, so the task usually finds it gone
		// within one poll.
		if (SplashScreenManager.isShowing()) {
			SplashScreenManager.hide();
		}
	}

	protected void setLoadUrlTimeoutValue(int timeout) {
		if (webView != null) {
			webView.setLoadUrlTimeoutValue(timeout);
		}
	}

	protected void setWhitelistEnable(boolean enable) {
		if (webView != null) {
			webView.setWhitelistEnable(enable);
		}
	}

	/**
	 * Reports true when there is no web view.
	 */
	protected boolean isWhitelistEnable() {
		if (webView != null) {
			return webView.isWhitelistEnable();
		}
		return true;
	}

	/**
	 * <p>
	 * 禁止WebView后退键
	 * </p>
	 */
	protected void setBanWebViewBackButton(boolean isBan) {
		mIsBanWebViewBackButton = isBan;
	}

	/**
	 * Always returns true. When web back is banned, or this is the only activity in the task, the
	 * first press only shows the exit toast. A second press within 2000 ms, or any press when
	 * other activities exist, calls finish().
	 */
	public boolean handleBackButton() {
		if (mIsBanWebViewBackButton) {
			if (isShowExitAppToast()) {
				return true;
			}
		} else {
			ActivityHandler instance = ActivityHandler.getInstance();
			boolean isSingleInTask = instance.isSingle();
			if (isSingleInTask) {
				if (isShowExitAppToast()) {
					return true;
				}
			} else {
				if (this.getClass().equals(AssistWebViewActivity.class)) {
				}
			}
		}
		finish();
		return true;
	}

	private boolean isShowExitAppToast() {
		long current = System.currentTimeMillis();
		// Example: a press at 10000 ms after a stored 0 shows the toast and stores 10000; a press
		// at 11500 ms gives 1500, which is not over 2000, so it returns false and the caller
		// finishes.
		if (current - mBackPressCurrentTime > mBackPressDisposeTime) {
			mBackPressCurrentTime = current;
			String msg = "再按一次退出" + Utils.getAppName();
			Logger.d(msg);
			ToastUtils.showShort(msg);
			return true;
		}
		return false;
	}

	/** ******YDT Layout Action****** */
	/* Top Bar View */
	private void initTopBarView() {
		mTopBarView = findViewById(R.id.view_top_bar);
		// The bar starts GONE, and its back and share buttons start INVISIBLE, keeping their
		// layout space.
		mTopBarView.setVisibility(View.GONE);
		mTopBarBackView = mTopBarView.findViewById(R.id.navigation_bar_back);
		mTopBarBackView.setVisibility(View.INVISIBLE);
		mTopBarBackView.setOnClickListener(mClickListener);
		mTopBarShareView = mTopBarView.findViewById(R.id.navigation_bar_share);
		mTopBarShareView.setVisibility(View.INVISIBLE);
		mTopBarShareView.setOnClickListener(mClickListener);
		mTopBarTitleView = mTopBarView.findViewById(R.id.navigation_bar_title);
	}

	public boolean isTopBarVisible() {
		return mTopBarView != null && mTopBarView.getVisibility() == View.VISIBLE;
	}

	public void setTopBarVisible(boolean isVisible) {
		// Each setter builds the bar views first if they are missing.
		mIsTopBarVisible = isVisible;
		if (mTopBarView == null) {
			initTopBarView();
		}
		mTopBarView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public boolean isTopBarBackVisible() {
		return mTopBarBackView != null && mTopBarBackView.getVisibility() == View.VISIBLE;
	}

	public void setTopBarBackVisible(boolean isVisible) {
		if (mTopBarView == null) {
			initTopBarView();
		}
		mTopBarBackView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isTopBarShareVisible() {
		return mTopBarShareView != null && mTopBarShareView.getVisibility() == View.VISIBLE;
	}

	public void setTopBarShareVisible(boolean isVisible) {
		if (mTopBarView == null) {
			initTopBarView();
		}
		mTopBarShareView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTopBarTitle(String title) {
		if (mTopBarView == null) {
			initTopBarView();
		}
		// The asset font is loaded once and cached, and it is applied only when the view is not
		// already using it.
		if (mTopBarTf == null) {
			mTopBarTf = Typeface.createFromAsset(getAssets(), "fonts/Helvetica.ttf");
		}
		if (!mTopBarTf.equals(mTopBarTitleView.getTypeface())) {
			mTopBarTitleView.setTypeface(mTopBarTf);
		}
		// The size is reset to 18 on every call, so adaptTopBarTitle always starts shrinking from
		// the full size.
		mTopBarTitleView.setTextSize(18);
		mTopBarTitleView.setText(title == null ? "" : title);
		adaptTopBarTitle();
	}

	// Shrinks a multi-line title to 16sp, then truncates it to three lines
	private void adaptTopBarTitle() {
		ViewTreeObserver vto = mTopBarTitleView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so it handles one layout pass. A multi-line title
				// not yet at 16 sp is set to 16 and measured again through a new listener.
				// Example: at density 3, 54 px is 18 sp, so it becomes 16.
				mTopBarTitleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int lineCount = mTopBarTitleView.getLineCount();
				if (lineCount > 1) {
					float textSize = mTopBarTitleView.getTextSize();
					float density = Utils.getDisplayMetrics().density;
					float sp = textSize / density;
					if (sp != 16) {
						mTopBarTitleView.setTextSize(16);
						adaptTopBarTitle();
					} else {
						if (lineCount > 2) {
							int lineEnd = mTopBarTitleView.getLayout().getLineEnd(2);
							CharSequence text = mTopBarTitleView.getText().subSequence(0, lineEnd - 3);
							String title = text + "...";
							mTopBarTitleView.setText(title);
						}
					}
				}
			}
		});
	}
	/* Top Bar View End */

	/* Network Error View */
	private void initNetworkErrorView() {
		mNetworkErrorView = findViewById(R.id.view_error_network);
		mNetworkErrorView.setVisibility(View.GONE);
		Button btnSetting = findViewById(R.id.btn_error_network_setting);
		btnSetting.setOnClickListener(mClickListener);
		Button btnRefresh = findViewById(R.id.btn_error_network_refresh);
		btnRefresh.setOnClickListener(mClickListener);
	}

	public void setNetworkErrorVisible(boolean isVisible) {
		if (mNetworkErrorView == null) {
			initNetworkErrorView();
		}
		mNetworkErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		// Showing the panel also removes the block overlay.
		if (isVisible) {
			removeBlockView();
		}
	}

	public boolean isNetworkErrorVisible() {
		return mNetworkErrorView != null && mNetworkErrorView.getVisibility() == View.VISIBLE;
	}
	/* Network Error View End */

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A click coming too soon after the previous one, as Utils.isFastDoubleClick(500)
			// decides, is dropped.
			if (Utils.isFastDoubleClick(500)) {
				return;
			}
			int resId = v.getId();
			if (resId == R.id.btn_error_network_setting) {
				onClickNetworkSetting();
			} else if (resId == R.id.btn_error_network_refresh) {
				onClickNetworkRefresh();
			} else if (resId == R.id.navigation_bar_back) {
				onClickTopBarBack();
			} else if (resId == R.id.navigation_bar_share) {
				onClickTopBarShare(v);
			}
		}
	}

	public void onClickTopBarBack() {
		handleBackButton();
	}

	public void onClickTopBarShare(View anchorView) {
		ShareParams param = new ShareParams();
		param.setType(ShareManager.SHARE_TYPE_WEBPAGE);
		// Shares the URL last passed to loadWebView, using the fixed top-bar title or, if that is
		// empty, the app name.
		param.setActionUrl(mLoadingUrl);
		if (TextUtils.isEmpty(mTopBarTitle)) {
			String appName = Utils.getAppName();
			param.setTitle(appName);
			param.setSummary(appName);
		} else {
			param.setTitle(mTopBarTitle);
			param.setSummary(mTopBarTitle);
		}

		SharePopupWindow window = new SharePopupWindow(this);
		window.setShareParams(param);
		window.setShareCallback(new ShareCallback() {
			@Override
			public void onShareSuccess() {
				ToastUtils.showShort("分享成功");
			}

			@Override
			public void onShareFail(String errorCode, String reason) {
				// A cancel is matched exactly; the not-installed and unsupported cases are matched
				// as substrings of errorCode.
				if ("SHARE_CANCEL".equals(errorCode)) {
					ToastUtils.showShort("分享取消");
				} else if (errorCode.contains("APP_UNINSTALLED")) {
					ToastUtils.showShort("应用未安装分享，请安装后再试");
				} else if (errorCode.contains("APP_UNSUPPORT")) {
					ToastUtils.showShort("应用不支持分享，请更新后再试");
				} else {
					ToastUtils.showShort("分享失败");
				}
			}
		});
		window.show(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void onClickNetworkRefresh() {
		// Replays the last loadWebView call on the failed URL, using the bar's current visibility
		// rather than the one first requested.
		loadWebView(mReloadUrl, mIsTopBarVisible, mIsShowTopBarBack, mIsShowTopBarShare, mIsTopBarTitleCanChange,
				mTopBarTitle);
		setNetworkErrorVisible(false);
	}

	public void onClickNetworkSetting() {
		// Above GINGERBREAD_MR1 it opens the general settings screen; otherwise it opens the
		// wireless settings.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			startActivityForResult(new Intent(Settings.ACTION_SETTINGS), NETWORK_SETTING_REQUEST_CODE);
		} else {
			startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), NETWORK_SETTING_REQUEST_CODE);
		}
	}

	public void setInvokeMethodKey(String key) {
		CordovaWebView cordovaWebView = getCordovaWebView();
		// The key is set before the view is registered with ClientWebViewManager, and onDestroying
		// hands the same view to that manager again.
		cordovaWebView.setInvokeMethodKey(key);
		ClientWebViewManager.add(cordovaWebView);
	}

	public void onWebpageReady() {
		// Stops the 60-second watcher from reporting a timeout for the current page.
		isWebpageReady = true;
	}
}
