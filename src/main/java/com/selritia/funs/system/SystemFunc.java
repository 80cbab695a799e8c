/*
 * Lets ActionScript write an Android debug log line, with args[0] as the tag and args[1] as the
 * message; it always returns null.
 */
package com.selritia.funs.system;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SystemFunc implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			Log.d("NLFactory", "SystemFunc");
			String tag = args[0].getAsString();
			String msg = args[1].getAsString();
			Log.d(tag, msg);
		}catch (Exception e){
			Log.e("NLFactory", e.getMessage());
			e.printStackTrace();
			return null;
		}
		return null;
	}

}
