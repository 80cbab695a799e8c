package com.selritia.funs.system;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SYSTEM_URI: opens args[0] (a web address, "tel:", "market:" ...) in the app that handles it.
 */
public class SystemUri implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args[0].getAsString()));
			context.getActivity().startActivity(intent);
		} catch (Exception e) {
			Log.e("NLFactory", "SystemUri: " + e);
		}
		return null;
	}

}
