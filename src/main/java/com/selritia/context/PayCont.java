/*
 * Exposes a single function, the Alipay payment, under the name held in NLFunction.ALIPAY; the
 * context keeps no state, so dispose does nothing.
 */
package com.selritia.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.alipay.AlipayFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context "ALIPAY": Alipay payment.
 */
public class PayCont extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.ALIPAY, new AlipayFuns());
		return functions;
	}

	@Override
	public void dispose() {
	}

}
