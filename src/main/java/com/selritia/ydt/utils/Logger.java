/*
 * Wraps android.util.Log so that every call is dropped unless the shared LOG_LEVEL threshold
 * admits it. Calls that take no tag get one built from the calling class. Messages get a
 * "[method:line]" prefix read from the call stack. Plugin logs are queued on one single-thread
 * executor: each task writes to logcat in 4000-character chunks and, when asked, appends a line to
 * a session file under a per-day directory. Log-file cleanup runs on the same executor, so writes
 * and deletions happen one at a time in the order they were submitted. The current session file
 * name is shared state held in h5LogFileName.
 */
package com.selritia.ydt.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 日志类
 * <p>程序开发过程中对日志输出进行规范
 *
 */
public final class Logger {

	/**
	 * Mutable global threshold: each method logs only when LOG_LEVEL <= its own level, so setting
	 * it to WARN silences v, d and i while w and e still print.
	 */
	public static int LOG_LEVEL = Log.VERBOSE;

	public static final int VERBOSE = Log.VERBOSE;
	public static final int DEBUG = Log.DEBUG;
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	private static final String TAG = "KYT-Logger";

	/**
	 * 创建日志tag
	 *
	 * @return
	 */
	private static String createLogTag() {
		String logTag = null;
		try {
			// Frame 0 is this method and frame 1 is the public v/d/i/w/e method, so frame 2 is the
			// code that called the logger; this holds only while the public method calls here
			// directly. For example, "com.x.MainActivity" is cut to "MainActivity" and the tag
			// becomes "KYT-MainActivity".
			logTag = new Throwable().getStackTrace()[2].getClassName();
			// 去掉包名部分
			int lastIndex = logTag.lastIndexOf('.');
			if (lastIndex != -1) {
				logTag = logTag.substring(lastIndex + 1);
			}
		} catch (Exception e) {
			Log.w(TAG, e);
			logTag = null;
		}
		// If reading the stack failed, logTag is null and string concatenation yields the tag
		// "KYT-null" rather than throwing.
		return "KYT-" + logTag;
	}

	/**
	 * 创建日志内容
	 *
	 * @param logMsg 日志内容
	 * @return
	 */
	private static String createLogMsg(String logMsg) {
		StringBuffer msgBuffer = new StringBuffer();
		try {
			// Frame 2 is the caller of the public logging method, by the same frame count as
			// createLogTag; the result looks like "[onCreate:42]hello".
			StackTraceElement[] eles = new Throwable().getStackTrace();
			msgBuffer.append("[");
			msgBuffer.append(eles[2].getMethodName());
			msgBuffer.append(":");
			msgBuffer.append(eles[2].getLineNumber());
			msgBuffer.append("]");
			msgBuffer.append(logMsg);
		} catch (Exception e) {
			// On failure the buffer keeps whatever was appended before the exception, so the
			// message may be partial or empty.
			Log.w(TAG, e);
		}
		return msgBuffer.toString();
	}

	/**
	 * 生成错误调用栈日志
	 * @param tr
	 * @return
	 */
	private static String createLogMsg(Throwable tr) {
		return createLogMsg(getStackTraceString(tr));
	}

