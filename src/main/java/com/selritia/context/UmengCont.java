/*
 * Exposes one function, Umeng analytics, under the name in NLFunction.UMENG; a new handler is
 * built on each getFunctions call and dispose has nothing to free.
 */
package com.selritia.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.umeng.UmengFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context "UMENG": Umeng analytics.
 */
public class UmengCont extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.UMENG, new UmengFuns());
		return functions;
	}

	@Override
	public void dispose() {
	}

}
