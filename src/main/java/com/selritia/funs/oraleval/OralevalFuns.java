/*
 * Drives spoken-sentence evaluation and audio playback for an extension. call reads an int command
 * from the first argument and branches to init, record, stop record, play or stop play. A
 * recording session reports through callbacks on this same object: audio bytes are streamed to a
 * file in the working directory, and start, volume, error and stop are forwarded to the caller as
 * status events. The session, the output stream, the working directory and the file name are
 * fields shared between call and the callbacks. INIT must therefore come before RECORD to set
 * workingDir.
 */
package com.selritia.funs.oraleval;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.gardario.oraleval.sdk.IOralEvalSDK;
import cn.gardario.oraleval.sdk.OralEvalSDKFactory;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OralevalFuns implements FREFunction, IOralEvalSDK.ICallback {
	private static final String TAG = "OralEvalFuns";

	/**
	 * These are the command codes read from freObjects[0]. Any other value falls to default and
	 * does nothing.
	 */
	private static final int INIT = 0x01;
	private static final int RECORD = 0x02;
	private static final int STOP_RECORD = 0x03;
	private static final int Play = 0x04;
	private static final int StopPlay = 0x05;
	/**
	 * This field is non-null while a session runs, and record starts a new session only when it is
	 * null.
	 */
	private IOralEvalSDK ioralEvalSDK;
	private Context context;
	private FREContext freContext;
	/**
	 * The stream is opened on the first audio chunk and is closed and cleared in onStop or
	 * onError.
	 */
	private FileOutputStream audioFileOut;
	/**
	 * Created up front so stopPlay works before any play(). play() releases and replaces this
	 * instance.
	 */
	private MediaPlayer player=new MediaPlayer();
	private File waveFile;
	
	private File workingDir = null;

	private String waveFileName = null;

	

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects){
		context = freContext.getActivity();
		this.freContext = freContext;
		try {
			// Each branch reads its own extra arguments. A missing one throws, is caught below,
			// and no event is sent.
			int callType = freObjects[0].getAsInt();
			switch (callType) {

			case INIT:
				String workingSubDir = freObjects[1].getAsString();
				// The path is the external storage root + "/" + subdir + "/". A subdir such as
				// "a/b" gives nested folders, which mkdirs creates in one step.
				workingDir = new File(Environment.getExternalStorageDirectory()
						+ "/" + workingSubDir + "/");

				Log.d(TAG, "workingDir: "
						+ workingDir.getAbsolutePath());
				if (!workingDir.exists()) {
					workingDir.mkdirs();
				}
				File cacheDir = context.getFilesDir();
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				// The offline engine is given the app's private files directory, not the working
				// directory.
				IOralEvalSDK.OfflineSDKPreparationError err = OralEvalSDKFactory
						.initOfflineSDK(context,
								cacheDir.getAbsolutePath());
				if (err != IOralEvalSDK.OfflineSDKPreparationError.NOERROR){
					freContext.dispatchStatusEventAsync(
							"onInitError", "");
				}
				break;
			case RECORD:
				String sentence = freObjects[1].getAsString();
				// waveFileName is stored before it is checked, so an empty value still replaces
				// the previous name.
				waveFileName = freObjects[2].getAsString();
				// Empty arguments send onArgumentError, with the argument's label as the event
				// code, and skip the call to record.
				if (sentence == null || sentence.length() == 0){
					freContext.dispatchStatusEventAsync(
							"onArgumentError", "setence");break;
				}
				if (waveFileName == null || waveFileName.length() == 0){
					freContext.dispatchStatusEventAsync(
							"onArgumentError", "waveFileName");break;
				}
				record(sentence);
				break;
			case STOP_RECORD:
				stopRecord();
				break;

			case Play:
				String path=freObjects[1].getAsString();
				if (path == null || path.length() == 0){
					freContext.dispatchStatusEventAsync(
							"onArgumentError", "path");break;
				}
				play(path);
				break;
			case StopPlay:
				stopPlay();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void stopPlay() {
		// stop is called only while the player is playing, so a player that has finished or was
		// never started is left as it is.
		if(player.isPlaying()){
			player.stop();
		}
	}

	private void play(String path) {
		// The path is resolved against the external storage root, not against workingDir.
		File wavFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+path);
		if(wavFile.exists()){
			// The former player is let go first, which ends its sound. A null return from create()
			// throws on the next line. That exception is caught in call() and no event is sent.
			if (player != null)
				player.release();
			player =MediaPlayer.create(
					context, Uri.fromFile(wavFile));
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					freContext.dispatchStatusEventAsync(
							"onPlayComplete", "");
				}
			});
			player.start();
			freContext.dispatchStatusEventAsync(
					"onPlaying", "");
		}else{
			freContext.dispatchStatusEventAsync(
					"ioError", "");
		}
	}

	private void stopRecord() {
		// The session is stopped and dropped at once. onStop clears the field again if it arrives
		// later.
		if (ioralEvalSDK != null) {
			ioralEvalSDK.stop();
			ioralEvalSDK = null;
		}
	}

	private void record(String sentence) {
		try {

			// A RECORD sent while a session is running does nothing here, even though waveFileName
			// has already been replaced.
			if (ioralEvalSDK == null) {
				OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(sentence);
				cfg.set_useOfflineWhenFailedToConnectToServer(true);
				cfg.setVadEnable(true);
				// Voice activity detection is on, with 5000 ms given for both its before and after
				// settings.
				cfg.setVadAfterMs(5000);
				cfg.setVadBeforeMs(5000);
				cfg.setMp3Audio(true);
				ioralEvalSDK = OralEvalSDKFactory.start(context, cfg,
						this);

				// The empty file is created only when external storage is mounted. onAudioData
				// writes to the same path either way.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					File audioFile = new File(workingDir, waveFileName);
					Log.d(TAG, "\u8930\u66e2\u7176\u9366\u677f\u6f43: " + audioFile.getAbsolutePath());
					if (!audioFile.exists()) {
						try {
							audioFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAudioData(IOralEvalSDK lib, byte[] buffer, int offset,
			int length) {
		try {
			// Opening the stream truncates the file, so each session's audio replaces any earlier
			// content under that name.
			if (audioFileOut == null) {
				File audioFile = new File(workingDir, waveFileName);
				Log.d(TAG, "\u8930\u66e2\u7176\u9366\u677f\u6f43: " + audioFile.getAbsolutePath());
				audioFileOut = new FileOutputStream(audioFile);
			}
			// Writes only the length bytes that start at offset in buffer.
			audioFileOut.write(buffer, offset, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(IOralEvalSDK lib, IOralEvalSDK.Error error,
			IOralEvalSDK.OfflineSDKPreparationError offlineError) {

		freContext.dispatchStatusEventAsync("onError",
				error.toString());

		// The stream is closed and cleared so that the next session opens a new one.
		if (audioFileOut != null) {
			try {
				audioFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioFileOut = null;
		}

	}

	@Override
	public void onStart(IOralEvalSDK lib, int audioId) {
		freContext.dispatchStatusEventAsync("onStart",
				String.valueOf(audioId));
	}

	@Override
	public void onStop(IOralEvalSDK lib, String result, boolean offline,
			String audioFilePath, int audioId) {

		Log.i(TAG, "onStop(), offline=" + offline);
		Log.i(TAG, "result:" + result);
		if (audioFileOut != null) {
			try {
				audioFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioFileOut = null;
		}
		// Clearing the session lets the next RECORD start a new one.
		ioralEvalSDK = null;

		// The evaluation result text is sent as the event code.
		freContext.dispatchStatusEventAsync("onStop", result);
	}

	@Override
	public void onVolume(IOralEvalSDK lib, int volume) {
		// Each volume callback becomes one onVolume event, with the value sent as decimal text.
		freContext
				.dispatchStatusEventAsync("onVolume", String.valueOf(volume));
	}

}
