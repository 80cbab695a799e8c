/*
 * Checks that NLFactory maps each NLContext name to a context class and the function names it
 * exposes. The helper renders a context as its simple class name followed by its sorted function
 * keys, so each assertion compares one whole string. The test also checks that repeated calls give
 * distinct instances, and that a lowercase or null name yields null.
 */
package com.selritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NLFactoryTest {

	private static String functions(String contextName) {
		FREContext context = new NLFactory().createContext(contextName);
		// TreeSet sorts the keys, so the result does not depend on the map's iteration order; for
		// example, keys WEIXIN and SINA render as [SINA, WEIXIN].
		return context.getClass().getSimpleName() + new TreeSet<String>(context.getFunctions().keySet());
	}

	@Test
	public void contextsByName() {
		assertEquals("SystemCont[NETCONNECTION, RECEIVE_SMS, RECORD, SET_NETWORK, SMS, SYSTEM_COMMAND,"
				+ " SYSTEM_INFO, SYSTEM_SETUP, SYSTEM_URI]", functions(NLContext.SYSTEM));
		assertEquals("PayCont[ALIPAY]", functions(NLContext.ALIPAY));
		assertEquals("ShareCont[SINA, TENCENT, WEIXIN]", functions(NLContext.SHARE));
		assertEquals("UmengCont[UMENG]", functions(NLContext.UMENG));
		assertEquals("PushCont[UMENGPUSH]", functions(NLContext.PUSH));
		assertEquals("OralEvalCont[ORALEVAL]", functions(NLContext.OralevalCont));
		assertEquals("HeePayCont[]", functions(NLContext.HEEPAY));
		assertEquals("AiSpeechCont[]", functions(NLContext.AISPEECH));
		assertEquals("ErweimaCont[]", functions(NLContext.ERWEIMA));
		assertEquals("DownloadCont[]", functions(NLContext.DOWNLOAD));
		NLFactory factory = new NLFactory();
		assertNotSame(factory.createContext("SYSTEM"), factory.createContext("SYSTEM"));
		// Name lookup is case-sensitive, so only the exact upper-case name produces a context.
		assertNull(factory.createContext("system"));
		assertNull(factory.createContext(null));
	}
}
