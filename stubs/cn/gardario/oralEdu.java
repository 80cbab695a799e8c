package cn.gardario;

import cn.gardario.oraleval.sdk.IOralEvalSDK;

import java.io.File;

/**
 * Stand-in for the native offline oral evaluation engine (the JNI wrapper of its library). init
 * loads the unpacked model, which must hold model.dat; the scoring itself is done in
 * cn.gardario.oraleval.sdk.e.
 */
public class oralEdu {
	private static final int OK = 0;
	private static final int NO_MODEL = 1;
	private static volatile String modelDir;

	public static int init(String dir, short mode) {
		if (!new File(dir, "model.dat").isFile()) {
			return NO_MODEL;
		}
		modelDir = dir;
		return OK;
	}

	public static IOralEvalSDK.OfflineSDKPreparationError getError(int code) {
		switch (code) {
		case OK:
			return IOralEvalSDK.OfflineSDKPreparationError.NOERROR;
		case NO_MODEL:
			return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
		default:
			return IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
		}
	}

	/** True between a successful init and release. */
	public static boolean isReady() {
		return modelDir != null;
	}

	public static void release() {
		modelDir = null;
	}
}
