/*
 * Reads both slot IDs once in the constructor and keeps them; any exception, such as a missing
 * permission, is thrown out of the constructor.
 */
package com.selritia.ydt.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 双卡手机两个卡槽的 IMEI（需要 READ_PHONE_STATE，取不到时抛出异常）
 */
public class TelephoneInfo {

	private String imeiSIM1;
	private String imeiSIM2;

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public TelephoneInfo(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imeiSIM1 = manager.getDeviceId(0);
		// Single-slot phones have no second slot to ask, so imeiSIM2 stays null.
		imeiSIM2 = manager.getPhoneCount() > 1 ? manager.getDeviceId(1) : null;
	}

	public String getImeiSIM1() {
		return imeiSIM1;
	}

	public String getImeiSIM2() {
		return imeiSIM2;
	}
}
