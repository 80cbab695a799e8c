package com.selritia.funs.system;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.selritia.ydt.utils.Utils;

/**
 * SYSTEM_INFO: returns the device and system information as a JSON string (DeviceId,
 * AndroidVersion, AndroidModel, CPU_ABI).
 */
public class SystemInfo implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return FREObject.newObject(Utils.getDeviceInfo().toString());
	}

}
