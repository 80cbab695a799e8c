package com.selritia.funs.system;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SMS: opens the system's SMS editor with args[0] as the number and args[1] as the text.
 */
public class SystemSendSMS implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + args[0].getAsString()));
			intent.putExtra("sms_body", args[1].getAsString());
			context.getActivity().startActivity(intent);
		} catch (Exception e) {
			Log.e("NLFactory", "SystemSendSMS: " + e);
		}
		return null;
	}

}
