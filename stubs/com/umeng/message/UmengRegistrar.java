package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push registrar (old 1.x API): the device's registration id, "" before
 * PushAgent.enable has registered it.
 */
public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context.getApplicationContext()).getString("registration_id", "");
	}
}
