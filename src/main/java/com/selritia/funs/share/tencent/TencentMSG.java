/*
 * Holds the constants shared with ActionScript: the share type code passed as the first argument
 * and the event codes dispatched for share results.
 */
package com.selritia.funs.share.tencent;

public class TencentMSG {

	public static final int TENCENT_SHARE_QQ = 1;

	public static final String TENCENT_SEND_SUCCESS = "TENCENT-SEND-SUCCESS";
	public static final String TENCENT_SEND_CANCEL = "TENCENT-SEND_CANCEL";
	public static final String TENCENT_SEND_ERRORCODE = "TENCENT-SEND-ERRORCODE";
	public static final String TENCENT_SEND_ERRORMSG = "TENCENT-SEND-ERRORMSG";
}
