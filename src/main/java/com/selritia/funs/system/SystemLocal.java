/*
 * Opens the system locale settings screen from the context's activity and returns null, so the
 * caller gets no value back.
 */
package com.selritia.funs.system;

import android.content.Intent;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SYSTEM_SETUP: opens the system's language and region (locale) settings.
 */
public class SystemLocal implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		context.getActivity().startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS));
		return null;
	}

}
