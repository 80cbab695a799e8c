/*
 * Shows web pages in a full-screen dialog that hosts a Crosswalk XWalkView under a
 * NavigationWebView bar. The first load() builds the dialog, the bar and the view, then shows the
 * dialog and loads the URL. close() destroys the view, dismisses the dialog and nulls both, so the
 * next load() rebuilds everything. The hardware back key and the bar's back button both step back
 * through the view's history and close the browser once there is no earlier page. The two inner
 * clients keep the bar's title in step with the page and answer JavaScript alert, confirm and
 * prompt calls with native dialogs.
 */
package com.selritia.ydt.cordova.inappbrowser;

import air.com.selritia.ydt.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import com.selritia.ydt.thirdparty.share.ShareParams;
import com.selritia.ydt.ui.widget.NavigationWebView;
import com.selritia.ydt.utils.GlobalConfig;
import com.selritia.ydt.utils.Logger;

import org.apache.cordova.CordovaDialogsHelper;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class InAppBrowser {

	/**
	 * Owns the dialog, and is also handed to the XWalkView and to the JavaScript dialog helper.
	 */
	private Activity mActivity;
	/**
	 * Both null until the first load() and again after close(); most methods check them for null
	 * before use.
	 */
	private Dialog mDialog;
	private XWalkView mXWalkView;

	/**
	 * Set in init() but not cleared by close(), so setNavigationTitle also checks the dialog and
	 * view.
	 */
	private NavigationWebView mNavigationWebView;

	/**
	 * Runs whenever the dialog goes away, so a dismissal from the back key or elsewhere still
	 * destroys the view. Once close() has nulled both fields, a repeated call finds nothing to
	 * release.
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			close();
		}
	};
	/**
	 * Handles only the back key, and only on key-up: it steps back in history when possible and
	 * dismisses the dialog otherwise. Returning true for that event keeps the dialog's own back
	 * handling from cancelling it. Key-down and every other key return false and go to the dialog.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			int action = event.getAction();
			int eventKeyCode = event.getKeyCode();
			// Ignores events from any dialog other than the current one.
			if (dialog.equals(mDialog)) {
				if (action == KeyEvent.ACTION_UP
						&& eventKeyCode == KeyEvent.KEYCODE_BACK) {
					if (canGoBack()) {
						goBack();
					} else {
						mDialog.dismiss();
					}
					return true;
				}
			}
			return false;
		}
	};

	public InAppBrowser(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Builds the dialog, the navigation bar and the web view. load() calls it only when the dialog
	 * or view is missing.
	 */
	private void init() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.webview_inappbrowser);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.PopupWindowAnim;
		mDialog.setCancelable(true);

		// Copies the window's current attributes, widens them to fill the screen in both
		// directions, then writes them back.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(mDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		mDialog.getWindow().setAttributes(layoutParams);

		mDialog.setOnKeyListener(onKeyListener);
		mDialog.setOnDismissListener(onDismissListener);

		mNavigationWebView = mDialog
				.findViewById(R.id.navigation);

		// The bar's back button follows the same rule as the back key, but calls close() directly
		// instead of dismissing.
		mNavigationWebView
				.setOnGoBackListener(new NavigationWebView.OnGoBackListener() {

					@Override
					public void OnGoBack() {
						Logger.d("OnGoBack");
						if (canGoBack()) {
							goBack();
						} else {
							close();
						}
					}
				});

		// Sharing is hidden and its result callback does nothing.
		mNavigationWebView.setShareVisibility(false);
		mNavigationWebView.setOnShareListener(new ShareParams(),
				new NavigationWebView.OnShareListener() {

					@Override
					public void OnResult(boolean result, String errorMsg) {
					}
				});

		// XWalkPreferences are static settings and are set here before the view is created. Remote
		// debugging follows GlobalConfig, pages may open windows, and file URLs may reach any
		// origin.
		XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, GlobalConfig.isXWalkDebugging());
		XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW,
				true);
		XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW,
				true);
		XWalkPreferences.setValue(
				XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, true);

		// The clients are inner classes, so they reach this object's activity and its title
		// setter.
		mXWalkView = new XWalkView(mActivity, mActivity);
		mXWalkView.setVerticalScrollBarEnabled(false);
		mXWalkView.setUIClient(new MyXWalkUIClient(mXWalkView));
		mXWalkView
				.setResourceClient(new MyXWalkResourceClient(mXWalkView));

		FrameLayout webViewContainer = mDialog
				.findViewById(R.id.webview_container);
		// The view is added to the layout's container at runtime rather than declared in the
		// layout.
		webViewContainer.addView(mXWalkView);
	}

	/**
	 * Creates the dialog and view on the first call or after close(), then shows the dialog and
	 * loads the URL. A call while already showing reuses the same view and just loads the new URL.
	 */
	public void load(String strUrl) {
		if (mDialog == null || mXWalkView == null) {
			init();
		}
		mDialog.show();
		mXWalkView.load(strUrl, null);
	}

	public void stopLoading() {
		if (mXWalkView != null) {
			mXWalkView.stopLoading();
		}
	}

	/**
	 * pause and resume do nothing before load() or after close(). They switch timers and
	 * visibility together.
	 */
	public void pause() {
		if (mXWalkView != null) {
			mXWalkView.pauseTimers();
			mXWalkView.onHide();
		}
	}

	public void resume() {
		if (mXWalkView != null) {
			mXWalkView.resumeTimers();
			mXWalkView.onShow();
		}
	}

	/**
	 * False whenever there is no view, so both back handlers fall back to closing.
	 */
	public boolean canGoBack() {
		if (mXWalkView != null) {
			@SuppressWarnings("deprecation")
			XWalkNavigationHistory navigationHistory = mXWalkView
					.getNavigationHistory();
			return navigationHistory.canGoBack();
		}
		return false;
	}

	/**
	 * Moves exactly one entry back and does nothing when there is no earlier page.
	 */
	public void goBack() {
		if (canGoBack()) {
			@SuppressWarnings("deprecation")
			XWalkNavigationHistory navigationHistory = mXWalkView
					.getNavigationHistory();
			navigationHistory.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
		}
	}

	/**
	 * True only when the dialog is showing and the view itself is shown. It is false before load()
	 * and after close().
	 */
	public boolean isShowing() {
		boolean showing = false;
		if (mDialog != null && mXWalkView != null) {
			showing = mDialog.isShowing() && mXWalkView.isShown();
		}
		return showing;
	}

	public void setNavigationTitle(String title) {
		if (mDialog != null && mXWalkView != null
				&& mNavigationWebView != null) {
			mNavigationWebView.setTitle(title);
		}
	}

	/**
	 * Blanks the page, destroys the view, dismisses the dialog if it is still showing and drops
	 * both references, so the next load() starts from a fresh init(). Any exception is logged
	 * rather than thrown, since this also runs from the dismiss listener and the bar's back
	 * button.
	 */
	public void close() {
		try {
			if (mXWalkView != null) {
				mXWalkView.load("about:blank", null);
				mXWalkView.onDestroy();
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
			mXWalkView = null;
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Bridges page events to the navigation bar, and JavaScript modal dialogs to
	 * CordovaDialogsHelper.
	 */
	class MyXWalkUIClient extends XWalkUIClient {

		protected final CordovaDialogsHelper dialogsHelper;

		MyXWalkUIClient(XWalkView view) {
			super(view);
			this.dialogsHelper = new CordovaDialogsHelper(mActivity);
		}

		@Override
		public void onPageLoadStarted(XWalkView view, String url) {
			super.onPageLoadStarted(view, url);
			Logger.d("url:" + url);
			// At load start the title may not be known yet, so it is set only when non-empty. The
			// stop event sets it without that check.
			String title = view.getTitle();
			if (!TextUtils.isEmpty(title)) {
				setNavigationTitle(title);
			}
		}

		@Override
		public void onPageLoadStopped(XWalkView view, String url,
				LoadStatus status) {
			super.onPageLoadStopped(view, url, status);
			Logger.d("url:" + url + ",status:" + status);
			setNavigationTitle(view.getTitle());
		}

		@Override
		public boolean onJavascriptModalDialog(XWalkView view,
				XWalkUIClient.JavascriptMessageType type, String url,
				String message, String defaultValue, XWalkJavascriptResult result) {
			// beforeunload is shown as a confirm. Each handled branch returns true, and its answer
			// reaches the page later through XWalkJavascriptResult; any other type returns false.
			switch (type) {
			case JAVASCRIPT_ALERT:
				return onJsAlert(view, url, message, result);
			case JAVASCRIPT_CONFIRM:
				return onJsConfirm(view, url, message, result);
			case JAVASCRIPT_PROMPT:
				return onJsPrompt(view, url, message, defaultValue, result);
			case JAVASCRIPT_BEFOREUNLOAD:
				return onJsConfirm(view, url, message, result);
			}
			return false;
		}

		@Override
		public boolean onJsAlert(XWalkView view, String url, String message,
				final XWalkJavascriptResult result) {
			// The result object is confirmed or cancelled from the native dialog's callback, after
			// this method has already returned true.
			dialogsHelper.showAlert(message,
					new CordovaDialogsHelper.Result() {

						@Override
						public void gotResult(boolean success, String value) {
							if (success) {
								result.confirm();
							} else {
								result.cancel();
							}
						}
					});
			return true;
		}

		@Override
		public boolean onJsConfirm(XWalkView view, String url, String message,
				final XWalkJavascriptResult result) {
			dialogsHelper.showConfirm(message,
					new CordovaDialogsHelper.Result() {

						@Override
						public void gotResult(boolean success, String value) {
							if (success) {
								result.confirm();
							} else {
								result.cancel();
							}
						}
					});
			return true;
		}

		@Override
		public boolean onJsPrompt(XWalkView view, String url,
				String message, String defaultValue,
				final XWalkJavascriptResult result) {
			// On success the text the user entered goes back to the page as the prompt's value;
			// cancel ends the prompt without a value.
			dialogsHelper.showPrompt(message, defaultValue,
					new CordovaDialogsHelper.Result() {

						@Override
						public void gotResult(boolean success, String value) {
							if (success) {
								result.confirmWithResult(value);
							} else {
								result.cancel();
							}
						}
					});
			return true;
		}
	}

	/**
	 * Logs load events and errors, and otherwise keeps the default XWalkResourceClient behaviour.
	 */
	class MyXWalkResourceClient extends XWalkResourceClient {

		MyXWalkResourceClient(XWalkView view) {
			super(view);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url) {
			super.onLoadStarted(view, url);
		}

		@Override
		public void onProgressChanged(XWalkView view, int progressInPercent) {
			super.onProgressChanged(view, progressInPercent);
		}

		@Override
		public void onLoadFinished(XWalkView view, String url) {
			super.onLoadFinished(view, url);
			Logger.d("url:" + url);
		}

		@Override
		public void onReceivedLoadError(XWalkView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedLoadError(view, errorCode, description, failingUrl);
			Logger.w("errorCode:" + errorCode + ",description:" + description
					+ ",failingUrl:" + failingUrl);
		}

		/**
		 * Only logs. Returning the superclass result leaves each request to the default handling.
		 */
		@Override
		public WebResourceResponse shouldInterceptLoadRequest(
				XWalkView view, String url) {
			Logger.d("url:" + url);
			return super.shouldInterceptLoadRequest(view, url);
		}

	}

}
