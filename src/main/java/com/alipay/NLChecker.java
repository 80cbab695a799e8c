package com.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the Alipay signature in a payment answer "resultStatus={..};memo={..};result={..}".
 */
public class NLChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	/** Alipay's RSA public key (Base64, X.509). */
	private static final String ALIPAY_PUBLIC = "YOUR_ALIPAY_PUBLIC_KEY";
	private String mContent;

	public NLChecker(String content) {
		mContent = content;
	}

	/**
	 * An answer without a result part is invalid. An unsigned result passes unless it reports
	 * success (9000); a signed one passes only if the sign verifies against ALIPAY_PUBLIC.
	 */
	public int checkSign() {
		int start = mContent.indexOf("result={");
		if (!mContent.startsWith("resultStatus={") || start < 0 || !mContent.endsWith("}")) {
			return RESULT_INVALID_PARAM;
		}
		String result = mContent.substring(start + 8, mContent.length() - 1);
		int signType = result.indexOf("&sign_type=");
		int sign = result.indexOf("&sign=\"");
		if (signType < 0 || sign < 0) {
			return mContent.startsWith("resultStatus={9000}") ? RESULT_CHECK_SIGN_FAILED
					: RESULT_CHECK_SIGN_SUCCEED;
		}
		try {
			String signValue = result.substring(sign + 7, result.indexOf('"', sign + 7));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1WithRSA");
			verifier.initVerify(key);
			verifier.update(result.substring(0, signType).getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signValue, Base64.DEFAULT))
					? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			return RESULT_CHECK_SIGN_FAILED;
		}
	}

}
