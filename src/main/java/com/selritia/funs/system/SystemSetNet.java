/*
 * Opens a settings screen for network setup from the context's activity and returns null; which
 * screen opens depends on the platform version.
 */
package com.selritia.funs.system;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SET_NETWORK: opens the network settings, as the web screens' network-error view does.
 */
public class SystemSetNet implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Above API level 10 the general settings screen opens; on level 10 or lower it is the
		// wireless settings screen.
		if (Build.VERSION.SDK_INT > 10) {
			context.getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else {
			context.getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
		return null;
	}

}