	/**
	 * VERBOSE日志信息
	 *
	 * @param traceMsg
	 */
	public static void v(String traceMsg) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			Log.v(createLogTag(), createLogMsg(traceMsg));
		}
	}

	/**
	 * VERBOSE日志信息
	 *
	 * @param traceMsg
	 * @param tr
	 */
	public static void v(String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			Log.v(createLogTag(), createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * VERBOSE日志信息
	 *
	 * @param logTag   日志Tag
	 * @param traceMsg
	 */
	public static void v(String logTag, String traceMsg) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			Log.v(logTag, createLogMsg(traceMsg));
		}
	}

	/**
	 * VERBOSE日志信息
	 *
	 * @param logTag   日志Tag
	 * @param traceMsg
	 * @param tr
	 */
	public static void v(String logTag, String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			Log.v(logTag, createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * VERBOSE 日志信息
	 * @param tag
	 * @param msg
	 * @param isPrintAll
	 */
	public static void v(String tag, String msg, boolean isPrintAll) {
		// With isPrintAll true the message goes out unchanged, without the "[method:line]" prefix.
		if (LOG_LEVEL <= Log.VERBOSE) {
			if (isPrintAll) {
				Log.v(tag, msg);
			} else {
				Log.v(tag, createLogMsg(msg));
			}

		}
	}

	/**
	 * DEBUG日志信息
	 *
	 * @param traceMsg
	 */
	public static void d(String traceMsg) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(createLogTag(), createLogMsg(traceMsg));
		}
	}

	/**
	 * DEBUG日志信息
	 *
	 * @param traceMsg
	 * @param tr
	 */
	public static void d(String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(createLogTag(), createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * DEBUG日志信息
	 *
	 * @param logTag   日志Tag
	 * @param traceMsg
	 */
	public static void d(String logTag, String traceMsg) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(logTag, createLogMsg(traceMsg));
		}
	}


	/**
	 * DEBUG日志信息
	 *
	 * @param logTag 日志Tag
	 * @param msg
	 * @param isPrintAll 是否打印未处理的内容
	 */
	public static void d(String logTag, String msg, boolean isPrintAll) {
		if (LOG_LEVEL <= Log.DEBUG) {
			if (isPrintAll) {
				Log.d(logTag, msg);
			} else {
				Log.d(logTag, createLogMsg(msg));
			}
		}
	}

	/**
	 * DEBUG日志信息
	 *
	 * @param logTag   日志Tag
	 * @param traceMsg
	 * @param tr
	 */
	public static void d(String logTag, String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(logTag, createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * INFO日志信息
	 *
	 * @param traceMsg
	 */
	public static void i(String traceMsg) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(createLogTag(), createLogMsg(traceMsg));
		}
	}

	/**
	 * INFO日志信息
	 *
	 * @param traceMsg
	 * @param tr
	 */
	public static void i(String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(createLogTag(), createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * INFO日志信息
	 *
	 * @param logTag   日志Tag
	 * @param traceMsg
	 */
	public static void i(String logTag, String traceMsg) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(logTag, createLogMsg(traceMsg));
		}
	}

	/**
	 * Despite its name, is4000Split only chooses the raw message over the prefixed one.
	 * handleLogMsg passes true so that split chunks carry no prefix.
	 */
	public static void i(String logTag, String msg, boolean is4000Split) {
		if (LOG_LEVEL <= Log.INFO) {
			if (is4000Split) {
				Log.i(logTag, msg);
			} else {
				Log.i(logTag, createLogMsg(msg));
			}
		}
	}

	/**
	 * INFO日志信息
	 *
	 * @param logTag   日志Tag
	 * @param traceMsg
	 * @param tr
	 */
	public static void i(String logTag, String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(logTag, createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * WARN日志信息
	 *
	 * @param traceMsg
	 */
	public static void w(String traceMsg) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(createLogTag(), createLogMsg(traceMsg));
		}
	}

	/**
	 * WARN日志信息
	 *
	 * @param traceMsg
	 * @param tr
	 */
	public static void w(String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(createLogTag(), createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * WARN日志信息
	 *
	 * @param logTag   日志Tag
	 * @param traceMsg
	 */
	public static void w(String logTag, String traceMsg) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(logTag, createLogMsg(traceMsg));
		}
	}

	public static void w(String logTag, String msg, boolean is4000Split) {
		if (LOG_LEVEL <= Log.WARN) {
			if (is4000Split) {
				Log.w(logTag, msg);
			} else {
				Log.w(logTag, createLogMsg(msg));
			}
		}
	}

	/**
	 *  WARN日志信息
	 * @param logTag
	 * @param traceMsg
	 * @param tr
	 */
	public static void w(String logTag, String traceMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(logTag, createLogMsg(traceMsg), tr);
		}
	}

	/**
	 * ERROR日志信息
	 *
	 * @param errMsg 错误信息
	 */
	public static void e(String errMsg) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(createLogTag(), createLogMsg(errMsg));
		}
	}

	/**
	 * ERROR日志信息
	 *
	 * @param tr 异常信息
	 */
	public static void e(Throwable tr) {
		// The whole stack trace text of tr becomes the message body.
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(createLogTag(), createLogMsg(tr));
		}
	}

	/**
	 * ERROR日志信息
	 *
	 * @param errMsg 错误信息
	 * @param tr     异常信息
	 */
	public static void e(String errMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(createLogTag(), createLogMsg(errMsg), tr);
		}
	}

	/**
	 * ERROR日志信息
	 *
	 * @param logTag 日志Tag
	 * @param msg    错误信息
	 */
	public static void e(String logTag, String msg) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(logTag, createLogMsg(msg));
		}
	}

	/**
	 *
	 * @param logTag
	 * @param msg
	 * @param is4000Split
	 */
	public static void e(String logTag, String msg, boolean is4000Split) {
		if (LOG_LEVEL <= Log.ERROR) {
			if (is4000Split) {
				Log.e(logTag, msg);
			} else {
				Log.e(logTag, createLogMsg(msg));
			}
		}
	}

	/**
	 * ERROR日志信息
	 *
	 * @param logTag 日志Tag
	 * @param errMsg 错误信息
	 * @param tr     异常信息
	 */
	public static void e(String logTag, String errMsg, Throwable tr) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(logTag, createLogMsg(errMsg), tr);
		}
	}

	/**
	 * 获取异常的堆栈信息
	 *
	 * @param tr 异常信息
	 * @return
	 */
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	/**
	 * 处理过长的日志字符串换行输出
	 *
	 * @param tag
	 * @param msg
	 */
	public static void handleLogMsg(String tag, String msg) {
		// Chunks go through i(..., true), so they are raw and at INFO level; if LOG_LEVEL is above
		// INFO, nothing is printed. A null msg throws here.
		if (msg.length() <= 4000) {
			i(tag, msg, true);
			return;
		}

		// A 9500-character message prints as 4000, 4000 and then, after the loop, 1500. An exactly
		// 8000-character message leaves an empty string that is still logged once.
		while (msg.length() > 4000) {
			String stringOne = msg.substring(0, 4000);
			msg = msg.substring(4000, msg.length());
			i(tag, stringOne, true);
		}

		i(tag, msg, true);
	}

	/**
	 * 处理过长的文件内容（日志文件换行输出）
	 *
	 * @param content
	 * @return
	 */
	private static String handleLogFileContent(String content) {
		// Inserts a newline after every 600 characters: 1300 characters become 600 + "\n" + 600 +
		// "\n" + 100. Exactly 1200 characters end with "\n" followed by nothing.
		if (content.length() <= 600) {
			return content;
		}
		StringBuilder builder = new StringBuilder();
		while (content.length() > 600) {
			String stringOne = content.substring(0, 600);
			builder.append(stringOne);
			builder.append("\n");
			content = content.substring(600, content.length());
		}
		builder.append(content);
		return builder.toString();

	}

	/**
	 * Name of the session log file. It is set on the first file write and reused until
	 * clearPluginsLogTime resets it to null, so one session appends to one file per day directory.
	 */
	private static String h5LogFileName = null;
	/**
	 * Default for saveFile in logPlugins(tag, msg); it is changed through setPluginDebug.
	 */
	private static boolean isPluginDebuggable = false;
	/**
	 * One worker thread runs queued tasks one at a time in submission order, so file appends and
	 * deletions never overlap.
	 */
	private static ExecutorService singleThread = Executors.newSingleThreadExecutor();

	/**
	 * 清空当前日志文件名
	 */
	public static void clearPluginsLogTime() {
		h5LogFileName = null;
	}

	/**
	 * 记录插件日志
	 *
	 * @param tag 标签(TAG)
	 * @param msg 日志内容
	 */
	public static void logPlugins(String tag, String msg) {
		logPlugins(tag, msg, isPluginDebuggable);
	}

	/**
	 * 记录插件日志
	 *
	 * @param tag      标签(TAG)
	 * @param msg      日志内容
	 * @param saveFile 是否保存文件
	 */
	public static void logPlugins(final String tag, final String msg, final boolean saveFile) {

		Runnable logThd = new Runnable() {
			@Override
			public void run() {
				try {
					// 能输出到日志就输出到日志
					handleLogMsg(tag, msg);
					if (!saveFile) {
						return;
					}
					// 输出到H5文件中
					StringBuilder logPathBuilder = new StringBuilder();
					logPathBuilder.append(getH5DataLogPath());
					logPathBuilder.append(FileUtils.SEP);
					logPathBuilder.append(DateUtils.getToday());

					StringBuilder logFileBuilder = new StringBuilder();
					// The first write of a session picks a name from the current time.
					if (TextUtils.isEmpty(h5LogFileName)) {
						logFileBuilder.append(DateUtils.getFileNameTimeFormat(new Date()));
						logFileBuilder.append(".log");
						h5LogFileName = logFileBuilder.toString();
					}

					StringBuilder builder = new StringBuilder();
					builder.append("--[");
					builder.append(DateUtils.getDefaultTimeMilliFormat(new Date()));
					builder.append("]");
					builder.append("--[");
					builder.append(tag);
					builder.append("]");
					builder.append("--[");
					builder.append(msg);
					builder.append("]--");

					StringBuilder logNameBuiler = new StringBuilder();
					logNameBuiler.append(logPathBuilder);
					logNameBuiler.append(FileUtils.SEP);

					logNameBuiler.append(h5LogFileName);

					String logFileName = logNameBuiler.toString();
					// If the session file is not in today's directory, for example on the first
					// write or after the date moves to a new directory, a fresh time-based name is
					// chosen. Each day directory therefore starts its own file.
					if (!FileUtils.isFileExist(logFileName)) {
						logFileBuilder.setLength(0);
						logFileBuilder.append(DateUtils.getFileNameTimeFormat(new Date()));
						logFileBuilder.append(".log");
						h5LogFileName = logFileBuilder.toString();

						logNameBuiler.setLength(0);
						logNameBuiler.append(logPathBuilder);
						logNameBuiler.append(FileUtils.SEP);
						logNameBuiler.append(h5LogFileName);
					}

					// The entry has the form "--[time]--[tag]--[msg]--" and is wrapped every 600
					// characters before it is written.
					FileUtils.writeFile(handleLogFileContent(builder.toString()), logNameBuiler.toString(), true, true);
				} catch (Exception e) {
					// Exceptions are logged and not rethrown, so the worker thread keeps serving
					// later tasks.
					Logger.e(e.getMessage(), e);
				}

			}
		};
		// Returns at once; the output appears later, when the executor reaches this task.
		singleThread.execute(logThd);
	}

	/**
	 * 判断当前是否可调试
	 *
	 * @return 是否可调试
	 */
	public static boolean isPluginDebug() {
		return isPluginDebuggable;
	}

	/**
	 * 设置当前是否可调试
	 *
	 * @param isDebug 是否可调试
	 */
	public static void setPluginDebug(boolean isDebug) {
		isPluginDebuggable = isDebug;
	}

	/**
	 * 删除多天之前的日志文件
	 *
	 * @param otherDay 创建日期之前的天数(正数会按负数处理)
	 */
	public static void deleteLogFiles(final int otherDay) {
		Runnable clearLogThd = new Runnable() {

			@Override
			public void run() {
				try {
					FileUtils.deleteFileFilter(getH5DataLogPath(), new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							Logger.d("LogFiles", "dir:" + dir.getAbsolutePath());
							Logger.d("LogFiles", "filename:" + filename);
							// The file name without its extension is compared as a string against
							// the reference date. This matches chronological order only if both
							// use the same sortable format.
							String nameTemp = FileUtils.getFileNameWithoutExtension(filename, "");
							int otherDayTemp = otherDay;
							// Positive and negative inputs mean the same thing: 7 and -7 both
							// become -7.
							if (otherDayTemp > 0) {
								otherDayTemp = 0 - otherDayTemp;
							}
							// 比较文件名
							String referenceDate = DateUtils.getOtherDay(otherDayTemp);
							int compareResult = referenceDate.compareTo(nameTemp);
							// The filter accepts, and so selects for deletion, each name that
							// sorts at or before the reference date.
							return (compareResult >= 0);
						}
					}, false);
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		};
		singleThread.execute(clearLogThd);
	}

	/**
	 * 记录程序最后一次编译时间信息
	 */
	public static void remarkBuildInfo() {
		Runnable remarkThd = new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("version", Utils.getAppVersionName());
					jObj.put("time", Utils.getAppBuildTime());
					// Writes the version and build time as JSON indented by 4 spaces.
					FileUtils.writeFile(jObj.toString(4), FileUtils.getH5DataPath() + "/BuildInfo.txt");

				} catch (Exception e) {
				}
			}
		};
		// Runs on Utils' thread pool rather than singleThread, so it is not ordered with the log
		// tasks. Any failure is swallowed without a log.
		Utils.getThreadPool().execute(remarkThd);
	}


	private static String getH5DataLogPath() {
		StringBuilder builder = new StringBuilder();
		builder.append(FileUtils.getH5DataPath());
		builder.append("/log");
		File file = new File(builder.toString());
		// Creates <H5 data path>/log on demand, so callers can build file paths under it; the path
		// string is returned either way.
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		return builder.toString();
	}

	/**
	 * 判断当前所运行的项目是否为Debug模式运行（固定返回true）
	 * @return  true
	 */
	public static boolean isDebuggable() {
		return true;
	}


}
