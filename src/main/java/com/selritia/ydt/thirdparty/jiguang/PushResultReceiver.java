/*
 * Receives JPush's tag, tag-check and alias operation results and forwards each one to the
 * matching PushHandler method. That method delivers it to the callback recorded under the same
 * sequence. Mobile-number results go only to the base class.
 */
package com.selritia.ydt.thirdparty.jiguang;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光结果接收器
 * 
 **/
public class PushResultReceiver extends JPushMessageReceiver {
	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		// PushHandler runs before the base class, so the caller's callback fires first.
		PushHandler.onTagOperatorResult(jPushMessage);
		super.onTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		PushHandler.onCheckTagOperatorResult(jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
    }    
	
	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		PushHandler.onAliasOperatorResult(jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}
}
