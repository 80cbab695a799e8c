package cn.gardario.oraleval.sdk;

/**
 * One oral evaluation session, as OralEvalSDKFactory.start returns it. It records the speaker,
 * reports through ICallback, and ends by itself (VAD) or on stop().
 */
public interface IOralEvalSDK {

	/** Ends the recording; the evaluation result then arrives in onStop. */
	void stop();

	interface ICallback {
		void onStart(IOralEvalSDK lib, int audioId);

		void onVolume(IOralEvalSDK lib, int volume);

		/** Recorded audio, mp3 or PCM as StartConfig.isMp3Audio asks. */
		void onAudioData(IOralEvalSDK lib, byte[] buf, int offset, int len);

		void onStop(IOralEvalSDK lib, String resultJson, boolean offline, String audioFilePath,
				int audioId);

		void onError(IOralEvalSDK lib, Error err, OfflineSDKPreparationError offErr);
	}

	/** Result of preparing the offline engine. */
	enum OfflineSDKPreparationError {
		NOERROR, WRONG_MODEL, CANNT_WRITE_DIR, UNKNOWN
	}

	/** Why a session failed. */
	enum Error {
		/** The microphone or the given audio stream could not be read. */
		AUDIO_ERROR,
		/** The server could not be reached and the offline engine was not allowed or ready. */
		NETWORK_ERROR
	}
}
