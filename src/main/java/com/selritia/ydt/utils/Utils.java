/*
 * Static helpers for an Android app: memory figures, device identity, microphone probing, screen
 * metrics, package and permission queries, app exit and restart, vendor ROM detection and settings
 * navigation. Most methods reach the system through getAppContext, which caches the application
 * context taken from AppUtils, so that application must exist before the first call. Shared static
 * state (the notification counter, thread pool, click and dialog timestamps, random-number
 * history, ad list and context cache) is created lazily or changed in place by calls; only
 * createNotificationId is synchronized. ROM checks go getRomType → is* → getSystemProperty on API
 * 23+ or MyProperties on older systems. Most failures are logged and turned into "", 0, -1, null
 * or false instead of being thrown.
 */
package com.selritia.ydt.utils;

import air.com.selritia.ydt.R;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.selritia.ydt.thirdparty.umeng.UmengAnalytics;
import com.selritia.ydt.utils.activity.ActivityHandler;
import com.selritia.ydt.utils.network.NetworkUtils;
import com.selritia.ydt.utils.network.TelephoneInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final String KEY_FLYME_PUBLISH_FALG = "ro.flyme.published";
	private static final String KEY_FLYME_ICON_FALG = "persist.sys.use.flyme.icon";
	private static final String KEY_FLYME_SETUP_FALG = "ro.meizu.setupwizard.flyme";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
	private static final String KEY_OPPO_VERSION_ROM = "ro.build.version.opporom";
	private static final String KEY_VIVO_VERSION_OS = "ro.vivo.os.version";
	private static final String KEY_ONEPLUS_BRAND = "ONEPLUS";
	private static final String KEY_FLYME_BRAND = "FLYME";

	/**
	 * Builds one log line from the five memory getters below. AppUsed comes from
	 * Runtime.totalMemory, the heap the VM currently holds, and AppFree is the unused part of that
	 * heap, so the live objects take AppUsed minus AppFree.
	 */
	public static void logMemoryInfo() {
		Context context = Utils.getAppContext();
		Logger.d("MemoryInfo", "SysTotal:" + Utils.getSysTotalMemory(context)
				+ ",SysFree:" + Utils.getSysFreeMemory(context) + ",AppMax:"
				+ Utils.getAppMaxMemory(context) + ",AppUsed:"
				+ Utils.getAppUsedMemory(context) + ",AppFree:"
				+ Utils.getAppFreeMemory(context));
	}

	/**
	 * 获取App最大可用内存
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppMaxMemory(Context context) {
		// Runtime.maxMemory is the ceiling this process's heap may grow to, formatted as a
		// readable size string.
		return Formatter.formatFileSize(context, Runtime.getRuntime()
				.maxMemory());
	}

	/**
	 * 获取App已用内存
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppUsedMemory(Context context) {
		return Formatter.formatFileSize(context, Runtime.getRuntime()
				.totalMemory());
	}

	/**
	 * 获取App剩余内存
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppFreeMemory(Context context) {
		return Formatter.formatFileSize(context, Runtime.getRuntime()
				.freeMemory());
	}

	/**
	 * 获取系统剩余内存
	 * 
	 * @param context
	 * @return
	 */
	public static String getSysFreeMemory(Context context) {
		// availMem is filled in by getMemoryInfo on the info object passed in, so the object must
		// be created first and passed by reference.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return Formatter.formatFileSize(context, info.availMem);
	}

	/**
	 * 获取系统总内存
	 * 
	 * @param context
	 * @return
	 */
	public static String getSysTotalMemory(Context context) {
		long size = 0;
		// API 16 and later expose MemoryInfo.totalMem directly; older systems fall back to parsing
		// /proc/meminfo.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			size = info.totalMem;
		} else {
			File file = new File("/proc/meminfo");
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				// Only the first line is read, taking the number between ':' and the first 'k'.
				// For example "MemTotal:  2048000 kB" gives 2048000, and ×1024 gives bytes. Any
				// read or parse failure leaves size at 0, and 0 is still formatted and returned.
				String line = br.readLine();
				int begin = line.indexOf(':');
				int end = line.indexOf('k');
				line = line.substring(begin + 1, end).trim();
				size = Long.parseLong(line) * 1024;
			} catch (Exception e) {
			} finally {
				FileUtils.safeCloseReader(br);
			}
		}
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * Shared counter behind createNotificationId; it starts at 0, so the first id handed out is 1.
	 */
	private static int notificationId = 0;

	/**
	 * Synchronized so two threads never get the same id; after Integer.MAX_VALUE the increment
	 * wraps to negative values, per Java int arithmetic.
	 */
	public static synchronized int createNotificationId() {
		return ++notificationId;
	}

	/**
	 * Created on the first getThreadPool call and reused by every later call.
	 */
	private static ExecutorService cachedThread;

	public static ExecutorService getThreadPool() {
		if (cachedThread == null) {
			// Core size 0 with a SynchronousQueue means each submitted task goes straight to an
			// idle thread or starts a new one, with no bound on thread count; idle threads end
			// after 60 seconds.
			cachedThread = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
					TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}
		return cachedThread;
	}

	/**
	 * 在UI线程中运行
	 * 
	 * @param r
	 */
	public static void runOnUiThread(Runnable r) {
		// A new Handler on the main Looper is made per call; posting queues r behind work already
		// waiting on the UI thread.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * 在 UI线程中运行
	 * 
	 * @param r
	 * @param delay
	 */
	public static void runOnUiThread(Runnable r, long delay) {
		// Delays under 100 ms are treated as no delay and posted at once; 100 ms and above use
		// postDelayed.
		if (delay < 100) {
			runOnUiThread(r);
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(r, delay);
		}
	}

	/**
	 * 重复点击
	 * 
	 * @return
	 */
	private static long lastClickTime = System.currentTimeMillis();

	/**
	 * Uses the 500 ms default window. lastClickTime is a single static timestamp shared by every
	 * caller, set at class load.
	 */
	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(500);
	}

	/**
	 * True only when 0 < now − lastClickTime < delay, and in that case the timestamp is not moved.
	 * Example with delay 500 and last = 1000: a click at 1300 gives 300, so true and last stays
	 * 1000; a click at 1600 gives 600, so false and last becomes 1600. A gap of 0 ms, or a clock
	 * moved backwards, also returns false and resets the timestamp.
	 */
	public static boolean isFastDoubleClick(int delay) {
		boolean ret = false;
		long now = System.currentTimeMillis();
		long intval = now - lastClickTime;
		if (0 < intval && intval < delay) {
			ret = true;
		} else {
			ret = false;
			lastClickTime = now;
		}
		return ret;
	}

	/**
	 * 控制重复弹出dialog
	 * 
	 * @return
	 */

	private static long lastShowDialogTime = System.currentTimeMillis();

	public static boolean isFastShowDialog() {
		return isFastShowDialog(500);
	}

	/**
	 * Same timing rule as isFastDoubleClick, but on its own timestamp lastShowDialogTime, so
	 * dialog checks and click checks do not affect each other.
	 */
	public static boolean isFastShowDialog(int delay) {
		boolean ret = false;
		long now = System.currentTimeMillis();
		long intval = now - lastShowDialogTime;
		if (0 < intval && intval < delay) {
			ret = true;
		} else {
			ret = false;
			lastShowDialogTime = now;
		}
		return ret;
	}

	/**
	 * 生成随机数
	 * 
	 * @param length
	 *            随机数长度
	 * @return
	 */
	public static long getRandom(int length) {
		// digit is 10^(length−1), so the result lies in [digit, 10·digit). For length 4, digit =
		// 1000 and Math.random()·9000 + 1000 gives 1000..9999. digit is an int, so the range holds
		// for lengths 1 to 10; length 0 gives digit 0 and a result of 0.
		int digit = (int) Math.pow(10, length - 1);
		return ((long) (Math.random() * 9 * digit + digit));
	}

	/**
	 * 生成不重复随机数
	 * 
	 * @param length
	 *            随机数长度
	 * @return
	 */
	private static ArrayList<Long> randomList = new ArrayList<Long>();// 定义集合，用来存放生成的随机数

	/**
	 * randomList keeps every value ever returned and is never cleared. A new value is stored and
	 * returned. If the new value equals the last stored value, -1 is returned; if it equals any
	 * earlier stored value, the method calls itself for a fresh draw.
	 */
	public static long getRandomNoRepeat(int length) {
		long b = getRandom(length);// 放入随机数
		int l = randomList.size();// 初始化集合长度
		for (int i = 0; i < l; i++) {
			if (b == randomList.get(i).longValue()) {
				// 与最后一个元素相同时返回-1，否则重新生成
				if (i == l - 1) {
					return -1;
				}
				return getRandomNoRepeat(length);
			}
		}
		// 当不存在相等元素时，把当前随机数加入集合中。
		randomList.add(b);
		return b;
	}

	/**
	 * 判断url是否是https
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isUrlHttps(String url) {
		// Null or empty input gives false. Otherwise only the "https:" prefix is checked, and case
		// matters.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.startsWith("https:");
	}

	/**
	 * 获取线上版网址
	 * 
	 * @return
	 */
	public static String getOnlineUrl() {
		return "https://" + getOnlineUrlWithoutProtocol();
	}

	/**
	 * 获取线上版网址
	 * 
	 * @return
	 */
	public static String getOnlineUrlWithoutProtocol() {
		String url = "";
		try {
			// The path is the server_url_online resource, then the installed versionName, then
			// index.html, for example "<server>/1.2.3/index.html". On any exception it is logged
			// and "" is returned.
			url = Utils.getAppContext().getResources()
					.getString(R.string.server_url_online)
					+ "/" + getAppVersionName() + "/index.html";
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return url;
	}

	/**
	 * 获取生产环境网址
	 * 
	 * @return
	 */
	public static String getProUrl() {
		String url = "";
		try {
			url = "http://"
					+ Utils.getAppContext().getResources()
							.getString(R.string.server_url_pro);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return url;
	}

	/**
	 * 获取正式环境网址
	 * 
	 * @return
	 */
	public static String getBetaUrl() {
		String url = "";
		try {
			url = "http://"
					+ Utils.getAppContext().getResources()
							.getString(R.string.server_url_beta);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return url;
	}

	/**
	 * 获取内测环境网址
	 * 
	 * @return
	 */
	public static String getAlphaUrl() {
		String url = "";
		try {
			url = "http://"
					+ Utils.getAppContext().getResources()
							.getString(R.string.server_url_alpha);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return url;
	}

	/**
	 * 获取开发环境网址
	 * 
	 * @return
	 */
	public static String getDevUrl() {
		String url = "";
		try {
			url = "http://"
					+ Utils.getAppContext().getResources()
							.getString(R.string.server_url_dev);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return url;
	}

	/**
	 * 网址改成Http
	 * 
	 * @param url
	 * @return
	 */
	public static String toHttp(String url) {
		// Only a leading "https:" is changed. replaceFirst treats the first argument as a regex,
		// which is safe here because "https:" holds no special characters. A null url throws.
		if (url.startsWith("https:")) {
			String regex = "https:";
			String newString = "http:";
			return url.replaceFirst(regex, newString);
		}
		return url;
	}

	/**
	 * 网址改成Https
	 * 
	 * @param url
	 * @return
	 */
	public static String toHttps(String url) {
		// An "https:" URL does not start with "http:" (its fifth character is 's'), so it is
		// returned unchanged; only a leading "http:" becomes "https:".
		if (url.startsWith("http:")) {
			String regex = "http:";
			String newString = "https:";
			return url.replaceFirst(regex, newString);
		}
		return url;
	}

	/**
	 * 获取服务器配置
	 * 
	 * @return
	 */
	public static String getServerConfigUrl() {
		String url = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.getDefault());
			// Cuts the online path at its last "index.html" and appends "app.config.js?" plus the
			// current time as yyyyMMddHHmmss, so each call gives a different query string. The
			// result has no scheme. If the online path is "", lastIndexOf gives -1, substring
			// throws, and "" is returned.
			url = getOnlineUrlWithoutProtocol();
			url = url.substring(0, url.lastIndexOf("index.html"))
					+ "app.config.js?"
					+ dateFormat.format(System.currentTimeMillis());
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return url;
	}

	/**
	 * Loaded from R.array.adBlockUrl on the first hasAdUrl call; stays null if that load throws,
	 * and is then retried on the next call.
	 */
	private static String[] mAdBlockUrls = null;

	/**
	 * 判断是否含有广告网址
	 * 
	 * @param url
	 * @return
	 */
	public static boolean hasAdUrl(String url) {
		// url must not be null, because toLowerCase runs outside the try. The check is a plain
		// substring match of each list entry against the lower-cased url, stopping at the first
		// hit.
		boolean hasAdUrl = false;
		String tmpUrl = url.toLowerCase(Locale.getDefault());
		try {
			if (mAdBlockUrls == null) {
				mAdBlockUrls = Utils.getAppContext().getResources()
						.getStringArray(R.array.adBlockUrl);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		if (mAdBlockUrls != null) {
			for (String adUrl : mAdBlockUrls) {// 判断ad网址
				if (tmpUrl.contains(adUrl)) {
					hasAdUrl = true;
					break;
				}
			}
		}

		return hasAdUrl;
	}

	/**
	 * 获取设备Id
	 */
	public static String getDeviceId() {
		// Fallback chain, stopping at the first non-empty value: the phone IMEI, then the per-SIM
		// IMEI (SIM1 before SIM2), then the network MAC, then ANDROID_ID, then a stored UUID.
		String deviceId = NetworkUtils.getMobilePhoneIMEI();
		Context context = AppUtils.getInstance().getApplication();
		// 无法获取到IMSI和IMEI
		if (TextUtils.isEmpty(deviceId)) {
			try {
				TelephoneInfo tm = new TelephoneInfo(context);
				String imeiSIM1 = tm.getImeiSIM1();
				String imeiSIM2 = tm.getImeiSIM2();
				if (!TextUtils.isEmpty(imeiSIM1))
					deviceId = imeiSIM1;
				else if (!TextUtils.isEmpty(imeiSIM2))
					deviceId = imeiSIM2;
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
			}
		}

		// IMSI和IMEI没获取到再用MAC
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = NetworkUtils.getNetMAC();
		}

		// 如果MAC获取不到就取androidid
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		// 如果androidid都无法获取，就自己用UUID生成
		if (TextUtils.isEmpty(deviceId)) {
			// The literal "null" is the missing-value marker in the "data" preferences. A random
			// UUID is made once, saved under "UUID" with apply, and read back on later calls, so
			// the id stays the same across launches.
			SharedPreferences preferences = context.getSharedPreferences(
					"data", Context.MODE_PRIVATE);
			deviceId = preferences.getString("UUID", "null");
			Log.e("cnb", "getDeviceId:" + deviceId);
			if (deviceId.equals("null")) {
				deviceId = UUID.randomUUID().toString();
				Editor editor = preferences.edit();
				editor.putString("UUID", deviceId);
				editor.apply();
			}
		}
		return deviceId;
	}

	/**
	 * 获取设备信息，包含CPU_ABI、AndroidVersion、AndroidModel、DeviceId
	 * 
	 * @return
	 */
	public static JSONObject getDeviceInfo() {
		// A JSONException stops filling and returns whatever keys were already put.
		JSONObject deviceInfo = new JSONObject();
		JSONArray cupAbiArray = new JSONArray();
		int index = 0;
		try {
			deviceInfo.put("DeviceId", getDeviceId());
			deviceInfo.put("AndroidVersion", android.os.Build.VERSION.RELEASE);
			deviceInfo.put("AndroidModel", android.os.Build.MODEL);
			// API 21+ copies every entry of SUPPORTED_ABIS in order into the array. Older versions
			// always write two slots, CPU_ABI then CPU_ABI2.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// API21以上
				final String[] SUPPORTED_ABIS = android.os.Build.SUPPORTED_ABIS;
				if (SUPPORTED_ABIS != null) {
					for (String abi : SUPPORTED_ABIS) {
						cupAbiArray.put(index, abi);
						index++;
					}
				}
			} else {
				// API21以前
				cupAbiArray.put(0, android.os.Build.CPU_ABI);
				cupAbiArray.put(1, android.os.Build.CPU_ABI2);
			}
			deviceInfo.put("CPU_ABI", cupAbiArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	@SuppressLint("InlinedApi")
	public static boolean isAudioCanRecord() {
		// Probes the microphone at 44.1 kHz mono 16-bit using the minimum buffer size. It starts
		// recording and reads one buffer. False is returned if recording does not start, the read
		// returns a negative code, or anything throws.
		int frequency = 44100;
		int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);
		AudioRecord audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
					frequency, channelConfiguration, audioEncoding, bufferSize);
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				byte[] bytes = new byte[bufferSize];
				int readSize = audioRecord.read(bytes, 0, bufferSize);
				if (readSize < 0) {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// Runs after every return above, so the recorder is stopped and released on each path;
			// exceptions from stop or release are ignored.
			try {
				if (audioRecord != null) {
					audioRecord.stop();
					audioRecord.release();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	@SuppressLint("InlinedApi")
	public static boolean isAudioCanRecord2() {
		// The buffer is raised to at least 6400 bytes: at 16000 samples/s × 2 bytes per mono
		// sample that is 32000 bytes/s, so 6400 bytes holds 200 ms of audio.
		int sampleRateInHz = 16000;
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 单声道格式
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;// 量化精度16bit
		int bufferSize = 6400;
		AudioRecord recorder = null;
		try {
			int size = AudioRecord.getMinBufferSize(sampleRateInHz,
					channelConfig, audioFormat);
			if (size <= bufferSize) {
				size = bufferSize;
			}
			if (size != AudioRecord.ERROR_BAD_VALUE) {
				recorder = new AudioRecord(
						MediaRecorder.AudioSource.DEFAULT,
						sampleRateInHz, channelConfig, audioFormat, size);
				// True only when the recorder initialized and reports RECORDSTATE_RECORDING after
				// startRecording. An uninitialized recorder, a recorder in another state, or an
				// exception gives false. The finally block below releases it either way.
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					recorder.startRecording();
					Logger.d("recorder.getRecordingState():"
							+ recorder.getRecordingState());
					if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						return false;
					} else {
						if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							return true;
						} else {
							size = recorder.read(new byte[size], 0, size);
							if (size < 0) {
								return false;
							} else {
								return true;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (recorder != null) {
					recorder.stop();
					recorder.release();
				}
			} catch (Exception e) {
			}
		}
		return false;

	}

	/**
	 * Sample rates tried by findAudioRecorder, lowest first.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 16000, 22050,
			44100 };

	@SuppressLint("InlinedApi")
	public static AudioRecord findAudioRecorder() {
		// Tries up to 5 rates × 2 encodings × 3 channel settings = 30 combinations, in that
		// nesting order, and returns the first recorder whose state is STATE_INITIALIZED. The
		// caller then owns that recorder and must release it. Returns null if none works.
		for (int rate : mSampleRates) {
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT }) {
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_DEFAULT,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						int bufferSize = AudioRecord.getMinBufferSize(rate,
								channelConfig, audioFormat);

						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							// check if we can instantiate and have a success
							AudioRecord recorder = new AudioRecord(
									MediaRecorder.AudioSource.DEFAULT, rate,
									channelConfig, audioFormat, bufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
						}
					} catch (Exception e) {
						Logger.w(rate + "Exception, keep trying. " + e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 判断是否平板设备
	 * 
	 * @return true:平板,false:手机
	 */
	public static boolean isPad() {
		// screenLayout's size bits are compared against LARGE, so both LARGE and XLARGE screens
		// count as a pad.
		return (AppUtils.getInstance().getAppContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 判断是否存在NavigationBar
	 * 
	 * @return true:存在,false:不存在
	 */
	public static boolean isDeviceNavBarExist() {
		// Compares getRealMetrics, which includes system decoration, with getMetrics for the app
		// window. Example: real 1080×2340 against window 1080×2210 gives a height difference of
		// 130 > 0, so true.
		int displaywidth = getDisplayWidth();
		int displayheight = getDisplayHeight();

		int realWidth = getDeviceRealWidth();
		int realHeight = getDeviceRealHeight();
		// True when the real screen metrics exceed the window metrics in either dimension.
		return ((realWidth - displaywidth) > 0 || (realHeight - displayheight) > 0);
	}

	/**
	 * 获取屏幕显示信息
	 * 
	 * @return DisplayMetrics类，定义了3个属性为 width、height与density
	 */
	public static DisplayMetrics getRealDisplayMetrics() {
		WindowManager wm = (WindowManager) AppUtils.getInstance().getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics reports the full panel size, including areas the app window does not
		// cover.
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	/**
	 * 获取真实屏幕宽度(除去虚拟键或状态栏的宽度多余部分)
	 * 
	 * @return width
	 */
	public static int getDeviceRealWidth() {
		DisplayMetrics dm = getRealDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取真实屏幕高度(除去虚拟键或状态栏的多余部分)
	 * 
	 * @return height
	 */
	public static int getDeviceRealHeight() {
		DisplayMetrics dm = getRealDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 获取屏幕显示信息
	 * 
	 * @return DisplayMetrics类，定义了3个属性为 width、height与density
	 */
	public static DisplayMetrics getDisplayMetrics() {
		WindowManager wm = (WindowManager) AppUtils.getInstance().getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics gives the size available to the app window, which can be smaller than the
		// real metrics above.
		display.getMetrics(dm);
		return dm;
	}

	/**
	 * 获取代表屏幕宽度的数据
	 * 
	 * @return display width
	 */
	public static int getDisplayWidth() {
		DisplayMetrics dm = getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取代表屏幕高度的数据
	 * 
	 * @return display height
	 */
	public static int getDisplayHeight() {
		DisplayMetrics dm = getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 获取Drawable实际高度
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getDrawableHeight(Context context, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeResource fill only the out* size fields without
		// allocating a bitmap, so the size is read cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, options);
		options.inSampleSize = 1;
		return options.outHeight;
	}

	/**
	 * 获取Drawable实际宽度
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getDrawableWidth(Context context, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Same bounds-only decode as getDrawableHeight, returning outWidth instead.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, options);
		options.inSampleSize = 1;
		return options.outWidth;
	}

	/**
	 * Cache for getAppContext; set on first use and then shared by every helper here that needs a
	 * Context.
	 */
	private static Context mContext = null;

	/**
	 * Uses the application context rather than an activity, so the cached reference is tied to the
	 * process and not to a single screen.
	 */
	public static Context getAppContext() {
		if (mContext == null) {
			mContext = AppUtils.getInstance().getApplication()
					.getApplicationContext();
		}
		return mContext;
	}

	public static String getAppName() {
		String appName = "";
		try {
			// Looks up this app's own ApplicationInfo by package name and returns its label; "" if
			// the package lookup fails.
			appName = (String) getAppContext()
					.getPackageManager()
					.getApplicationLabel(
							getAppContext().getPackageManager()
									.getApplicationInfo(getAppPackageName(), 0));
		} catch (NameNotFoundException e) {
			Logger.e(e);
		}
		return appName;
	}

	public static String getAppVersionName() {
		String versionName = "";
		try {
			// versionName of this package as installed; "" on lookup failure.
			// getOnlineUrlWithoutProtocol builds its path from this value.
			versionName = getAppContext().getPackageManager().getPackageInfo(
					getAppPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Logger.e(e);
		}
		return versionName;
	}

	public static int getAppVersionCode() {
		int versionCode = -1;
		try {
			// -1 is the marker for a failed lookup, since real version codes are not negative.
			versionCode = getAppContext().getPackageManager().getPackageInfo(
					getAppPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Logger.e(e.getMessage(), e);
		}
		return versionCode;
	}

	public static String getAppPackageName() {
		return getAppContext().getPackageName();
	}

	/**
	 * 打开手机桌面
	 * 
	 * @param context
	 */
	public static void gotoDesktop(Context context) {
		// ACTION_MAIN with CATEGORY_HOME opens the launcher. NEW_TASK lets this start from a
		// non-activity context.
		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mHomeIntent);
	}

	/**
	 * 安装apk
	 * 
	 * @param context
	 * @param apkPath
	 *            apk文件路径
	 */
	public static void installApk(Context context, String apkPath) {
		// GRANT_READ_URI_PERMISSION lets the installer read the file through the URI from
		// FileUtils.getUriForIntent. NEW_TASK allows starting from a non-activity context.
		Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileUtils.getUriForIntent(context, new File(apkPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 打开应用程序
	 * 
	 * @param context
	 * @param packageName
	 *            应用程序包名
	 * @param bundle
	 *            _bundle 传给应用程序的参数
	 * @return
	 */
	public static boolean launchApp(Context context, String packageName,
			Bundle bundle) {
		// A null launch intent means the package is not installed or has no launcher activity, and
		// false is returned. Extras are added only when bundle is non-null. A failed start is
		// logged and also gives false.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent == null) {
			return false;
		}
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.e(e);
			return false;
		}
		return true;
	}

	/**
	 * 判断软件是否安装
	 * 
	 * @param packageName
	 *            包名
	 * @return
	 */
	public static boolean isAppInstalled(String packageName) {
		// Empty or null names give false without querying. Otherwise the full installed-package
		// list is scanned for an exact name match, skipping null entries; any exception gives
		// false.
		boolean isInstalled = false;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				List<PackageInfo> packages = getAppContext()
						.getPackageManager().getInstalledPackages(0);
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					if (packageInfo == null) {
						continue;
					}
					if (TextUtils.equals(packageInfo.packageName, packageName)) {
						isInstalled = true;
						break;
					}
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		return isInstalled;
	}

	/**
	 * 根据PId获取进程名称
	 * 
	 * @param context
	 * @param pId
	 * @return
	 */
	public static String getProcessName(Context context, int pId) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only processes the system reports to this app are searched. Null is returned when the
		// list is null or no entry has this pid.
		List<RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
		if (procList != null) {
			for (RunningAppProcessInfo procInfo : procList) {
				if (procInfo == null) {
					continue;
				}
				if (procInfo.pid == pId) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 重启应用程序
	 */
	public static boolean restartApp() {
		// The launch intent is built before exitApp runs, because it is only needed once the
		// activities are finished. The app is started again only if exitApp() reports success;
		// otherwise false is returned and nothing is started.
		boolean restart = false;
		Context context = getAppContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| // 如果Task中存在的要开启的activity上面有其他activity，则销毁
				Intent.FLAG_ACTIVITY_NEW_TASK);
		if (exitApp()) {
			try {
				context.startActivity(intent);
				restart = true;
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		return restart;
	}

	/**
	 * 退出应用程序(如需关闭所有Activity,请将此方法放在onDestroy()里，如onKillProcess方法之前)
	 */
	public static boolean exitApp() {
		return exitApp(true);
	}

	/**
	 * 退出应用程序(如需关闭所有Activity,请将此方法放在onDestroy()里，如onKillProcess方法之前)
	 * 
	 * @param finishAll
	 */
	public static boolean exitApp(boolean finishAll) {
		// With finishAll, the result is whatever ActivityHandler.finishAll returns. Otherwise the
		// kill is reported through UmengAnalytics with the current activity, then System.exit(0)
		// ends the process; it does not return, so callers never see the true value.
		boolean exit = false;
		if (finishAll) {
			exit = ActivityHandler.getInstance().finishAll();
		} else {
			UmengAnalytics.onKillProcess(ActivityHandler.getInstance()
					.getCurrent());
			System.exit(0);
			exit = true;
		}
		return exit;
	}

	/**
	 * 获取自动确定时间
	 * 
	 * @param context
	 * @return true-启用, false-停用
	 */
	public static boolean getSysAutoDateStatus(Context context) {
		// AUTO_TIME defaults to 0, so a missing setting counts as disabled; only the value 1 means
		// automatic time is on.
		int setting = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setting = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AUTO_TIME, 0);
		} else {
			setting = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AUTO_TIME, 0);
		}
		return setting == 1;
	}

	/**
	 * 打开系统时间设置界面
	 * 
	 * @param context
	 */
	public static void gotoSysAutoDateSettings(Context context) {
		Intent intent = new Intent();
		// ACTION_DATE_SETTINGS opens the system date and time screen; NEW_TASK allows starting
		// from a non-activity context.
		intent.setAction(Settings.ACTION_DATE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 获取应用程序编译时间(毫秒数)
	 * 
	 * @return
	 */
	public static long getAppBuildTimeFromMillis() {
		Context context = getAppContext();
		long buildTime = 0L;
		try {
			// Opens the installed APK at sourceDir as a zip and uses the stored modification time
			// of its META-INF/MANIFEST.MF entry as the build time. Any failure is logged and
			// leaves 0.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
			buildTime = ze.getTime();
			zf.close();
		} catch (Exception e) {
			Logger.e(e);
		}
		return buildTime;
	}

	/**
	 * 获取应用程序编译时间
	 * 
	 * @return
	 */
	public static String getAppBuildTime() {
		long buildTime = getAppBuildTimeFromMillis();
		String date = "";
		// 0 is the failure marker from getAppBuildTimeFromMillis and gives "" instead of a
		// formatted date.
		if (buildTime != 0L) {
			date = DateUtils.getDateTimeFromMillis(buildTime);
		}
		return date;
	}

	/**
	 * 获取应用程序权限
	 * 
	 * @param packageName
	 *            应用程序包名
	 * @return
	 */
	public static String[] getAppPermissions(String packageName) {
		String[] permissions = null;
		Context context = getAppContext();
		try {
			// requestedPermissions lists what the package's manifest asks for, not what has been
			// granted. The result is null when the package is not found.
			permissions = context
					.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
					.requestedPermissions;
		} catch (NameNotFoundException e) {
			Logger.e(e);
		}
		return permissions;
	}

	/**
	 * 判断权限是否已赋予(此方法不是最权威的判断，最权威的判断需要运行时有相应功能方可知)
	 * 
	 * @param permission
	 *            权限
	 * @return true-已赋予, false-未赋予
	 */
	public static boolean checkPermission(String permission) {
		// Starts at true and is cleared on a denial. On API 23+, Context.checkSelfPermission is
		// called by reflection, and any reflection failure also counts as not granted. Older
		// versions ask PackageManager whether this package holds the permission.
		boolean checkPermission = true;
		Context context = getAppContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Class<?> baseContext = Class.forName("android.content.Context");
				Method method = baseContext.getMethod("checkSelfPermission",
						String.class);
				int result = (Integer) method.invoke(context, permission);
				if (result != PackageManager.PERMISSION_GRANTED) {
					checkPermission = false;
				}
			} catch (Exception e) {
				checkPermission = false;
			}
		} else {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				checkPermission = false;
			}
		}
		return checkPermission;
	}

	/**
	 * The vendor ROM families getRomType can report; OTHER when no check matches.
	 */
	public enum RomType {
		MIUI, EMUI, OPPO, VIVO, ONEPLUS, FLYME, OTHER
	}

	/**
	 * 获取Rom类型
	 * 
	 * @return
	 */
	public static RomType getRomType() {
		// Checks run in a fixed order and the first match wins. For example, a device that has
		// both the KEY_MIUI_VERSION_NAME and KEY_EMUI_VERSION_CODE properties reports MIUI, and
		// FLYME is tested before ONEPLUS.
		RomType romType = RomType.OTHER;
		if (isMiui())
			romType = RomType.MIUI;
		else if (isEmui())
			romType = RomType.EMUI;
		else if (isOppo())
			romType = RomType.OPPO;
		else if (isVivo())
			romType = RomType.VIVO;
		else if (isFlyme())
			romType = RomType.FLYME;
		else if (isOnePlus())
			romType = RomType.ONEPLUS;
		return romType;
	}

	/**
	 * 判定是否是小米系统
	 * 
	 * @return true-是, false-否
	 */
	public static boolean isMiui() {
		boolean isMiui = false;
		// On API 23+ the property must be non-empty. On older versions, MyProperties only needs
		// the key to be present in build.prop, so an empty value still counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME)))
				isMiui = true;
		} else {
			MyProperties p = new MyProperties();
			if (p.containsKey(KEY_MIUI_VERSION_NAME))
				isMiui = true;
		}
		return isMiui;
	}

	public static boolean isEmui() {
		boolean isEmui = false;
		// Same pattern as isMiui, using KEY_EMUI_VERSION_CODE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION_CODE)))
				isEmui = true;
		} else {
			MyProperties p = new MyProperties();
			if (p.containsKey(KEY_EMUI_VERSION_CODE))
				isEmui = true;
		}
		return isEmui;
	}

	public static boolean isOppo() {
		boolean isOppo = false;
		// Same pattern as isMiui, using KEY_OPPO_VERSION_ROM.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!TextUtils.isEmpty(getSystemProperty(KEY_OPPO_VERSION_ROM)))
				isOppo = true;
		} else {
			MyProperties p = new MyProperties();
			if (p.containsKey(KEY_OPPO_VERSION_ROM))
				isOppo = true;
		}
		return isOppo;
	}

	public static boolean isVivo() {
		boolean isVivo = false;
		// Same pattern as isMiui, using KEY_VIVO_VERSION_OS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!TextUtils.isEmpty(getSystemProperty(KEY_VIVO_VERSION_OS)))
				isVivo = true;
		} else {
			MyProperties p = new MyProperties();
			if (p.containsKey(KEY_VIVO_VERSION_OS))
				isVivo = true;
		}
		return isVivo;
	}

	public static boolean isFlyme() {
		// A build display string containing KEY_FLYME_BRAND in any case returns true at once,
		// before any property is read.
		if (Build.DISPLAY.toUpperCase().contains(KEY_FLYME_BRAND)) {
			return true;
		}
		// Starts as true and becomes false only when all three flag properties are empty (API 23+)
		// or absent (older). Any single one of them is enough to keep true.
		boolean isFlyme = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (TextUtils.isEmpty(getSystemProperty(KEY_FLYME_ICON_FALG))
					&& TextUtils
							.isEmpty(getSystemProperty(KEY_FLYME_SETUP_FALG))
					&& TextUtils
							.isEmpty(getSystemProperty(KEY_FLYME_PUBLISH_FALG)))
				isFlyme = false;
		} else {
			MyProperties p = new MyProperties();
			if (!p.containsKey(KEY_FLYME_ICON_FALG)
					&& !p.containsKey(KEY_FLYME_SETUP_FALG)
					&& !p.containsKey(KEY_FLYME_PUBLISH_FALG))
				isFlyme = false;
		}
		return isFlyme;
	}

	public static boolean isOnePlus() {
		// Matches KEY_ONEPLUS_BRAND anywhere in Build.BRAND after upper-casing, so the check
		// ignores case.
		return Build.BRAND.toUpperCase().contains(KEY_ONEPLUS_BRAND);
	}

	/**
	 * 跳转到相应权限设置页
	 * 
	 * @param context
	 */
	public static void gotoPermissionSetting(Context context) {
		try {
			boolean flag = false;
			// On MIUI, two explicit permission-editor activities are tried in turn, each given
			// this package as "extra_pkgname". flag records whether either one started.
			if (isMiui()) {
				try {
					Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClassName(
							"com.miui.securitycenter",
							"com.miui.permcenter.permissions.PermissionsEditorActivity");
					i.putExtra("extra_pkgname", context.getPackageName());
					context.startActivity(i);
					flag = true;
				} catch (Exception e) {
					try {
						Intent i = new Intent(
								"miui.intent.action.APP_PERM_EDITOR");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClassName(
								"com.miui.securitycenter",
								"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
						i.putExtra("extra_pkgname", context.getPackageName());
						context.startActivity(i);
						flag = true;
					} catch (Exception e1) {
						flag = false;
					}
				}
			}
			// Used when the device is not MIUI or both explicit activities failed. It opens the
			// standard app-details screen for this package through a "package:" URI. The outer
			// catch logs any failure here too.
			if (!flag) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", context.getPackageName(),
						null);
				intent.setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * 通过反射android.os.SystemProperties获取系统属性，失败时返回空字符串
	 *
	 * @return
	 */
	private static String getSystemProperty(String propName) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			// SystemProperties.get(key, default) is static, so the receiver argument to invoke is
			// ignored. The "" default makes a missing property return an empty string. Any
			// reflection failure is logged and also returns "".
			return (String) c.getMethod("get", String.class, String.class)
					.invoke(c, propName, "");
		} catch (Exception e) {
			Logger.e(e);
			return "";
		}
	}

	/**
	 * 用于获取设备信息(读取系统目录下的build.prop)
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private static class MyProperties {
		/**
		 * Stays non-null after construction; if build.prop cannot be read, it is just empty, so
		 * lookups report absent.
		 */
		private Properties properties = null;

		private MyProperties() {
			properties = new Properties();
			try {
				// Reads build.prop in the system root directory from Environment.getRootDirectory.
				properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
			} catch (Exception e) {
				Logger.e(e);
			}
		}

		private boolean containsKey(String key) {
			// Checks only that the key is present; an empty value still counts as present.
			return properties != null && properties.containsKey(key);
		}

		private String getProperty(String key) {
			// Returns "" both when the properties object is missing and when the key is absent.
			if (properties == null) {
				return "";
			} else {
				return properties.getProperty(key, "");
			}
		}
	}

}
