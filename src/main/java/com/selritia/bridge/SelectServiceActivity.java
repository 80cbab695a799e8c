/*
 * Debug screen that lets a developer pick, scan or type a URL, then opens it in
 * AssistWebViewActivity after saving whether this screen should appear again. The launch intent's
 * action picks the mode: plugin mode gates the screen behind a developer-account dialog in
 * onStart, while local mode needs a BridgeInfo extra for the starting URL and its extra
 * parameters. onClick routes every button. Presets and scanning fill the edit field through
 * setEditLoadUrl, and confirm goes to showStartWebViewDialog, which saves the config on a pool
 * thread and starts the web view. MyNotificationManager posts test notifications whose clicks
 * reopen the URL in BridgeActivity; each is kept in mNotifications and cleaned in onDestroy.
 */
package com.selritia.bridge;

import air.com.selritia.ydt.R;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selritia.qrcode.QRCode;
import com.selritia.qrcode.ReslutCallback;
import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.media.AudioHandler;
import com.selritia.ydt.service.system.OfflineResourceManager;
import com.selritia.ydt.thirdparty.share.ShareManager;
import com.selritia.ydt.thirdparty.share.ShareParams;
import com.selritia.ydt.ui.widget.DialogsUtil;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.GlobalConfig;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.ToastUtils;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.activity.BaseActivity;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SelectServiceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent actions compared in initData; an intent with either of them, or with no action,
	 * decides whether the screen runs in plugin or local mode.
	 */
	public static final String ACTION_PLUGIN = SelectServiceActivity.class
			.getName() + ".action.plugin";
	public static final String ACTION_LOCAL = SelectServiceActivity.class
			.getName() + ".action.local";
	private EditText editTextLoadUrl;
	private LinearLayout linearFetchTest;
	private TextView textViewShowLog;
	private BridgeInfo bridgeInfo;
	private Context mContext;
	/**
	 * Set only by a matching account in the developer dialog; while false in plugin mode, every
	 * onStart shows that dialog again.
	 */
	private boolean isAuthenticated;
	private boolean isPlugin;
	/**
	 * Last URL taken from BridgeInfo, the scanner or the edit field; the confirm and push buttons
	 * reread it from the field before use.
	 */
	private String loadUrl;
	private ToggleButton webviewDebug;
	private final boolean isHaoTest = false;
	/**
	 * Keyed by the notification id as a string, so onDestroy can reach every manager created by
	 * the push button and cancel its notification and receiver.
	 */
	private HashMap<String, MyNotificationManager> mNotifications = new HashMap<String, SelectServiceActivity.MyNotificationManager>();
	AudioHandler audioHandler = new AudioHandler();
	/**
	 * At most one progress dialog is referenced at a time; showWaitingDialog closes the previous
	 * one before creating a new one.
	 */
	private ProgressDialog waitingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData and the log calls, because showLog and setEditLoadUrl
		// use the views it finds.
		super.onCreate(savedInstanceState);
		mContext = this;
		Logger.d("DeviceInfo:" + Utils.getDeviceInfo());
		initView();
		initData();
		if (!isPlugin) {
			// In local mode a missing BridgeInfo (wrong action, no intent or no extra) leaves
			// nothing to load, so the screen closes at once.
			if (bridgeInfo != null) {
				loadUrl = bridgeInfo.getLoadUrl();
				setEditLoadUrl(loadUrl);
				showLog(loadUrl);
				showLog(bridgeInfo.getUrlParams());
			} else {
				Logger.e("\u53c2\u6570\u4f20\u9012\u9519\u8bef\uff01\uff01\uff01");
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen before authenticating shows the account
		// dialog again.
		if (isPlugin) {
			if (!isAuthenticated) {
				showDeveloperDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each manager cleans on the UI thread through Utils.runOnUiThread, removing its
		// notification and unregistering its receiver before the activity's context goes away.
		if (mNotifications != null && !mNotifications.isEmpty()) {
			for (MyNotificationManager item : mNotifications.values()) {
				if (item != null)
					item.clean();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that Utils.isFastDoubleClick(300) reports as too quick are dropped before any
		// handler runs; any exception a handler throws is logged by the outer catch.
		if (Utils.isFastDoubleClick(300))
			return;
		int id = v.getId();
		try {
			if (id == R.id.btn_scancode) {
				QRCode qcode = new QRCode();
				qcode.openCamera(mContext, true, false, new ReslutCallback() {

					@Override
					public void onRunning() {
					}

					@Override
					public void onFinished(String result) {
						Logger.d("result:" + result);
						// A null result leaves the field and the log unchanged.
						if (result != null) {
							loadUrl = result;
							setEditLoadUrl(loadUrl);
							showLog(loadUrl);
						}
					}
				});
			} else if (id == R.id.btn_confirm) {
				loadUrl = getEditLoadUrl();
				Logger.d("loadUrl:" + loadUrl);
				// An empty field stops here with a toast; otherwise the choice dialog decides what
				// is saved before the web view opens.
				if (TextUtils.isEmpty(loadUrl)) {
					ToastUtils.showShort("\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a!");
					return;
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showStartWebViewDialog(loadUrl);
						}
					});
				}
			} else if (id == R.id.btn_confirmUser) {
				Logger.d("btn_confirmUserloadUrl:" + loadUrl);
				String params = null;
				// In plugin mode params stays null, so this button only shows the toast; in local
				// mode bridgeInfo is non-null because onCreate finishes otherwise.
				if (!isPlugin) {
					params = bridgeInfo.getUrlParams();
				}
				Logger.d("btn_confirmUserparams:" + params);
				if (TextUtils.isEmpty(params)) {
					ToastUtils.showShort("\u6ca1\u6709\u989d\u5916\u53c2\u6570\u53ef\u7528~");
					return;
				}
				loadUrl = getEditLoadUrl() + params;
				setEditLoadUrl(loadUrl);
			} else if (id == R.id.btn_online_url) {
				setEditLoadUrl(Utils.getOnlineUrl());
			} else if (id == R.id.btn_pro_url) {
				setEditLoadUrl(Utils.getProUrl());
			} else if (id == R.id.btn_beta_url) {
				setEditLoadUrl(Utils.getBetaUrl());
			} else if (id == R.id.btn_alpha_url) {
				setEditLoadUrl(Utils.getAlphaUrl());
			} else if (id == R.id.btn_dev_url) {
				setEditLoadUrl(Utils.getDevUrl());
			} else if (id == R.id.btn_offline_url) {
				Logger.d("btn_offline_url");
				// The field is changed only when the file at the local path exists.
				try {
					// The offline package must be downloaded first
					if (!FileUtils.isFileExist(OfflineResourceManager
							.getLocalPath())) {
						ToastUtils.showShort("\u79bb\u7ebf\u8d44\u6e90\u5305\u672a\u4e0b\u8f7d\uff0c\u8bf7\u4e0b\u8f7d\u540e\u518d\u8bd5\uff01");
						return;
					}
					setEditLoadUrl(OfflineResourceManager.getLocalUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.btn_body_url_create_push) {
				loadUrl = getEditLoadUrl();
				Logger.d("loadUrl:" + loadUrl);
				if (TextUtils.isEmpty(loadUrl)) {
					ToastUtils.showShort("\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a!");
					return;
				} else {
					// The field text is used as both the title and the content, and the content is
					// the URL the notification later opens.
					if (mNotifications != null) {
						MyNotificationManager notify = new MyNotificationManager(
								SelectServiceActivity.this);
						int notificationId = notify.init(loadUrl, loadUrl);
						mNotifications.put(notificationId + "", notify);
					}
				}
			} else if (id == R.id.btn_clean_size) {
				// The cache size is computed off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String size = FileUtils.getAppCacheFileSize(mContext);
						Logger.d("btn_clean_size" + ":" + size);
						ToastUtils.showShort("\u5e94\u7528\u6570\u636e\u7f13\u5b58\u5927\u5c0f:" + size);
					}
				}).start();
			} else if (id == R.id.btn_clean_cache_data) {
				Logger.d("btn_clean_cache_data");
				// The dialog is non-cancelable, so it stays up until the worker thread calls
				// closeWaitingDialog after cleaning.
				showWaitingDialog("\u6e05\u7406\u4e2d...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.cleanAppCacheDataFile(mContext);
						closeWaitingDialog();
						ToastUtils.showShort("\u6e05\u7406\u5b8c\u6210");
					}
				}).start();
			} else if (id == R.id.btn_fetch_test1) {
				Logger.d("btn_fetch_test1");
				audio(1);
			} else if (id == R.id.btn_fetch_test2) {
				Logger.d("btn_fetch_test2");
				audio(2);
			} else if (id == R.id.btn_fetch_test3) {
				Logger.d("btn_fetch_test3");
				ShareManager manager = ShareManager.getInstance();

				ShareParams params = new ShareParams();
				params.setActionUrl("http://kyt.example");
				params.setPlatform(ShareManager.SHARE_PLATFORM_TENCENT);
				params.setSummary("\u6d4b\u8bd5\u7684");
				params.setTitle("cedada");
				params.setKey(manager.getAppKeyFromConfig(params.getPlatform()));
				params.setType(ShareManager.SHARE_TYPE_WEBPAGE);

				manager.setParams(params);
				manager.sendShare(this);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Recreates the handler if it was cleared; type 1 starts recording, type 2 stops it, and any
	 * other value does nothing.
	 */
	private void audio(int type) {
		if (audioHandler == null) {
			audioHandler = new AudioHandler();
		}
		switch (type) {
		case 1:
			audioHandler.startRecord();
			break;
		case 2:
			audioHandler.stopRecord();
			break;
		}
	}

	private void initView() {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_servie_select);
		this.findViewById(R.id.btn_confirm).setOnClickListener(this);
		this.findViewById(R.id.btn_scancode).setOnClickListener(this);
		this.findViewById(R.id.btn_confirmUser).setOnClickListener(this);
		this.findViewById(R.id.btn_online_url).setOnClickListener(this);
		this.findViewById(R.id.btn_offline_url).setOnClickListener(this);
		this.findViewById(R.id.btn_pro_url).setOnClickListener(this);
		this.findViewById(R.id.btn_beta_url).setOnClickListener(this);
		this.findViewById(R.id.btn_alpha_url).setOnClickListener(this);
		this.findViewById(R.id.btn_dev_url).setOnClickListener(this);
		this.findViewById(R.id.btn_clean_cache_data).setOnClickListener(this);
		this.findViewById(R.id.btn_clean_size).setOnClickListener(this);
		this.findViewById(R.id.btn_body_url_create_push).setOnClickListener(
				this);

		editTextLoadUrl = this.findViewById(R.id.et_edit_url);
		// These settings let a long URL wrap over several lines instead of scrolling sideways.
		editTextLoadUrl.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editTextLoadUrl.setGravity(Gravity.TOP);
		editTextLoadUrl.setSingleLine(false);
		editTextLoadUrl.setHorizontallyScrolling(false);

		webviewDebug = this
				.findViewById(R.id.tgbtn_switch_webview_debug);
		// The toggle starts from the stored WebView debugging flag and writes each change straight
		// back to GlobalConfig.
		webviewDebug.setChecked(GlobalConfig.isXWalkDebugging());
		webviewDebug
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						GlobalConfig.setXWalkDebugging(isChecked);
					}
				});

		textViewShowLog = this.findViewById(R.id.tv_fetch_show);
		textViewShowLog.setMovementMethod(ScrollingMovementMethod.getInstance());
		linearFetchTest = this
				.findViewById(R.id.ll_fetch_test);
		// The test section starts hidden.
		linearFetchTest.setVisibility(View.GONE);
	}

	private void closeWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so the next
		// showWaitingDialog always builds a fresh one.
		waitingDialog = null;
	}

	private void showWaitingDialog(String tip) {
		closeWaitingDialog();
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setMessage(tip);
		waitingDialog.setIndeterminate(true);
		waitingDialog.setCancelable(false);
		waitingDialog.show();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// Plugin mode reads no extras; only local mode takes the serialized BridgeInfo.
			if (ACTION_PLUGIN.equals(action)) {
				isPlugin = true;
			} else if (ACTION_LOCAL.equals(action)) {
				isPlugin = false;
				bridgeInfo = (BridgeInfo) intent
						.getSerializableExtra("BridgeInfo");
				Logger.i("bridgeInfo:" + bridgeInfo);
			}
		}
	}

	private String getEditLoadUrl() {
		// Returns null only when the edit field has not been found yet.
		String url = null;
		if (editTextLoadUrl != null) {
			url = editTextLoadUrl.getText().toString();
		}
		return url;
	}

	private void setEditLoadUrl(final String msg) {
		// Activity.runOnUiThread lets this be called from the scan callback or other threads; on
		// the UI thread it runs at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (editTextLoadUrl != null) {
					editTextLoadUrl.setText(msg);
				}
			}
		});
	}

	/**
	 * Opens AssistWebViewActivity with the given URL and closes this screen.
	 */
	private void startWebViewActivity(String loadUrl) {
		// In plugin mode bridgeInfo is still null and is passed as null; finishing afterward takes
		// this screen off the back stack.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", loadUrl);
		bundle.putSerializable("BridgeInfo",
				bridgeInfo);
		bundle.putBoolean("isWhitelistEnable", false);
		intent.putExtras(bundle);
		intent.setClass(this, AssistWebViewActivity.class);
		startActivity(intent);
		finish();
	}

	private void showLog(final String msg) {
		if (msg != null) {
			Utils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Appends one line per message: with "a" already shown and msg "b" the view
					// shows "a\nb"; with an empty view it shows just "b".
					String show = null;
					String preLog = textViewShowLog.getText().toString();
					if (!TextUtils.isEmpty(preLog)) {
						show = preLog + "\n" + msg;
					} else {
						show = msg;
					}
					textViewShowLog.setText(show);
				}
			});
		}
	}

	/**
	 * Asks whether this debug screen should be shown again on the next start,
	 * saves the choice and then loads the URL.
	 */
	private void showStartWebViewDialog(final String url) {
		Logger.d("url:" + url);
		String msg = "\u5373\u5c06\u52a0\u8f7d\u5730\u5740,\u8bf7\u9009\u62e9\u4e0b\u6b21\u662f\u5426\u663e\u793a\u8be5\u8c03\u8bd5\u6a21\u5f0f?\n(1)\u7ee7\u7eed\u663e\u793a:\u4e0b\u6b21\u542f\u52a8\u5e94\u7528\u5c06\u7ee7\u7eed\u663e\u793a\u8be5\u9875\u9762;\n(2)\u62d2\u7edd\u663e\u793a:\u4e0b\u6b21\u542f\u52a8\u5e94\u7528\u5c06\u542f\u52a8\u6b63\u5e38\u6a21\u5f0f.";
		DialogsUtil.show(SelectServiceActivity.this, "\u7ee7\u7eed\u663e\u793a", "\u62d2\u7edd\u663e\u793a", "\u6e29\u99a8\u63d0\u793a", msg,
				new DialogsUtil.OnClickResult() {

					@Override
					public void gotResult(boolean isEnsure,
							final String operStr) {
						// Ensure keeps the screen for the next launch and stores this URL as the
						// online URL, with the developing flag copied from isAuthenticated; the
						// other button turns both flags off and passes a null URL, so the stored
						// URL stays.
						Runnable action = null;
						if (isEnsure) {
							action = new Runnable() {

								@Override
								public void run() {
									saveConfigXml(true, isAuthenticated, url);
								}
							};
						} else {
							action = new Runnable() {

								@Override
								public void run() {
									saveConfigXml(false, false, null);
								}
							};
						}
						// The save runs on the pool and is not awaited; the web view starts and
						// this activity finishes right away.
						Utils.getThreadPool().execute(action);
						startWebViewActivity(url);
					}
				});
	}

	/**
	 * Asks for the developer account before entering debug mode.
	 */
	private void showDeveloperDialog() {
		final EditText et = new EditText(SelectServiceActivity.this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				SelectServiceActivity.this);
		dialog.setTitle("\u5373\u5c06\u8fdb\u5165\u8c03\u8bd5\u6a21\u5f0f,\u8bf7\u8f93\u5165\u5f00\u53d1\u8005\u8d26\u53f7:");
		dialog.setView(et);
		dialog.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String number = et.getText().toString();
				try {
					// Clearing mShowing keeps the dialog open after the button click
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
					dialog.dismiss();
					// Only a matching account sets mShowing back to true, so dismiss then really
					// closes the dialog; an empty or wrong entry shows a toast and the dialog
					// stays open.
					if (!TextUtils.isEmpty(number)) {
						if ("DEVELOPER_ACCOUNT_PLACEHOLDER".equals(number)) {
							isAuthenticated = true;
							field.set(dialog, true);
							dialog.dismiss();
						} else {
							ToastUtils.showShort("\u60a8\u8f93\u5165\u7684\u4fe1\u606f\u4e0d\u6b63\u786e\u7684\u54df~");
						}
					} else {
						ToastUtils.showShort("\u60a8\u8f93\u5165\u7684\u4fe1\u606f\u4e0d\u80fd\u7a7a\u7684\u54df~");
					}
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		});
		dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isAuthenticated = false;
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// Restoring mShowing lets dismiss close the dialog, and finish leaves debug
					// mode entirely.
					field.set(dialog, true);
					dialog.dismiss();
					ToastUtils.showShort("\u60a8\u5df2\u53d6\u6d88\u8fdb\u5165\u8c03\u8bd5\u6a21\u5f0f~");
					finish();
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		});
		// Not cancelable, so the dialog can only be left through one of its two buttons.
		dialog.setCancelable(false);
		AlertDialog mDialog = dialog.create();
		mDialog.show();
	}

	/**
	 * Saves the debug settings to the config XML.
	 */
	private boolean saveConfigXml(boolean isShowSelect, boolean isDeveloping,
			String loadUrl) {
		try {
			ConfigXmlInfo configXmlInfo = ConfigXmlTools.getConfigXmlInfo();
			if (configXmlInfo != null) {
				// A null URL leaves the stored online URL as it is, while both flags are always
				// written.
				if (loadUrl != null) {
					configXmlInfo.setOnlineUrl(loadUrl);
				}
				configXmlInfo.setShowSelect(isShowSelect);
				configXmlInfo.setDeveloping(isDeveloping);
				Logger.d("configXmlInfo:" + configXmlInfo.toString());
				return ConfigXmlTools.saveXml(configXmlInfo);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		// False means either no config info was available or an exception was logged; otherwise
		// the result of saveXml is returned.
		return false;
	}

	/**
	 * Owns one posted notification and the receiver that handles its click; init starts both and
	 * clean removes both.
	 */
	public class MyNotificationManager {

		private NotificationManager mNotificationManager;
		private int mNotificationId;
		private NotificationCompat.Builder mNotificationBuilder;
		private Context mContext;
		private String mContent;
		private static final String ONCLICK = "com.selritia.bridge.SelectServiceActivity.MyNotificationManager.onClick";
		private ClickReceiver mReceiver;

		public MyNotificationManager(Context context) {
			mContext = context;
		}

		/**
		 * Shows a notification that opens the given URL when clicked.
		 */
		public int init(final String title, final String content) {
			mContent = content;
			// The receiver is registered before the notification is posted, so a click can always
			// be handled.
			registerClickReceiver();
			// The id is set synchronously, so the returned value is valid even before the posted
			// runnable builds the notification.
			mNotificationId = Utils.createNotificationId();
			Utils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mNotificationManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationBuilder = new NotificationCompat.Builder(
							mContext);
					mNotificationBuilder.setContentTitle(title);
					mNotificationBuilder.setContentText(content);
					// Auto-cancel removes the notification from the shade when it is tapped.
					mNotificationBuilder.setAutoCancel(true);
					mNotificationBuilder.setLargeIcon(BitmapFactory
							.decodeResource(mContext.getResources(),
									FileUtils.getDrawableId(mContext,
											"ic_launcher")));
					mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
					mNotificationBuilder.setSmallIcon(FileUtils
							.getDrawableId(mContext, "ic_launcher"), 0);
					Intent intent = new Intent(ONCLICK);
					intent.putExtra("notificationId", mNotificationId);
					// Using the notification id as the request code gives each notification its
					// own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras if that code
					// is reused.
					PendingIntent p = PendingIntent.getBroadcast(mContext,
							mNotificationId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mNotificationBuilder.setContentIntent(p);
					mNotificationManager.notify(mNotificationId,
							mNotificationBuilder.build());
				}
			});
			return mNotificationId;
		}

		public void clean() {
			Utils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The manager is null if the posting runnable has not run yet, and then there
					// is nothing to cancel.
					if (mNotificationManager != null) {
						mNotificationManager.cancel(mNotificationId);
					}
					mNotificationManager = null;
					unregisterClickReceiver();
				}
			});
		}

		private void registerClickReceiver() {
			mReceiver = new ClickReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ONCLICK);
			mContext.registerReceiver(mReceiver, filter);
		}

		private void unregisterClickReceiver() {
			// Unregistering a receiver twice throws, which the empty catch absorbs when clean runs
			// more than once.
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				// the receiver may already be unregistered
			}
			mReceiver = null;
		}

		private class ClickReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Every manager registers for the same action, so each click reaches every
				// receiver. For example, with ids 5 and 6 registered, a click on 6 reaches both,
				// but only the one holding 6 opens BridgeActivity. A missing id reads as -1.
				if (ONCLICK.equals(action)
						&& mContent != null
						&& intent.getIntExtra("notificationId", -1) == mNotificationId) {
					Bundle bundle = new Bundle();
					bundle.putString("pushUrl", mContent);
					bundle.putInt("pushType", BridgeInfoManager.PUSH_TYPE_MAIN);
					Intent bridgeIntent = new Intent();
					bridgeIntent.putExtras(bundle);
					// NEW_TASK is set on the intent because it is started from the receiver's
					// context, not from an activity.
					bridgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bridgeIntent.setClass(context, BridgeActivity.class);
					context.startActivity(bridgeIntent);
				}
			}
		}
	}
}
