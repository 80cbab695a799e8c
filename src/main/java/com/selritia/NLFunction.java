package com.selritia;

/**
 * 扩展中定义的函数
 */
public class NLFunction {
	/** 编码函数 */
	public static final String ENCODE				= "ENCODE";
	/** 解码函数 */
	public static final String DECODE				= "DECODE";
	/** 设备系统信息 */
	public static final String SYSTEM_INFO			= "SYSTEM_INFO";
	/** 网络连接 */
	public static final String NETCONNECTION		= "NETCONNECTION";
	/** 系统设置 */
	public static final String SYSTEM_SETUP			= "SYSTEM_SETUP";
	/** 系统发送短信 */
	public static final String SEND_SMS				= "SMS";
	/** 系统接收短信 */
	public static final String RECEIVE_SMS			= "RECEIVE_SMS";
	/** 系统命令 */
	public static final String SYSTEM_COMMAND		= "SYSTEM_COMMAND";
	/** GPS 定位 */
	public static final String GPS					= "GPS";
	/** 语音 初始化 */
	public static final String SPEECH_INIT			= "SPEECH_INIT";
	/** 语音录入 */
	public static final String SPEECH_REVIEW		= "SPEECH_REVIEW";
	/** 在线支付 */
	public static final String HEE_PAY				= "HEE_PAY";
	/** 支付宝在线支付 */
	public static final String ALIPAY				= "ALIPAY";
	/** 友盟推送 */
	public static final String UMENGPUSH			= "UMENGPUSH";
    /** 新浪微博 */
    public static final String SINA 		= "SINA";
    /** 腾讯微博 */
    public static final String TENCENT 		= "TENCENT";
    /** 微信 */
    public static final String WEIXIN 		= "WEIXIN";
    /** 易信 */
    public static final String YIXIN    	= "YIXIN";
    /** 友盟统计 */
 	public static final String UMENG 		= "UMENG";
    /** 百度推送 */
	public static final String BAIDU_PUSH="BAIDU_PUSH";
	/** 下载*/
	public static final String DOWNLOAD="DOWNLOAD";
}
