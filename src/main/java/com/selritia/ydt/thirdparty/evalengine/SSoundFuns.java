/*
 * Drives a SingEngine speech-scoring engine for one listener. initEngine creates the engine, and
 * the engine's onReady moves the state to READY. startRecord configures and starts a recording
 * with a two-minute timeout, and stopRecord, cancelRecord or the engine's VAD timeout end it.
 * onResult condenses the engine's JSON into a lines/words summary, saves it through
 * LocalFileManager and reports it, unless onEnd already delivered an error code. An EngineState
 * field gates which calls act, and it is shared by callers, engine callbacks and the timer thread.
 */
package com.selritia.ydt.thirdparty.evalengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.tt.SingEngine;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSoundFuns implements SingEngine.ResultListener {
    /**
     * Set by onEnd on a nonzero code so that a following onResult neither saves nor reports. It is
     * cleared in initEngine and at each startRecord.
     */
    private boolean isRecordError;
    private MediaPlayer mPlayer;
    private Timer mRecordTimer;
    private static final String CORE_TYPE_WORD = "en.word.score";
    private static final String CORE_TYPE_SENT = "en.sent.score";
    private static final String SERVER_TYPE_NATIVE = "native";
    private static final String SERVER_TYPE_CLOUD = "cloud";
    /**
     * 2 * 60 * 1000 = 120,000 ms, after which the timer reports ERROR_RECORD_TIMEOUT and cancels
     * the recording.
     */
    private static final long RECORD_TIMEOUT_VALUE = 2 * 60 * 1000;

    /**
     * Only assigned here, so the engine runs in native mode and stopPlayRecord always takes its
     * audioStopPlay branch.
     */
    private String mServerType = SERVER_TYPE_NATIVE;
    private SingEngine mSingEngine;
    private String mSentence;
    private EngineListener mEngineListener;
    private EngineState mEngineState = EngineState.UNINIT;
    private long mRecordTime;
    // 录音文件路径
    private String mWaveFilePath;
    private String mCoreType;
    private long mBeginTime;
    private long mReadyTime;
    private long mResultTime;

    /**
     * Leaves the state at INITING. The engine's later onReady call moves it to READY, and until
     * then startRecord refuses with ERROR_ENGINE_NOT_READY. Any exception reverts to UNINIT and
     * reports ERROR_INIT_FAILED.
     */
    public void initEngine(Context context, EngineListener engineListener) {
        this.mEngineListener = engineListener;
        this.setEngineState(EngineState.INITING);
        this.isRecordError = false;//判断是否出错
        try {
            mReadyTime = System.currentTimeMillis();
            String appId = "YOUR_APP_ID";
            // 密钥key .
            String appKey = "YOUR_APP_KEY";
            // Registers this object as the engine's ResultListener, which is how onReady, onEnd,
            // onResult and onVadTimeOut below get called.
            mSingEngine = SingEngine.newInstance(context, this);
            mSingEngine.setServerType(mServerType);
            String nativeFilePath = "resource.zip";
            mSingEngine.setNativeZip(nativeFilePath);
            JSONObject initCfgJson = mSingEngine.buildInitJson(appId, appKey);
            mSingEngine.setNewCfg(initCfgJson);
            mSingEngine.newEngine();
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
            setEngineState(EngineState.UNINIT);
            mEngineListener.onError(EngineConst.ERROR_INIT_FAILED, "");
        }
    }

    /**
     * Nulls the field after cancel because a cancelled java.util.Timer cannot schedule again; the
     * next startRecordTimer then builds a new one.
     */
    private void cancelRecordTimer() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        mRecordTimer = null;
    }

    /**
     * The task runs on the Timer's own thread. It reports the timeout first, then cancels the
     * recording, so the listener hears the error while the state is still RECORDING.
     */
    private void startRecordTimer() {
        cancelRecordTimer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mEngineListener != null) {
                    mEngineListener.onError(EngineConst.ERROR_RECORD_TIMEOUT,
                            "record timeout : " + RECORD_TIMEOUT_VALUE + "ms");
                }
                cancelRecord();
                cancelRecordTimer();
            }

        };
        // cancelRecordTimer has just cleared the field, so a new Timer is created on every call.
        if (mRecordTimer == null) {
            mRecordTimer = new Timer();
        }
        mRecordTimer.schedule(task, RECORD_TIMEOUT_VALUE);
    }

    /**
     * 开始录音 .
     *
     * @param type             单词,句子模式 . 1为自动判断模式 2为单词模式 3为句子模式
     * @param sentence         录音内容
     * @param fileName         录音保存的的文件名称
     * @param rateScale        分数等级
     * @param typeDetectThresh 语音有效阀值
     */
    @SuppressLint("DefaultLocale")
    public void startRecord(int type, String sentence, String fileName,
                            double rateScale, int typeDetectThresh) {
        // Recording starts only from READY; during init, playback or another recording, the
        // listener gets ERROR_ENGINE_NOT_READY.
        if (mEngineState != EngineState.READY) {
            Logger.e("engine is not ready , can not evaluate .");
            mEngineListener.onError(EngineConst.ERROR_ENGINE_NOT_READY, "");
            return;
        }
        // Only logs; the recording still goes ahead.
        if (!Utils.isAudioCanRecord2()) {
            Logger.w("can not record");
        }
        this.isRecordError = false;
        this.setEngineState(EngineState.RECORDING);
        try {
            this.mSentence = sentence;
            // The wave file goes in today's record folder and is reported later as wavePath in the
            // saved result.
            mWaveFilePath = LocalFileManager.getRecordFileDir() + "/" + fileName;
            this.mCoreType = getCoreType(type, this.mSentence);// 评测类型

            JSONObject paramsJson = new JSONObject();
            paramsJson.put("coreType", mCoreType);
            paramsJson.put("refText", this.mSentence);// 评测文本
            paramsJson.put("rank", 100);// 分数等级
            paramsJson.put("rateScale", rateScale);// 答案匹配的阀值
            paramsJson.put("typeThres", typeDetectThresh);// 录音有效阀值
            mSingEngine.setRecordAudioType(getAudioType(fileName));// 录音类型
            mSingEngine.setWavPath(mWaveFilePath);
            JSONObject startCfgJson = mSingEngine.buildStartJson("guest",
                    paramsJson);
            mSingEngine.setStartCfg(startCfgJson);
            Logger.d("startCfg:" + startCfgJson);
            // mRecordTime feeds stopRecord's duration log and mBeginTime feeds onEnd's, so both
            // are stamped around start().
            mRecordTime = System.currentTimeMillis();
            mSingEngine.start();
            mBeginTime = System.currentTimeMillis();
            startRecordTimer();
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
            // Nothing records: the engine is ready again and the listener hears of the failure.
            setEngineState(EngineState.READY);
            mEngineListener.onError(EngineConst.ERROR_RECORD_START, "");
        }
    }

    /**
     * Chooses by extension only: " Take1.MP3 " becomes "take1.mp3", giving "mp3"; any other name,
     * including one without an extension, gives "wav".
     */
    private String getAudioType(String fileName) {
        fileName = fileName.trim().toLowerCase(Locale.getDefault());
        if (fileName.endsWith(".mp3")) {
            return "mp3";
        } else {
            return "wav";
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // The timer is cancelled even when nothing else happens. From RECORDING the engine is
        // stopped and mResultTime is stamped. Any state past init, including PLAYING, ends at
        // READY here, before the engine's onResult arrives.
        Logger.d("stopRecord");
        cancelRecordTimer();
        if (mEngineState == EngineState.UNINIT
                || mEngineState == EngineState.INITING) {
            return;
        }
        if (mEngineState == EngineState.RECORDING) {

            if (mSingEngine != null) {
                this.setEngineState(EngineState.STOPRECORD);
                mSingEngine.stop();
            }

            mResultTime = System.currentTimeMillis();
            logUsedTime("user record , used time ", mRecordTime);
        }
        this.setEngineState(EngineState.READY);
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        // Unlike stopRecord, only a RECORDING state is changed; a PLAYING or READY state is left
        // as it was.
        Logger.d("cancelRecord");
        cancelRecordTimer();
        if (mEngineState == EngineState.UNINIT
                || mEngineState == EngineState.INITING) {
            return;
        }
        if (mEngineState == EngineState.RECORDING) {
            if (mSingEngine != null) {
                mSingEngine.cancel();
            }
            this.setEngineState(EngineState.READY);
        }
    }

    // 在录音最大时间后，自动停止录音 .
    private void autoStopRecord() {
        // Spins on the calling thread without sleeping until the state leaves RECORDING or the
        // limit passes. The limit is token count * 0.6 + 5 seconds; "good morning" gives 21
        // tokens, so 21 * 0.6 + 5 = 17.6 s.
        long beginTime = System.currentTimeMillis();
        double beginSecond = beginTime / 1000.0;

        float maxRecordSecond = getWordCountAdd20(mSentence) * 0.6f + 5f;
        float recordSecond = 0f;
        while (mEngineState == EngineState.RECORDING
                && recordSecond < maxRecordSecond) {
            double currentSecond = System.currentTimeMillis() / 1000.0;
            recordSecond = (float) (currentSecond - beginSecond);
        }
        if (mEngineState == EngineState.RECORDING) {
            Logger.w("录音时间过长，自动结束录音");
            stopRecord();
        }
    }

    /**
     * Does nothing before init completes. From RECORDING it cancels the engine, then
     * stopPlayRecord leaves the state at READY, so the following stopRecord only clears the timer
     * and does not call engine stop. Finally the engine is deleted and the state returns to
     * UNINIT.
     */
    public void close() {
        Logger.d("close");
        if (mEngineState == EngineState.UNINIT
                || mEngineState == EngineState.INITING) {
            return;
        }

        if (mEngineState == EngineState.RECORDING) {
            mSingEngine.cancel();
        }
        stopPlayRecord();
        stopRecord();
        audioStopPlay();
        mSingEngine.delete();
        this.setEngineState(EngineState.UNINIT);
    }

    // 获取单词个数加20(单词以非单词字符分隔)
    private long getWordCountAdd20(String s) {
        // The padding has no leading space, so a sentence ending in a word character merges with
        // "q". "good morning" splits into good, morningq and 19 letters, which is 21 tokens rather
        // than 22.
        String space = "q w e r t y u i o p a s d f g h j k l z";
        return (s + space).trim().split("\\W+").length;
    }

    public void stopPlayRecord() {
        // The cloud branch passes through STOPPLAYING back to READY without touching the player.
        if (mServerType.equals(SERVER_TYPE_CLOUD)) {
            try {
                if (mSingEngine != null) {
                    this.setEngineState(EngineState.STOPPLAYING);
                    this.setEngineState(EngineState.READY);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
        } else {
            audioStopPlay();
        }
        Logger.d("stopPlayRecord");
    }

    // 自动判断模式 1
    // 单词模式 2
    // 句子模式 3
    private String getCoreType(int type, String refText) {
        // Type 2 forces word mode and type 3 forces sentence mode. Any other value checks the
        // trimmed text for a space: "hello" is a word and " good morning " is a sentence. Tabs or
        // other whitespace do not count.
        if (type == 2) {
            return SSoundFuns.CORE_TYPE_WORD;
        } else if (type == 3) {
            return SSoundFuns.CORE_TYPE_SENT;
        }
        refText = refText.trim();
        if (refText.contains(" ")) {
            return SSoundFuns.CORE_TYPE_SENT;
        } else {
            return SSoundFuns.CORE_TYPE_WORD;
        }
    }

    @SuppressLint("DefaultLocale")
    private void audioPlay(String wavePath) {
        // Any path not starting with "http" (which also covers "https") is treated as relative to
        // external storage.
        String waveUrl = wavePath.toLowerCase();
        if (!(waveUrl.startsWith("http") || waveUrl.startsWith("https"))) {
            wavePath = FileUtils.getExternalStorage() + "/" + wavePath;
        }
        Logger.d("wavePath:" + wavePath);
        try {
            // audioStopPlay clears mPlayer and sets READY, so a new player is built before the
            // state becomes PLAYING.
            this.audioStopPlay();
            this.setEngineState(EngineState.PLAYING);
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            mPlayer.setDataSource(wavePath);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Logger.d("onCompletion");
                    // Completion releases the player, returns to READY and signals
                    // onSuccess(null), the same signal onReady sends.
                    player.release();

                    mPlayer = null;
                    setEngineState(EngineState.READY);
                    mEngineListener.onSuccess(null);
                }
            });

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    Logger.d("onPrepared");
                    player.start();
                }
            });
            // prepare() is synchronous here, and the prepared listener starts playback. On any
            // exception the state goes back to READY without telling the listener.
            mPlayer.prepare();
        } catch (Exception e) {
            this.setEngineState(EngineState.READY);
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Always ends in READY, even with no player, so callers such as close and stopPlayRecord also
     * reset a RECORDING state through this method.
     */
    private void audioStopPlay() {
        if (mPlayer != null) {
            this.setEngineState(EngineState.STOPPLAYING);
            MediaPlayer player = mPlayer;
            if (player.isPlaying()) {
                player.stop();
                player.release();
            }
            mPlayer = null;
        }
        this.setEngineState(EngineState.READY);

    }

    /**
     * 获取录音评测结果 .
     *
     * @param resultId 结果编号
     */
    public void getResult(String resultId) {
        // Reads the stored results through LocalFileManager; an unknown id reports ERROR_RESULT.
        JSONObject object = LocalFileManager.getResult(resultId);
        if (object != null) {
            mEngineListener.onSuccess(object);
        } else {
            mEngineListener.onError(EngineConst.ERROR_RESULT, "");
        }
    }

    /**
     * Builds one line with score, sample text and per-word entries. Sentence mode copies
     * integrity, accuracy (as pronunciation) and fluency.overall, while word mode stores -1 for
     * those and adds each word's phone array. Any missing field or unknown core type returns null.
     * saveResult then rejects that null, and onResult reports ERROR_RESULT.
     */
    private JSONObject getSimpleResult(JSONObject resultJson) {
        JSONArray wordsJson = new JSONArray();
        JSONArray sampleLinesJson = new JSONArray();
        JSONObject line = new JSONObject();
        JSONObject result = null;
        try {
            JSONObject engineResult = resultJson.getJSONObject("result");
            double score = engineResult.getDouble("overall");
            JSONArray details = engineResult.getJSONArray("details");

            if (mCoreType.equals(CORE_TYPE_SENT)) {
                Logger.d("解析句子模式");
                for (int i = 0; i < details.length(); i++) {
                    String text = ((JSONObject) details.get(i)).getString("char");
                    double wordQuality = ((JSONObject) details.get(i)).getDouble("score");
                    JSONObject word = new JSONObject();
                    word.put("text", text);
                    word.put("score", wordQuality);
                    wordsJson.put(i, word);
                }
                line.put("integrity", engineResult.get("integrity"));
                line.put("pronunciation", engineResult.get("accuracy"));
                line.put("fluency", engineResult.getJSONObject("fluency").get("overall"));
            } else if (mCoreType.equals(CORE_TYPE_WORD)) {
                Logger.d("解析单词模式");
                for (int i = 0; i < details.length(); i++) {
                    String text = ((JSONObject) details.get(i)).getString("char");
                    double wordQuality = ((JSONObject) details.get(i)).getDouble("score");
                    JSONObject word = new JSONObject();
                    word.put("text", text);
                    word.put("score", wordQuality);

                    word.put("phone", ((JSONObject) details.get(i))
                            .getJSONArray("phone"));
                    wordsJson.put(i, word);
                }
                line.put("integrity", -1);
                line.put("pronunciation", -1);
                line.put("fluency", -1);
            } else {
                throw new Exception("Cannot resolve the type : coreType="
                        + mCoreType);
            }
            line.put("score", score);
            line.put("sample", mSentence);
            // 评测的文本
            line.put("words", wordsJson);
            sampleLinesJson.put(0, line);

            result = new JSONObject();
            result.put("lines", sampleLinesJson);
            result.put("wavePath", mWaveFilePath);
            result.put("version", resultJson.getString("version"));
            result.put("tokenId", resultJson.getString("tokenId"));

            // The id is the millisecond timestamp followed by the value of Utils.getRandom(3);
            // getResult looks results up by this string.
            result.put("resultId", String.valueOf(System.currentTimeMillis())
                    + Utils.getRandom(3));
            Logger.d("finalResult:" + result.toString());
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd(int code, String msg) {
        // Code 0 does nothing. A nonzero code cancels any recording, sets the flag that suppresses
        // the coming onResult, and reports a mapped type, with ERROR_ENGINE for unlisted codes.
        // The detail is JSON such as {"engineCode":70004,"engineMsg":...}.
        logUsedTime("engine from begin to end , used time ", mBeginTime);
        if (code != 0) {
            Logger.e("engine error code :" + code + ", msg :" + msg);
            cancelRecord();
            this.isRecordError = true;

            String errorType;
            switch (code) {
                case 70001:
                    errorType = EngineConst.ERROR_RESULT;
                    break;
                case 70002:
                case 70005:
                    errorType = EngineConst.ERROR_RECORD_STOP;
                    break;
                case 70004:
                    errorType = EngineConst.ERROR_RECORD_START;
                    break;
                default:
                    errorType = EngineConst.ERROR_ENGINE;
                    break;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("engineCode", code);
                json.put("engineMsg", msg);
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
            mEngineListener.onError(errorType, json.toString());
        }
    }

    @Override
    public void onReady() {
        // Completes initEngine: READY allows startRecord, and the listener gets onSuccess(null).
        logUsedTime("engine is ready , used time ", mReadyTime);
        setEngineState(EngineState.READY);
        mEngineListener.onSuccess(null);
    }

    @Override
    public void onResult(JSONObject result) {
        logUsedTime("engine callback result , used time ", mResultTime);
        String resultLog = result.toString();
        // The raw result is uploaded and logged before the error check, so failed evaluations are
        // logged too.
        mSingEngine.uploadLog(resultLog);
        handleLog(getClass().getSimpleName(), resultLog);
        //判断是否录音错误
        if (!this.isRecordError) {
            JSONObject simpleResultJson = getSimpleResult(result);
            if (LocalFileManager.saveResult(simpleResultJson)) {
                mEngineListener.onSuccess(simpleResultJson);
            } else {
                mEngineListener.onError(EngineConst.ERROR_RESULT, "");
            }

        }

        // Reached on every result, so the engine is ready again whether or not the result was
        // saved.
        this.setEngineState(EngineState.READY);
    }

    @Override
    public void onUpdateVolume(int volume) {
        Logger.i("volume:" + volume);
    }

    @Override
    public void onVadTimeOut() {
        Logger.i("vad timeout");
        stopRecord();
    }

    @Override
    public void onRecordingBuffer(byte[] buffer) {
    }

    /**
     * Every state write other than the field's initial value goes through here and takes the
     * instance lock.
     */
    private void setEngineState(EngineState state) {
        synchronized (this) {
            this.mEngineState = state;
        }
    }

    private void logUsedTime(String tip, long beginTime) {
        // A zero stamp means the start time was never taken. For example, onResult before any
        // stopRecord skips its log because mResultTime is still 0.
        if (beginTime > 0) {
            Logger.i(tip
                    + (System.currentTimeMillis() - beginTime));
        }
    }

    // 日志过长时按4000字符分段输出
    private void handleLog(String tag, String log) {
        int length = log.length();
        // The condition equals length > 4000. A 9000-character log is printed as pieces of 4000,
        // 4000 and 1000 characters.
        if (length >= 4000 && length != 4000) {
            while (true) {
                if (log.length() <= 4000) {
                    Logger.d(tag, log);
                    break;
                } else {
                    String logStr = log.substring(0, 4000);
                    log = log.substring(4000, log.length());
                    Logger.d(tag, logStr);
                }
            }
        } else {
            Logger.d(tag, log);
        }
    }

    /**
     * READY is the only state from which recording starts; STOPRECORD and STOPPLAYING are passed
     * through briefly before READY is set.
     */
    private enum EngineState {
        UNINIT, INITING, READY, RECORDING, PLAYING, STOPRECORD, STOPPLAYING
        //未初始化，正在初始化，空闲状态，录音状态，播放状态，停止录音，停止播放
    }


}
