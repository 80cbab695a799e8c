/*
 * Plays an audio file at a chosen speed through a SoundPool, driven by JSON commands from a
 * Cordova plugin. forPlugin() reads an action code, a path and a speed, and then either plays or
 * stops. play() stops and releases any current pool and builds a new one. It then resolves the
 * path, downloading a network URL to a fixed local file and waiting for that download, and loads
 * the file. Playback starts in onLoadComplete once the pool reports the sample loaded.
 * playbackSpeed, soundId and downloadTask are shared between play(), stop() and that callback.
 */
package com.selritia.ydt.cordova.plugin;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class AudioPlayerPlugin implements SoundPool.OnLoadCompleteListener {
    private MediaPlayer player;

    /**
     * Rate passed to SoundPool.play in onLoadComplete; each play() call sets it.
     */
    private Float playbackSpeed;//播放速度
    private SoundPool mSoundPool;
    /**
     * Value returned by the last SoundPool.load. 0 means none, and stop() then skips the pool's
     * stop call.
     */
    private int soundId;

    private Map<String, Integer> map = new HashMap<>();
    /**
     * The last download started by loadAudioFile; stop() and play() cancel it before starting
     * again.
     */
    private DownloadTask downloadTask;

    /**
     * Action 0 plays path at speed and 1 stops. A missing action reads as -1 and, like any other
     * code, does nothing. Any exception, including bad JSON or a bad speed, is swallowed, and
     * nothing in this class answers callbackContext.
     */
    public void forPlugin(final String options, final CallbackContext callbackContext) {
        try {
            JSONObject jsonObj = new JSONObject(options);
            int action = jsonObj.optInt("action", -1);
            String path = jsonObj.optString("path");
            String playSpeed = jsonObj.optString("speed");
            switch (action) {
                case 0:
                    play(path, playSpeed, callbackContext);
                    break;
                case 1:
                    stop();
                    break;
            }
        } catch (Exception e) {
        }
    }

    //0播放录音 录音开始 1停止播放录音 录音结束
    public void play(String audioPath, String playSpeed, CallbackContext callbackContext) {
        Logger.d("audioPlay path=" + audioPath);
        Logger.d("audioPlay playSpeed=" + playSpeed);
        // Parsed before the try, so an empty or non-numeric speed throws NumberFormatException out
        // of play() into forPlugin's catch, and nothing plays.
        playbackSpeed = Float.valueOf(playSpeed);
        Logger.d("audioPlay playbackSpeed:" + playbackSpeed);
        try {
            // stop() releases the previous pool and sets mSoundPool to null, so the branch below
            // builds a fresh pool on every call.
            stop();
            if (mSoundPool == null) {
                SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
                //传入音频数量
                soundPoolBuilder.setMaxStreams(100);
                //AudioAttributes是一个封装音频各种属性的方法
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                //设置音频流的合适的属性
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                //加载一个AudioAttributes
                soundPoolBuilder.setAudioAttributes(attrBuilder.build());
                mSoundPool = soundPoolBuilder.build();
            }
            if (downloadTask != null) {
            	downloadTask.cancel(true);
			}
            // A local path comes back unchanged. A network path comes back as the downloaded
            // file's path, or null when the download fails or times out.
            String file = loadAudioFile(audioPath);
            if (FileUtils.isFileExist(file)) {
            	Logger.d("FileUtils.isFileExist(file)");
                // Loading is asynchronous; the listener set next starts playback from
                // onLoadComplete.
                soundId = mSoundPool.load(file, 1);
                mSoundPool.setOnLoadCompleteListener(this);
            } else {
            	Logger.d("!FileUtils.isFileExist(file)");
            }

        } catch (IllegalArgumentException e) {
            Logger.e(e.getMessage(), e);
        } catch (SecurityException e) {
            Logger.e(e.getMessage(), e);
        } catch (IllegalStateException e) {
            Logger.e(e.getMessage(), e);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * For a network URI it runs DownloadTask and blocks the calling thread for up to 60 seconds
     * waiting for its result. Every download goes to the same file name in the data directory, so
     * each one replaces the previous file. A timeout, a cancellation or any other exception is
     * logged and leaves result null.
     */
    private String loadAudioFile(String uri) {
        String result = null;
        try {
            if (isOnlineStream(uri)) {
                String fileName = "454ss.mp3";
                String target = FileUtils.getSelriTiaDataPath() + "/" + fileName;
                downloadTask = new DownloadTask(uri, target);
                downloadTask.execute();
                Boolean res = downloadTask.get(60, TimeUnit.SECONDS);
                if (res) {
                	uri = target;
				} else {
					uri = null;
				}
            }
            result = uri;
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        Logger.d("result:" + result);
        return result;
    }

    /**
     * Maximum volume index of the music stream, read from the system AudioManager.
     */
    private int getStreamMaxVolume() {
        AudioManager audioManager = (AudioManager) AppUtils.getInstance().getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Each step checks for null first, so it can run before any play() or twice in a row. The
     * MediaPlayer is released only while it is playing, and its reference is dropped either way.
     * Afterwards mSoundPool is null, and the next play() must build a new pool.
     */
    public void stop() {
    	if (downloadTask != null) {
    		downloadTask.cancel(true);
		}
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
            }
            player = null;
        }
        if (mSoundPool != null) {
            if (soundId != 0) {
                mSoundPool.stop(soundId);
            }
            mSoundPool.release();
        }
        mSoundPool = null;
    }

    /***
     * 是否是网络文件
     */
    public boolean isOnlineStream(String filePath) {
        // Matches the scheme text anywhere in the string, not only at the start. A null path
        // throws NullPointerException.
        return filePath.contains("http://") || filePath.contains("https://")
                || filePath.contains("rtsp://");
    }

    /**
     * Copies a URL's response body into a blank file, then renames that file to localPath. The
     * execute() parameters are unused.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    	
    	private String url;
    	private String localPath;

    	public DownloadTask(String url, String localPath) {
        	this.url = url;
        	this.localPath = localPath;
		}
    	
        @Override
        protected Boolean doInBackground(String... params) {
			try {
				URL downUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) downUrl.openConnection();
				conn.setConnectTimeout(60 * 1000);
				// Only 404 is turned into an exception here. Other error statuses fail when
				// getInputStream throws an IOException, which also ends in false.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("404");
				}
				InputStream is = conn.getInputStream();
				File file = FileUtils.createBlankFile("");
				OutputStream os = new FileOutputStream(file);
				byte buf[] = new byte[1024];
				// Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
				do {
					int numread = is.read(buf);
					if (numread == -1)
						break;
					os.write(buf, 0, numread);
				} while (true);
				os.close();
				is.close();
				// Returns true only when the rename to localPath succeeds; a failed rename or any
				// exception gives false.
				if (file != null && file.exists()) {
					boolean renameFile = FileUtils.renameFile(file, localPath);
					if (renameFile) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
        }
    }

    //加载音频资源成功回调函数
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays the loaded sample with priority 1, no repeat (loop 0) and playbackSpeed as the
        // rate. The load status is not checked.
        soundPool.play(sampleId, getStreamMaxVolume(), getStreamMaxVolume(), 1, 0, playbackSpeed);
    }
}
