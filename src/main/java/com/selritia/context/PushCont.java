/*
 * Exposes one function, the Umeng push handler, under the name in NLFunction.UMENGPUSH; each
 * getFunctions call builds a new map and handler, and dispose frees nothing.
 */
package com.selritia.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.umeng.UmengPushFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context "PUSH": Umeng push. Baidu push has no function here.
 */
public class PushCont extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.UMENGPUSH, new UmengPushFuns());
		return functions;
	}

	@Override
	public void dispose() {
	}

}
