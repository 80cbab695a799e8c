package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.gardario.oralEdu;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Stand-in for the oral evaluation engine's session. The evaluation server (a, b_3) cannot be had
 * here, so a session is scored offline when the config allows it and oralEdu is ready, else it
 * fails with NETWORK_ERROR. It reads 16 kHz mono 16-bit PCM from the config's audio stream or the
 * microphone, passes it on as is (no mp3 encoding), reports a volume of 0-100 per 100 ms, stops on
 * stop(), end of stream, or the VAD windows, and scores the share of time with speech in it.
 */
class e implements IOralEvalSDK, Runnable {
	static String a;
	static int b_3;

	private static final int RATE = 16000;
	private static final int CHUNK = RATE * 2 / 10;
	private static final int SPEECH_VOLUME = 3;
	private static int lastAudioId = 0;

	private final OralEvalSDKFactory.StartConfig config;
	private final ICallback callback;
	private final int audioId = ++lastAudioId;
	private volatile boolean stopped;

	private e(OralEvalSDKFactory.StartConfig config, ICallback callback) {
		this.config = config;
		this.callback = callback;
	}

	static IOralEvalSDK a(Context ctx, OralEvalSDKFactory.StartConfig config, ICallback callback) {
		e session = new e(config, callback);
		new Thread(session, "oraleval-" + session.audioId).start();
		return session;
	}

	@Override
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		if (!config.is_useOfflineWhenFailedToConnectToServer() || !oralEdu.isReady()) {
			callback.onError(this, Error.NETWORK_ERROR, oralEdu.isReady()
					? OfflineSDKPreparationError.NOERROR : OfflineSDKPreparationError.WRONG_MODEL);
			return;
		}
		InputStream in = config.getAudioStream();
		AudioRecord mic = null;
		long totalMs = 0, speechMs = 0, silenceMs = 0;
		try {
			if (in == null) {
				mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, CHUNK * 4);
				mic.startRecording();
			}
			callback.onStart(this, audioId);
			byte[] buf = new byte[CHUNK];
			while (!stopped) {
				int len = in != null ? in.read(buf) : mic.read(buf, 0, CHUNK);
				if (len <= 0) {
					break;
				}
				int volume = volume(buf, len);
				long ms = len * 1000L / (RATE * 2);
				totalMs += ms;
				if (volume >= SPEECH_VOLUME) {
					speechMs += ms;
					silenceMs = 0;
				} else {
					silenceMs += ms;
				}
				callback.onVolume(this, volume);
				callback.onAudioData(this, buf, 0, len);
				if (config.isVadEnable() && silenceMs >= (speechMs == 0
						? config.getVadBeforeMs() : config.getVadAfterMs())) {
					break;
				}
				if (config.getAutoStopTimeout() > 0 && totalMs >= config.getAutoStopTimeout()) {
					break;
				}
			}
		} catch (Exception ex) {
			callback.onError(this, Error.AUDIO_ERROR, OfflineSDKPreparationError.NOERROR);
			return;
		} finally {
			if (mic != null) {
				mic.release();
			}
		}
		try {
			JSONObject result = new JSONObject();
			result.put("text", config.getOralText());
			result.put("duration", totalMs);
			result.put("speech", speechMs);
			result.put("score", totalMs == 0 ? 0 : speechMs * 100 / totalMs);
			callback.onStop(this, result.toString(), true, null, audioId);
		} catch (Exception ex) {
			callback.onError(this, Error.AUDIO_ERROR, OfflineSDKPreparationError.NOERROR);
		}
	}

	/** Root mean square of the 16-bit little-endian samples, scaled to 0-100. */
	private static int volume(byte[] buf, int len) {
		double sum = 0;
		int n = len / 2;
		for (int i = 0; i < n; i++) {
			int s = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
			sum += (double) s * s;
		}
		return n == 0 ? 0 : (int) (Math.sqrt(sum / n) * 100 / 32768);
	}
}
