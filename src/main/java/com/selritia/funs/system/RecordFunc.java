package com.selritia.funs.system;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.selritia.ydt.media.AudioRecordHandler;

/**
 * RECORD: records a WAV file. args[0] 1 starts (args[1] file name) and returns whether it began,
 * with a recorder failure sent as the status event RECORD_ERROR(code); 2 stops and returns the
 * file path ("" when not recording); 3 returns the current volume as a string (-1 when idle).
 */
public class RecordFunc implements FREFunction {
	private static final int START = 1;
	private static final int STOP = 2;
	private static final int VOLUME = 3;
	private AudioRecordHandler mHandler = new AudioRecordHandler();

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			switch (args[0].getAsInt()) {
			case START:
				mHandler.setOnErrorListener(new AudioRecordHandler.OnErrorListener() {
					@Override
					public void onError(int errorCode) {
						context.dispatchStatusEventAsync("RECORD_ERROR", "" + errorCode);
					}
				});
				return FREObject.newObject(mHandler.startRecord(args[1].getAsString()));
			case STOP:
				String path = mHandler.isRecording() ? mHandler.getRecordFilePath() : "";
				mHandler.stopRecord();
				return FREObject.newObject(path);
			case VOLUME:
				return FREObject.newObject("" + mHandler.getCurrentVolume());
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("NLFactory", "RecordFunc: " + e);
		}
		return null;
	}

}
