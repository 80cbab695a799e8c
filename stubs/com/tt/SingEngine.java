// Stand-in for the SingEngine speech evaluation SDK (a native engine): start() records 16 kHz mono
// PCM from the microphone until stop(), writes it to the wave path (a WAV file, also when "mp3" is
// asked for) and scores the reference text from the recording: each word gets the share of its
// slice of the recording that holds speech.
package com.tt;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingEngine {
    public interface ResultListener {
        void onBegin();

        void onEnd(int code, String msg);

        void onReady();

        void onResult(JSONObject result);

        void onUpdateVolume(int volume);

        void onVadTimeOut();

        void onRecordingBuffer(byte[] buffer);
    }

    private static final int RATE = 16000;
    /** 20 ms of 16-bit samples. */
    private static final int FRAME_BYTES = RATE / 50 * 2;
    /** Root mean square above which a frame counts as speech. */
    private static final int SPEECH_RMS = 500;

    private final ResultListener listener;
    private String serverType;
    private String nativeZip;
    private String audioType;
    private String wavPath;
    private JSONObject initCfg;
    private JSONObject startCfg;
    private volatile boolean recording;
    private volatile boolean cancelled;

    private SingEngine(ResultListener listener) {
        this.listener = listener;
    }

    public static SingEngine newInstance(Context context, ResultListener listener) {
        return new SingEngine(listener);
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setNativeZip(String nativeZip) {
        this.nativeZip = nativeZip;
    }

    public JSONObject buildInitJson(String appId, String appKey) throws JSONException {
        return new JSONObject().put("appKey", appId).put("secretKey", appKey).put("serverType", serverType)
                .put("native", nativeZip);
    }

    public void setNewCfg(JSONObject cfg) {
        initCfg = cfg;
    }

    public void newEngine() {
        if (initCfg == null) {
            throw new IllegalStateException("setNewCfg first");
        }
        // No native engine is loaded here: onReady runs at once on the caller's thread, and
        // nativeZip and serverType only end up in the init JSON.
        listener.onReady();
    }

    public void setRecordAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        return new JSONObject().put("app", new JSONObject().put("userId", userId))
                .put("audio", new JSONObject().put("audioType", audioType).put("sampleRate", RATE).put("channel", 1))
                .put("request", request);
    }

    public void setStartCfg(JSONObject cfg) {
        startCfg = cfg;
    }

    public void start() {
        if (startCfg == null || wavPath == null) {
            throw new IllegalStateException("setStartCfg and setWavPath first");
        }
        recording = true;
        cancelled = false;
        new Thread("SingEngine") {
            @Override
            public void run() {
                record();
            }
        }.start();
    }

    public void stop() {
        recording = false;
    }

    public void cancel() {
        cancelled = true;
        recording = false;
    }

    public void delete() {
        cancel();
    }

    public void uploadLog(String log) {
        // No log server here: the log stays on the device.
        Log.d("SingEngine", "log of " + log.length() + " chars kept");
    }

    private void record() {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord rec = null;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 4);
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            rec.startRecording();
            listener.onBegin();
            byte[] buf = new byte[FRAME_BYTES];
            while (recording) {
                int n = rec.read(buf, 0, buf.length);
                if (n > 0) {
                    pcm.write(buf, 0, n);
                    listener.onRecordingBuffer(java.util.Arrays.copyOf(buf, n));
                    listener.onUpdateVolume((int) Math.min(100, rms(buf, 0, n) * 100 / 32768));
                }
            }
            rec.stop();
        } catch (Exception e) {
            listener.onEnd(70004, "record start failed: " + e.getMessage());
            return;
        } finally {
            if (rec != null) {
                rec.release();
            }
        }
        if (cancelled) {
            return;
        }
        byte[] data = pcm.toByteArray();
        try {
            writeWave(data);
        } catch (IOException e) {
            listener.onEnd(70002, "record save failed: " + e.getMessage());
            return;
        }
        JSONObject result;
        try {
            result = score(data);
        } catch (JSONException e) {
            listener.onEnd(70001, "scoring failed: " + e.getMessage());
            return;
        }
        listener.onResult(result);
        listener.onEnd(0, "");
    }

    private void writeWave(byte[] data) throws IOException {
        File file = new File(wavPath);
        file.getParentFile().mkdirs();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
    }

    private static double rms(byte[] b, int from, int to) {
        double sum = 0;
        int n = 0;
        for (int i = from; i + 1 < to; i += 2, n++) {
            int s = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
            sum += (double) s * s;
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    /**
     * Scores loudness, not pronunciation: the recording is cut into equal slices, one per word,
     * and each word gets rank times its share of speech frames. With 100 frames, 4 words and rank
     * 100, the first word covers frames 0 to 24 and, if 20 of those are speech, scores 80.
     */
    private JSONObject score(byte[] pcm) throws JSONException {
        JSONObject request = startCfg.getJSONObject("request");
        String coreType = request.getString("coreType");
        String[] words = request.getString("refText").trim().split("\\s+");
        int rank = request.optInt("rank", 100);
        int frames = pcm.length / FRAME_BYTES;
        boolean[] speech = new boolean[frames];
        int first = -1;
        int last = -1;
        for (int f = 0; f < frames; f++) {
            speech[f] = rms(pcm, f * FRAME_BYTES, (f + 1) * FRAME_BYTES) > SPEECH_RMS;
            if (speech[f]) {
                last = f;
                first = first < 0 ? f : first;
            }
        }
        JSONArray details = new JSONArray();
        double total = 0;
        int spoken = 0;
        for (int w = 0; w < words.length; w++) {
            int from = frames * w / words.length;
            int to = frames * (w + 1) / words.length;
            int voiced = 0;
            for (int f = from; f < to; f++) {
                voiced += speech[f] ? 1 : 0;
            }
            double s = to > from ? Math.round(rank * voiced / (double) (to - from)) : 0;
            total += s;
            spoken += s > 0 ? 1 : 0;
            JSONObject detail = new JSONObject().put("char", words[w]).put("score", s);
            if ("en.word.score".equals(coreType)) {
                JSONArray phones = new JSONArray();
                // Each letter is reported as a phone with the whole word's score.
                for (char c : words[w].toCharArray()) {
                    phones.put(new JSONObject().put("char", String.valueOf(c)).put("score", s));
                }
                detail.put("phone", phones);
            }
            details.put(detail);
        }
        // Fluency is the share of speech frames between the first and last speech frame; with
        // speech at frames 10 and 29 and 15 of those 20 frames loud, it is 75 at rank 100.
        int span = first < 0 ? 0 : last - first + 1;
        int voicedInSpan = 0;
        for (int f = Math.max(first, 0); f <= last; f++) {
            voicedInSpan += speech[f] ? 1 : 0;
        }
        double overall = Math.round(total / words.length);
        JSONObject result = new JSONObject().put("overall", overall).put("details", details)
                .put("integrity", Math.round(rank * spoken / (double) words.length)).put("accuracy", overall)
                .put("fluency", new JSONObject().put("overall", span == 0 ? 0 : Math.round(rank * voicedInSpan / (double) span)));
        // The version is fixed and tokenId is random on each call.
        return new JSONObject().put("result", result).put("version", "stand-in 1")
                .put("tokenId", UUID.randomUUID().toString()).put("request", request);
    }
}
