package com.selritia;

/**
 * 扩展类型区分
 */
public class NLContext {
	
	/** 元类型 */
	public static final String SYSTEM 		= "SYSTEM";
	/** 推送类型 */
	public static final String PUSH 		= "PUSH";
	/** 语音类型 */
	public static final String AISPEECH		= "AISPEECH";
	/** 在线支付类型 */
	public static final String HEEPAY 		= "HEEPAY";
	/** 支付宝类型 */
	public static final String ALIPAY 		= "ALIPAY";
	/** 评测类型 */
	public static final String OralevalCont		= "OralevalCont";
	/** 分享应用 */
	public static final String SHARE 		= "SHARE";
	/** 二维码扫描 */
	public static final String ERWEIMA 		= "ERWEIMA";
	/** 友盟统计 */
	public static final String UMENG 		= "UMENG";
	/** 下载 */
	public static final String DOWNLOAD 	= "DOWNLOAD";
}
