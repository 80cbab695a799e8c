/*
 * Supplies the native function table for one extension context. getFunctions builds a new map from
 * each name the ActionScript side calls to a newly created handler object, so every map it returns
 * holds its own nine instances. dispose frees nothing.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.funs.system.RecordFunc;
import com.selritia.funs.system.SystemFunc;
import com.selritia.funs.system.SystemInfo;
import com.selritia.funs.system.SystemLocal;
import com.selritia.funs.system.SystemNet;
import com.selritia.funs.system.SystemSMS;
import com.selritia.funs.system.SystemSendSMS;
import com.selritia.funs.system.SystemSetNet;
import com.selritia.funs.system.SystemUri;

import java.util.HashMap;
import java.util.Map;

public class SystemCont extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d("NLFactory", "systemcont");
		// The keys must match the exact strings the caller passes when it invokes a function.
		// Renaming a key breaks that caller, and putting the same key twice would replace the
		// earlier handler.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("SYSTEM_COMMAND", new SystemFunc());
		functions.put("SYSTEM_INFO", new SystemInfo());
		functions.put("SYSTEM_SETUP", new SystemLocal());
		functions.put("RECEIVE_SMS", new SystemSMS());
		functions.put("NETCONNECTION", new SystemNet());
		functions.put("SMS", new SystemSendSMS());
		functions.put("SET_NETWORK", new SystemSetNet());
		functions.put("SYSTEM_URI", new SystemUri());
		functions.put("RECORD", new RecordFunc());
		return functions;
	}

	/**
	 * This context holds no resources, so there is nothing to release.
	 */
	@Override
	public void dispose() {
	}

}
