/*
 * Wraps HttpURLConnection for one-shot requests and file downloads. The synchronous post and get
 * return the response stream on status 200 and null otherwise, while their two-argument overloads
 * run on a shared, lazily created cached thread pool and report through HttpCallbackListener on a
 * pool thread. download, downloadWithProgress and getFile each copy the body in 1 KB chunks into a
 * file from FileUtils.createBlankFile, then move it to the target path with FileUtils.renameFile.
 * downloadWithProgress reports its stages to an Android Handler using the four
 * HANDLER_DOWNLOAD_PROGRESS codes. isHttpUrl, getMimeType and getFileName are pure string and
 * header helpers.
 */
package com.selritia.ydt.utils.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
	/**
	 * Shared by both asynchronous overloads; created on the first asynchronous call and not shut
	 * down here, so later requests reuse its idle threads.
	 */
	private static ExecutorService cachedExecutors;
	
	/**
	 * 下载进度 开始
	 */
	public static final int HANDLER_DOWNLOAD_PROGRESS_START = 33644698;
	/**
	 * 下载进度 加载中
	 */
	public static final int HANDLER_DOWNLOAD_PROGRESS_LOADING = 33644699;
	/**
	 * 下载进度 结束
	 */
	public static final int HANDLER_DOWNLOAD_PROGRESS_END = 33644700;
	/**
	 * 下载进度 错误
	 */
	public static final int HANDLER_DOWNLOAD_PROGRESS_ERROR = 33644701;
	
	/**
	 * 发送Post请求
	 */
	public static InputStream post(String url) {
		// Returns null after logging on any non-200 status or exception; on success the connection
		// is left open so the returned stream stays readable, and the caller must close it.
		InputStream in = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(20000);
			con.setDoInput(true);
			// No request body is written; the request goes out when getResponseCode connects.
			con.setRequestMethod("POST");
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
			} else throw new Exception(code + " " + con.getResponseMessage());
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		}
		return in;
	}
	
	/**
	 * 异步请求,实际以GET方式发送
	 */
	public static void post(final String url, final HttpCallbackListener listener) {
		// Whichever asynchronous overload runs first creates the pool; both use the same check.
		if (cachedExecutors == null)
			cachedExecutors = Executors.newCachedThreadPool();
		cachedExecutors.execute(new Runnable(){
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(60 * 1000);
					con.setReadTimeout(60 * 1000);
					con.setDoInput(true);
					int code = con.getResponseCode();
					// 404 is turned into an exception here; other 4xx and 5xx statuses make
					// getInputStream throw, so they also reach onFailure, with code 0 rather than
					// the real status.
					if (code == HttpURLConnection.HTTP_NOT_FOUND) throw new Exception("404");
					InputStream in = con.getInputStream();
					// onSuccess runs on the pool thread, not the caller's, and receives the stream
					// still open; nothing here closes it or the connection.
					if (listener != null) listener.onSuccess(code, in);
				} catch (Exception ex) {
					// Unlike the GET overload, the failure is not logged here; the listener is the
					// only report.
					if (listener != null) listener.onFailure(0, ex);
				}
			}
		});
	}
	
	/**
	 * 发送Get请求
	 */
	public static InputStream get(String url) {
		// Same contract as the synchronous post: null after logging on failure, and an open stream
		// the caller must close on 200.
		InputStream in = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(20000);
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
			} else throw new Exception(code + " " + con.getResponseMessage());
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		}
		return in;
	}
	
	/**
	 * 发送Get请求
	 */
	public static void get(final String url, final HttpCallbackListener listener) {
		if (cachedExecutors == null)
			cachedExecutors = Executors.newCachedThreadPool();
		cachedExecutors.execute(new Runnable(){
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(60 * 1000);
					con.setReadTimeout(60 * 1000);
					con.setDoInput(true);
					int code = con.getResponseCode();
					// Same status handling as the asynchronous post: 404 and other error statuses
					// both end in onFailure with code 0.
					if (code == HttpURLConnection.HTTP_NOT_FOUND) throw new Exception("404");
					InputStream in = con.getInputStream();
					if (listener != null) listener.onSuccess(code, in);
				} catch (Exception ex) {
					Logger.e(ex.getMessage(), ex);
					if (listener != null) listener.onFailure(0, ex);
				}
			}
		});
	}
	
	/**
	 * 下载文件,同步,在子线程运行
	 * @param url 文件地址
	 * @param filePath 保存地址
	 * @return 是否下载成功
	 */
	public static boolean download(String url, String filePath) {
		// Blocks the caller until the whole body is written; returns true only when the copy
		// finished and renameFile reported success, false on non-200, I/O failure or rename
		// failure.
		InputStream in = null;
		File file = null;
		OutputStream out = null;
		HttpURLConnection con = null;
		boolean succeed = false;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(20000);
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// The body goes to a blank temporary file first and is moved to filePath only
				// after the copy loop ends, so an exception mid-copy never reaches the rename.
				file = FileUtils.createBlankFile("");
				in = con.getInputStream();
				out = new FileOutputStream(file);
				byte[] bytes = new byte[1024];
				int length;
				while ((length = in.read(bytes)) != -1) out.write(bytes, 0, length);
				
				if (file != null && file.exists()) {
					succeed = FileUtils.renameFile(file, filePath);
				}
			} else throw new Exception(code + " " + con.getResponseMessage());
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		} finally {
			// Runs on every outcome: closes both streams, passes the temporary file to deleteFile
			// and disconnects; file is still null when the status was not 200.
			FileUtils.safeCloseStream(out);
			FileUtils.safeCloseStream(in);
			FileUtils.deleteFile(file, false);
			if (con != null) con.disconnect();
		}
		return succeed;
	}
	
	/**
	 * 下载文件,同步,在子线程中运行
	 */
	public static void downloadWithProgress(Handler handler, String url, String filePath) {
		// The handler receives START with obj set to the content length, LOADING messages with obj
		// set to a step counter, and then one END if the rename succeeded or one ERROR on any
		// failure.
		InputStream in = null;
		File file = null;
		OutputStream out = null;
		int count = 0;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(20000);
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				int max = con.getContentLength();
				in = con.getInputStream();
				if (in != null) {
					handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS_START, max));
					file = FileUtils.createBlankFile("");
					out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int downloadSize = 0, current = 0;
					while ((downloadSize = in.read(buffer)) != -1) {
						out.write(buffer, 0, downloadSize);
						current += downloadSize;
						// count is a step number that catches up by at most one per read: the
						// first chunk always sends 1, and later chunks send the next step while
						// percent minus one is at least count. Example: max 10000, current 2048
						// gives 2048*100/10000 - 1 = 19 >= 1, so 2 is sent. 100L keeps the product
						// in long range for large files. With an unknown length (-1) the quotient
						// is negative, so only the first LOADING is sent.
						if (count == 0 || current * 100L / max - 1 >= count) {
							 count++;
							 Logger.d("updateCount:" + count);
							 handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS_LOADING, count));
						}
					}
					// Closed before renaming so the written data is in the file; the finally block
					// tolerates closing them again.
					out.close();
					in.close();
					if (file != null && file.exists()) {
						if (FileUtils.renameFile(file, filePath))
							handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS_END));
						else handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS_ERROR));
					} else handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS_ERROR));
				} else handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS_ERROR));
			} else throw new Exception(code + " " + con.getResponseMessage());
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
			// Any exception, including the non-200 status thrown above, reports ERROR with no
			// payload.
			handler.sendMessage(handler.obtainMessage(HANDLER_DOWNLOAD_PROGRESS_ERROR));
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception ex) {
				Logger.e(ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * 下载网络文件，并移动到目标文件夹中
	 * @param url 文件地址
	 * @param filePath 重命名后的文件路径
	 * @return 重命名文件（不存在则返回空）
	 */
	public static File getFile(String url, String filePath) {
		// Returns the File for filePath only when the status is 200, the copy finishes and
		// renameFile succeeds; every other path returns null, and exceptions are printed to stderr
		// rather than sent to the Logger.
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(60 * 1000);
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = con.getInputStream();
				File file = FileUtils.createBlankFile("");
				OutputStream out = new FileOutputStream(file);
				byte[] bytes = new byte[1024];
				int length;
				while ((length = in.read(bytes)) != -1) out.write(bytes, 0, length);
				out.close();
				in.close();
				if (file != null && file.exists()) {
					File renameFile = new File(filePath);
					if (FileUtils.renameFile(file, renameFile))
						return renameFile;
				}
			} else {
				throw new Exception(code + " " + con.getResponseMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 是否以HTTP开始的url
	 */
	@SuppressLint("DefaultLocale")
	public static boolean isHttpUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		else return url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:");
	}
	
	/**
	 * 返回文件类型
	 * @param fileName 文件名
	 */
	@SuppressLint("DefaultLocale")
	public static String getMimeType(String fileName) {
		String mimeType = null;
		// fileName must not be null. Matching is by suffix and ignores case, so "A.JPG" gives
		// image/jpeg, and any unlisted suffix such as .png falls through to text/html.
		String fileNameLower = fileName.toLowerCase();
		if (fileNameLower.endsWith(".jpeg") || fileNameLower.endsWith(".jpg"))
			mimeType = "image/jpeg";
		else if (fileNameLower.endsWith(".gif"))
			mimeType = "image/gif";
		else {
			if (fileNameLower.endsWith(".js"))
				mimeType = "text/javascript";
			else {
				if (fileNameLower.endsWith(".css"))
					mimeType = "text/css";
				else mimeType = "text/html";
			}
		}
		return mimeType;
	}
	
	/**
	 * 获取远程资源文件名称
	 */
	public static String getFileName(String url, HttpURLConnection conn) {
		String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
		if ((filename == null) || ("".equals(filename.trim()))) {
			String disposition = null;
			for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
				// Header names are compared ignoring case; if several match, the last one wins and
				// only its first value is used.
				if ("content-disposition".equalsIgnoreCase(entry.getKey()))
					disposition = entry.getValue().get(0);
			}
			// 获取Content-Disposition中的文件名
			try {
				// The leading greedy .* makes group 1 everything after the last "filename=",
				// including any quotes the server sent. Without a Content-Disposition header,
				// disposition is null, matcher throws, and a random UUID name ending in .tmp is
				// used. A header without filename= leaves the name empty.
				Pattern p = Pattern.compile(".*filename=(.*)");
				Matcher m = p.matcher(disposition);
				if (m.find())
					filename = m.group(1);
			} catch (Exception ex) {
				filename = UUID.randomUUID().toString() + ".tmp";
			}
		}
		return filename;
	}
}
