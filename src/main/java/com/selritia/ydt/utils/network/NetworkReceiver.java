/*
 * Turns connectivity broadcasts into Handler messages: a CONNECT message whose obj is the network
 * type string, or a DISCONNECT message. The constructor builds one broadcast receiver and a filter
 * for the connectivity action. registerReceiver and unregisterReceiver attach that receiver to the
 * given context, and unregistering also drops pending handler messages. The inner receiver keeps
 * three flags across broadcasts so it can skip repeats, and it reports through sendMsg, which
 * picks the message code from whether the type string is empty.
 */
package com.selritia.ydt.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selritia.ydt.utils.Logger;

/**
 * 功能：监听网络的连接和断开，并通过Handler通知。
 * NETWORK_CONNECT 时 msg.obj 为网络类型（"wifi"、"2g"、"3g"、"4g"、"unknown"）；
 * NETWORK_DISCONNECT 表示断网。
 * 
 * 用法：NetworkReceiver receiver = new NetworkReceiver(this, handler);
 * 在onResume里 receiver.registerReceiver(); 在onPause里
 * receiver.unregisterReceiver();
 */
public class NetworkReceiver {
    private NetworkBroadcastReceiver mReceiver;
    private IntentFilter mIntentFilter;
    private Context mContext;
    private Handler mHandler;

    public final static int NETWORK_CONNECT = 538315009;
    public final static int NETWORK_DISCONNECT = 538315008;

    public NetworkReceiver(Context mContext, Handler mHandler) {
	this.mContext = mContext;
	this.mHandler = mHandler;
	// In a fresh instance both fields are still null, so each NetworkReceiver always builds its
	// own receiver and filter here.
	if (mReceiver == null) {
	    mReceiver = new NetworkBroadcastReceiver();
	}
	if (mIntentFilter == null) {
	    this.mIntentFilter = new IntentFilter(
		    ConnectivityManager.CONNECTIVITY_ACTION);
	}

    }

    public void registerReceiver() {
	mContext.registerReceiver(mReceiver, mIntentFilter);
    }

    public void unregisterReceiver() {
	// Context.unregisterReceiver throws when the receiver is not registered, for example on a
	// second call. The catch makes that harmless, but on that path removeCallbacksAndMessages is
	// skipped.
	try {
	    mContext.unregisterReceiver(mReceiver);
	    // A null token removes every pending message and runnable on this handler, not only the
	    // ones this class sent.
	    mHandler.removeCallbacksAndMessages(null);
	} catch (Exception e) {
	}
    }

    /**
     * The type flags suppress repeat CONNECT messages. A second broadcast for the same network
     * type sends nothing, while a switch between mobile and wifi, or a reconnection after a
     * disconnect, sends again.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
	/**
	 * These flags persist between broadcasts because the same receiver instance is reused for as
	 * long as it stays registered.
	 */
	private boolean isConnected = false;
	private boolean isWifiConnected = false;
	private boolean isMobileConnected = false;

	@Override
	public void onReceive(Context context, Intent intent) {
	    try {
		ConnectivityManager connMgr = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// A null active network means nothing is connected, which is handled by the outer else
		// below.
		if (info != null) {
		    if (info.isConnected()) {
			isConnected = true;
		    } else {
			// When the active network exists but is not connected, all flags are reset and
			// DISCONNECT is sent. Because isConnected is now false, both type branches below are
			// skipped.
			isConnected = false;
			isWifiConnected = false;
			isMobileConnected = false;
			sendMsg(null);
		    }

		    // This branch is entered only when the mobile flag is not already set. For example,
		    // after wifi the flag is false, so an LTE broadcast sends "4g", while a second LTE
		    // broadcast sends nothing.
		    if (isConnected && !isMobileConnected
			    && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			isConnected = true;
			isWifiConnected = false;
			isMobileConnected = true;
			String netWorkType = "unknown";
			String subTypeName = info.getSubtypeName();
			switch (info.getSubtype()) {
			// 2G
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netWorkType = "2g";
				break;

			// 3G
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				netWorkType = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE: // 4G
				netWorkType = "4g";
				break;
			// A subtype that is not listed above falls back to its subtype name, compared
			// case-insensitively. If the name matches none of the three, the type stays "unknown".
			default:
			    // 三种3G制式
			    if (subTypeName.equalsIgnoreCase("TD-SCDMA")
				    || subTypeName.equalsIgnoreCase("WCDMA")
				    || subTypeName.equalsIgnoreCase("CDMA2000")) {
				netWorkType = "3g";
			    }
			    break;
			}
			sendMsg(netWorkType);
		    } else if (isConnected && !isWifiConnected
			    && info.getType() == ConnectivityManager.TYPE_WIFI) {
			isConnected = true;
			isWifiConnected = true;
			isMobileConnected = false;
			sendMsg("wifi");
		    }
		} else {
		    isConnected = false;
		    isWifiConnected = false;
		    isMobileConnected = false;
		    sendMsg(null);
		}
	    } catch (Exception e) {
		// If an exception is thrown, it is logged and no message is sent. Any flags already
		// changed before the failure keep their new values.
		Logger.e(e.getMessage(), e);
	    }
	    Logger.d("isConnected:" + isConnected + ",isMobileConnected:"
		    + isMobileConnected + ",isWifiConnected:" + isWifiConnected);
	}
    }

    /**
     * A null or empty status produces DISCONNECT with no obj. Any other string produces
     * NETWORK_CONNECT carrying that string. Messages are delivered on the handler's own thread.
     */
    private void sendMsg(String status) {
	if (!TextUtils.isEmpty(status)) {
	    Message msg = mHandler.obtainMessage();
	    msg.what = NETWORK_CONNECT;
	    msg.obj = status;
	    mHandler.sendMessage(msg);
	} else {
	    Message msg = mHandler.obtainMessage();
	    msg.what = NETWORK_DISCONNECT;
	    mHandler.sendMessage(msg);
	}
    }
}
