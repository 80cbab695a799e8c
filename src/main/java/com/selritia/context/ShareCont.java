/*
 * Maps three share functions (Sina Weibo, Tencent and WeChat) to the names in NLFunction.SINA,
 * TENCENT and WEIXIN; the context holds no state of its own, so dispose is empty.
 */
package com.selritia.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.share.mm.WeixinFuns;
import com.selritia.funs.share.sina.WeiboFuns;
import com.selritia.funs.share.tencent.TencentFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context "SHARE": Sina Weibo, QQ and WeChat sharing. Yixin has no function here.
 */
public class ShareCont extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// The three keys must differ, or a later put replaces the earlier handler.
		functions.put(NLFunction.SINA, new WeiboFuns());
		functions.put(NLFunction.TENCENT, new TencentFuns());
		functions.put(NLFunction.WEIXIN, new WeixinFuns());
		return functions;
	}

	@Override
	public void dispose() {
	}

}
