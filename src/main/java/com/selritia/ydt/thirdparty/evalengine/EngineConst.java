/*
 * String error types passed as the first argument of EngineListener.onError. SSoundFuns chooses
 * them from its engine state, from failed steps and from engine return codes.
 */
package com.selritia.ydt.thirdparty.evalengine;

public class EngineConst {
    public static final String ERROR_RECORD_DENIED = "error_record_denied";
    public static final String ERROR_ENGINE_PARAMS = "error_engine_params";
    public static final String ERROR_FILE_NOT_EXISTS = "error_file_not_exists";

    //引擎回调错误
    public static final String ERROR_ENGINE = "error_engine";
    /**
     * Also sent when no stored result matches a requested id, or when saving a new result fails.
     */
    public static final String ERROR_RESULT = "error_result";
    public static final String ERROR_RECORD_START = "error_record_start";
    public static final String ERROR_RECORD_STOP = "error_record_stop";
    public static final String ERROR_PLAY = "error_play";
    /**
     * Neither this nor the three codes before it is raised by SSoundFuns's own checks. They come
     * only from its mapping of nonzero engine end codes, where ERROR_ENGINE is the fallback.
     */
    public static final String ERROR_RECORD_VAD_TIMEOUT = "error_record_vad_timeout";

    public static final String ERROR_INIT_FAILED = "error_init_failed";//初始化发生异常 , 初始化失败 .
    public static final String ERROR_INIT_RUNNING = "error_init_running";//引擎正在初始化 , 不能评测 .
    public static final String ERROR_ENGINE_NOT_READY = "error_engine_not_ready";//引擎未就绪 , 不能评测 .
    public static final String ERROR_RECORD_TIMEOUT = "error_record_timeout";//录音时候 , 超时 .
}
