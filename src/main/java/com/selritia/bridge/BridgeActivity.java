/*
 * Routes the launching intent to the right screen. getBundleExtras turns the intent into a
 * filtered Bundle, BridgeInfoManager builds a BridgeInfo from it, and startMyActivity starts one
 * of three activities and then finishes. Deep-link and extra URLs are kept only when their host
 * equals the server_url_host resource. SelectServiceActivity is chosen in debug mode,
 * AssistWebViewActivity for assist-type pushes and MainWebViewActivity otherwise.
 */
package com.selritia.bridge;

import air.com.selritia.ydt.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.cordova.MainWebViewActivity;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.utils.activity.BaseActivity;

public class BridgeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startMyActivity(getBundleExtras(getIntent()));
	}

	/**
	 * 获取Intent的数据
	 */
	private Bundle getBundleExtras(Intent intent) {
		Intent localIntent = null;
		// A null intent becomes an empty one, so the code below can read the action and extras
		// without null checks.
		if (intent != null) {
			localIntent = new Intent(intent);
		} else {
			localIntent = new Intent();
		}

		Bundle value = new Bundle();
		String action = localIntent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = localIntent.getData();
			if (uri != null) {
				String url = uri.toString();
				String host = getResources().getString(R.string.server_url_host);
				if (TextUtils.equals(uri.getHost(), host) && !TextUtils.isEmpty(url)) {
					value.putString(BridgeInfoManager.KEY_BROWSERURL, url);
				}
			}
		} else {
			Bundle bundle = localIntent.getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}
			if (!bundle.isEmpty()) {
				// An access_token alone is rewritten into the platformKey, zhxyBridge and
				// access_token trio, which BridgeInfoManager turns into third-party parameters;
				// the other extras are dropped.
				if (bundle.containsKey("access_token")) {
					value.putString(BridgeInfoManager.KEY_PLATFORMKEY, "JY210000");
					value.putString(BridgeInfoManager.KEY_ZHXYBRIDGE, "2016-03-02");
					value.putString(BridgeInfoManager.KEY_ACCESSTOKEN, bundle.getString("access_token"));
				} else {
					// Otherwise the extras pass through, minus a browserUrl, and for assist pushes
					// a pushUrl, whose host is not the server host.
					value = bundle;
					String browserUrl = value.getString(BridgeInfoManager.KEY_BROWSERURL);
					if (browserUrl != null && !isServerUrl(browserUrl)) {
						value.remove(BridgeInfoManager.KEY_BROWSERURL);
					}
					if (value.getInt(BridgeInfoManager.KEY_PUSH_TYPE, -1) == BridgeInfoManager.PUSH_TYPE_ASSIST) {
						String pushUrl = value.getString(BridgeInfoManager.KEY_PUSH_URL);
						if (pushUrl != null && !isServerUrl(pushUrl)) {
							value.remove(BridgeInfoManager.KEY_PUSH_URL);
						}
					}
				}
			}
		}

		return value;
	}

	/**
	 * 判断地址是否属于服务器域名
	 */
	private boolean isServerUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String host = getResources().getString(R.string.server_url_host);
		// Hosts are compared exactly, so a subdomain or a URL with no host counts as a foreign
		// URL.
		return TextUtils.equals(Uri.parse(url).getHost(), host);
	}

	/**
	 * 启动相关Activity
	 */
	private void startMyActivity(Bundle bundle) {
		BridgeInfo bridge = new BridgeInfoManager().getBridgeInfo(bundle);
		Intent intent = new Intent();
		Class<?> activitycls = null;
		Bundle data = new Bundle();
		// Debug mode takes precedence over any push or link data in the BridgeInfo.
		if (bridge.isDebugMode()) {
			intent.setAction(SelectServiceActivity.ACTION_LOCAL);
			intent.putExtra("BridgeInfo", bridge);
			activitycls = SelectServiceActivity.class;
		} else {
			if (bridge.getIsPush() && bridge.getPushType() == BridgeInfoManager.PUSH_TYPE_ASSIST) {
				// The assist screen gets flat extras instead of the BridgeInfo object; for assist
				// pushes, loadUrl holds the push URL that BridgeInfoManager set as the URL head.
				data.putBoolean("getIsShowTopBarBack", bridge.getIsShowTopBarBack());
				data.putBoolean("getIsShowTopBarShare", bridge.getIsShowTopBarShare());
				data.putString("topBarTitle", bridge.getTopBarTitle());
				data.putString("url", bridge.getLoadUrl());
				intent.putExtras(data);
				activitycls = AssistWebViewActivity.class;
			} else {
				intent.putExtra("BridgeInfo", bridge);
				activitycls = MainWebViewActivity.class;
			}
		}
		intent.setClass(this, activitycls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.startActivity(intent);
		// Finishing keeps this routing screen out of the back stack.
		this.finish();
	}

}
