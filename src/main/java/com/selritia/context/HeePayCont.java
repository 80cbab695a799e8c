package com.selritia.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context "HEEPAY". No Heepay function exists, so it offers none.
 */
public class HeePayCont extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		return functions;
	}

	@Override
	public void dispose() {
	}

}
