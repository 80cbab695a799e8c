/*
 * Gives the extension context one callable function, the oral evaluation entry under the key
 * "ORALEVAL", and holds no state of its own, so dispose releases nothing.
 */
package com.selritia.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.funs.oraleval.OralevalFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context "OralevalCont": oral evaluation, under the function name "ORALEVAL".
 */
public class OralEvalCont extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// A new OralevalFuns is created on every getFunctions call.
		functions.put("ORALEVAL", new OralevalFuns());
		return functions;
	}

	@Override
	public void dispose() {
	}

}
