/*
 * Serves as the AIR native extension entry point and builds a new context object for each
 * requested type name, matched against the NLContext constants in a fixed if-else chain.
 * initialize and dispose hold no state to set up or release.
 */
package com.selritia;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.selritia.context.AiSpeechCont;
import com.selritia.context.DownloadCont;
import com.selritia.context.ErweimaCont;
import com.selritia.context.HeePayCont;
import com.selritia.context.OralEvalCont;
import com.selritia.context.PayCont;
import com.selritia.context.PushCont;
import com.selritia.context.ShareCont;
import com.selritia.context.SystemCont;
import com.selritia.context.UmengCont;

/**
 * ANE 扩展入口：
 * 1、扩展类 实现 FREExtension 接口。
 * 2、createContext() 按传入的类型名返回对应的 FREContext 实例，未知类型返回 null。
 * 如果外部 AS3 代码调用多个 extension context ，将为每一个实例调用 createContext 一次。
 */
public class NLFactory implements FREExtension {
	private static final String TAG = "NLFactory";

	/**
	 * The constant is on the left of equals, so a null type falls through every branch without
	 * throwing. Adding a context type needs both a constant in NLContext and a branch here.
	 */
	public FREContext createContext(String type) {
		Log.d(TAG, "createContext: " + type);
		FREContext cont = null;
		if (NLContext.HEEPAY.equals(type)) {
			Log.d(TAG, "heepay");
			cont = new HeePayCont();
		} else if (NLContext.PUSH.equals(type)) {
			cont = new PushCont();
		} else if (NLContext.AISPEECH.equals(type)) {
			cont = new AiSpeechCont();
		} else if (NLContext.SYSTEM.equals(type)) {
			cont = new SystemCont();
		} else if (NLContext.ALIPAY.equals(type)) {
			cont = new PayCont();
		} else if (NLContext.OralevalCont.equals(type)) {
			cont = new OralEvalCont();
		} else if (NLContext.SHARE.equals(type)) {
			cont = new ShareCont();
		} else if (NLContext.ERWEIMA.equals(type)) {
			cont = new ErweimaCont();
		}else if (NLContext.UMENG.equals(type)) {
			cont = new UmengCont();
			
		}else if (NLContext.DOWNLOAD.equals(type)) {
			cont = new DownloadCont();
		}

		return cont;
	}

	/**
	 * Both lifecycle hooks are empty, because the factory keeps no state between createContext
	 * calls.
	 */
	public void initialize() {
	}

	public void dispose() {
	}

}
