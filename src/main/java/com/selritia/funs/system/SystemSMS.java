package com.selritia.funs.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * RECEIVE_SMS: from this call on, each SMS the system receives is sent to the caller as the status
 * event RECEIVE_SMS with level "sender:text".
 */
public class SystemSMS implements FREFunction {
	private BroadcastReceiver receiver;

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
						context.dispatchStatusEventAsync("RECEIVE_SMS",
								sms.getOriginatingAddress() + ":" + sms.getMessageBody());
					}
				}
			};
			context.getActivity().getApplicationContext().registerReceiver(receiver,
					new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		}
		return null;
	}

}
