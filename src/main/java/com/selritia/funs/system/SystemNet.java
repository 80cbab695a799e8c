package com.selritia.funs.system;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.selritia.ydt.utils.network.NetworkUtils;

/**
 * NETCONNECTION: returns the connected network type ("wifi", "4g", ...), or "" when offline.
 */
public class SystemNet implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String type = NetworkUtils.getConnectedType();
		return FREObject.newObject(type == null ? "" : type);
	}

}
