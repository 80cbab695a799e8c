/*
 * Receives JPush broadcasts and acts on each by its action string. An opened notification is
 * reported to JPush statistics and then opens BridgeActivity with parameters read from the
 * notification extras. Registration, custom-message and notification-arrival broadcasts are only
 * logged through PushHandler.logcat.
 */
package com.selritia.ydt.thirdparty.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selritia.bridge.BridgeActivity;
import com.selritia.ydt.utils.Logger;

import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			final String action = intent.getAction();
			PushHandler.logcat("action:" + action);
			if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
				PushHandler.reportNotificationOpened(bundle.getString("cn.jpush.android.MSG_ID"));
				// The extras value can arrive as a JSON string or as a JSONObject, and
				// startBridgeActivity accepts either.
				startBridgeActivity(context,bundle.get("cn.jpush.android.EXTRA"));
			} else if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
				PushHandler.logcat("registrationId:" + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
				PushHandler.logcat("message:" + bundle.getString("cn.jpush.android.MESSAGE"));
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
				PushHandler.logcat("notification:" + bundle.getString("cn.jpush.android.ALERT"));
			}
		}
	}

	/**
	 * 打开一个新的页面承载页面
	 * @param context
	 * @param extrasObj
	 */
	private void startBridgeActivity(Context context,Object extrasObj) {
		// Any failure here, such as malformed JSON in the extras string, is logged and no page is
		// opened.
		try {
			JSONObject params = null;
			if (extrasObj instanceof  String) {
				params = new JSONObject((String)extrasObj);
			}else if(extrasObj instanceof JSONObject){
				params = (JSONObject) extrasObj;
			}
			PushHandler.logcat("params:" + params);
			// Extras that are absent or of any other type leave params null, so nothing is opened.
			if(params == null){
				PushHandler.logcat("no params to open activity");
				return;
			}

			Bundle bundle = new Bundle();
			// extra数据
			int pushType = params.optInt("type",-1);// 推送类型
			String h5Url = params.optString("h5Url");//URL地址
			// 打开H5页，需要这些东西
			if(pushType == 1) {
				bundle.putBoolean("isShowBack", params.optBoolean("isShowBack", true));// 是否显示返回箭头
				bundle.putBoolean("isShowShare", params.optBoolean("isShowShare", true));// 是否显示分享菜单
				bundle.putString("title", params.optString("title", null));// 页面标题
			}

			// pushType
			bundle.putInt("pushType", pushType);// 推送消息类型
			bundle.putString("pushUrl",h5Url);

			// 打开App
			Intent intent = new Intent();
			intent.setClass(context, BridgeActivity.class);
			// The context belongs to a receiver, not an Activity, so the new-task flag is needed
			// for startActivity to succeed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
