package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push click tracker (old 1.x API). There is no statistics server here: a
 * tracked click is logged.
 */
public class UTrack {
	private static final UTrack instance = new UTrack();

	public static UTrack getInstance(Context context) {
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d("UTrack", "click: " + msg.title);
	}
}
