/*
 * Serves requests to look up, download, delete, clear and list cached image and audio files kept
 * in a media folder inside the offline resource directory. start parses a JSON argument string on
 * a pooled thread and dispatches on its action code to one handler. Each handler resolves the
 * folder that fileType selects and answers through the CallbackContext. The single-file actions
 * join the file name to that folder and, when the type is known, reject paths that leave it. The
 * folder actions strip the trailing slash before deleting or walking the folder. The media folder
 * path is computed once and cached, and destroy shuts the executors down.
 */
package com.selritia.ydt.cordova.plugin.resources;

import android.text.TextUtils;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.DateUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.network.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkFileHandler {

	// 图片类型
	private static final int FILE_TYPE_IMAGE = 0;
	// 音频类型
	private static final int FILE_TYPE_AUDIO = 1;

	// 获取资源
	private static final int FILE_ACTION_GET = 0;
	// 缓存资源
	private static final int FILE_ACTION_SET = 1;
	// 删除资源
	private static final int FILE_ACTION_DELETE = 2;
	// 清空存储
	private static final int FILE_ACTION_CLEAR = 3;
	// 获取文件夹信息
	private static final int FILE_ACTION_GET_ITEMS = 4;

	/**
	 * 激活，初始化
	 */
	public void start(final String args, final CallbackContext callbackContext) {
		final Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject(args);
					// 函数执行的动作，设置或者获取,删除
					int action = data.optInt("action", -1);
					// A missing fileType becomes -1, which matches neither folder type: the
					// single-file handlers are left with no resolved path, and the folder handlers
					// report that the type does not exist.
					int fileType = data.optInt("fileType", -1);
					// The null fallback keeps a missing fileName null, so the handlers' empty-name
					// check rejects it.
					String fileName = data.optString("fileName", null);

					switch (action) {
					case FILE_ACTION_GET: {
						getStore(fileType, fileName, callbackContext);
						break;
					}
					case FILE_ACTION_SET: {
						// downloadUrl is read only for the SET action; without a fallback a
						// missing key gives an empty string.
						String downloadUrl = data.optString("downloadUrl");
						setStore(fileType, fileName, downloadUrl, callbackContext);
						break;
					}
					case FILE_ACTION_DELETE: {
						deleteStore(fileType, fileName, callbackContext);
						break;
					}
					case FILE_ACTION_CLEAR: {
						clearStore(fileType, callbackContext);
						break;
					}
					case FILE_ACTION_GET_ITEMS: {
						getItems(fileType, callbackContext);
						break;
					}
					default: {
						PluginUtils.sendInvalidParamResult(callbackContext, "action = " + action);
						break;
					}
					}
				} catch (Exception e) {
					// A JSON parse failure, or any exception thrown by a handler, ends here and
					// answers with a generic invalid-parameter result.
					Logger.e(e.getMessage(), e);
					PluginUtils.sendInvalidParamResult(callbackContext);
				}

			}
		};
		// Requests run on the shared fixed pool, so several can run at once and their callbacks
		// may arrive in any order.
		getFixedThreadPool().execute(task);
	}

	/** 销毁 */
	public void destroy() {
		// shutdownNow interrupts running tasks and drops queued ones; the field keeps the
		// shut-down executor, so start must not be called after destroy.
		if (mFixedThreadPool != null) {
			mFixedThreadPool.shutdownNow();
		}
		if (mSingleThread != null) {
			mSingleThread.shutdownNow();
		}
	}

	/**
	 * 获取资源
	 */
	private void getStore(int type, String fileName, CallbackContext callbackContext) {
		Logger.d("type:" + type + ",fileName:" + fileName);
		// 1.错误验证
		if (TextUtils.isEmpty(fileName)) {
			Logger.w("fileName:" + fileName + "--> file name is null");
			PluginUtils.sendResult(callbackContext, null, "file name is null", false);
			return;
		}

		// 文件全路径
		String filePath = null;
		// An unknown type leaves filePath null, which also skips the containment check below.
		switch (type) {
		case FILE_TYPE_IMAGE:
			filePath = getImageStorage() + fileName;
			break;
		case FILE_TYPE_AUDIO:
			filePath = getAudioStorage() + fileName;
			break;
		}

		// Canonical paths resolve ".." segments, so a name such as "../x" that escapes the image
		// folder is rejected before any file is touched.
		if (filePath != null && !isWithinStorage(type, filePath)) {
			Logger.w("fileName:" + fileName + "--> file name is invalid");
			PluginUtils.sendResult(callbackContext, null, "file name is invalid", false);
			return;
		}

		// 2.如果有，返回本地资源路径
		boolean isExists = FileUtils.isFileExist(filePath);
		Logger.d("filePath:" + filePath + "--> isExists? " + isExists);
		// The path is returned even when the file is missing; the flag tells the caller whether it
		// exists.
		PluginUtils.sendResult(callbackContext, filePath, isExists);

	}

	/**
	 * 缓存资源
	 */
	private void setStore(int type, String fileName, String downloadUrl, CallbackContext callbackContext) {
		Logger.d("type:" + type + ",fileName:" + fileName + ",downloadUrl:" + downloadUrl);
		// 1.错误验证
		if (TextUtils.isEmpty(fileName)) {
			Logger.w("fileName:" + fileName + "--> file name is null");
			PluginUtils.sendResult(callbackContext, null, "file name is null", false);
			return;
		}

		// 文件全路径
		String filePath = null;
		switch (type) {
		case FILE_TYPE_IMAGE:
			filePath = getImageStorage() + fileName;
			break;
		case FILE_TYPE_AUDIO:
			filePath = getAudioStorage() + fileName;
			break;
		}

		if (filePath != null && !isWithinStorage(type, filePath)) {
			Logger.w("fileName:" + fileName + "--> file name is invalid");
			PluginUtils.sendResult(callbackContext, null, "file name is invalid", false);
			return;
		}

		// 2.下载并且保存到本地
		boolean isDownload = HttpUtils.download(downloadUrl, filePath);
		Logger.d("filePath:" + filePath + ",downloadUrl:" + downloadUrl + "--> isDownloaded? " + isDownload);
		// The target path is returned together with the download's success flag.
		PluginUtils.sendResult(callbackContext, filePath, isDownload);

	}

	/**
	 * 删除资源
	 */
	private void deleteStore(int type, String fileName, CallbackContext callbackContext) {
		Logger.d("type:" + type + ",fileName:" + fileName);
		// 1.错误验证
		if (TextUtils.isEmpty(fileName)) {
			Logger.w("fileName:" + fileName + "--> file name is null");
			PluginUtils.sendResult(callbackContext, null, "file name is null", false);
			return;
		}

		// 文件全路径
		String filePath = null;
		switch (type) {
		case FILE_TYPE_IMAGE:
			filePath = getImageStorage() + fileName;
			break;
		case FILE_TYPE_AUDIO:
			filePath = getAudioStorage() + fileName;
			break;
		}

		if (filePath != null && !isWithinStorage(type, filePath)) {
			Logger.w("fileName:" + fileName + "--> file name is invalid");
			PluginUtils.sendResult(callbackContext, null, "file name is invalid", false);
			return;
		}

		// 2.删除
		boolean isDelete = FileUtils.deleteFile(filePath, true);
		Logger.d("filePath:" + filePath + "--> isDeleted? " + isDelete);
		// The resolved path is returned with the delete result, whether or not the delete
		// succeeded.
		PluginUtils.sendResult(callbackContext, filePath, isDelete);

	}

	/**
	 * 清空存储
	 */
	private void clearStore(int type, CallbackContext callbackContext) {
		// 1.错误验证
		String path = null;
		switch (type) {
		case FILE_TYPE_IMAGE:
			path = getImageStorage();
			break;
		case FILE_TYPE_AUDIO:
			path = getAudioStorage();
			break;
		}
		if (path == null) {
			Logger.w("type:" + type + "--> file type is not exist");
			PluginUtils.sendResult(callbackContext, null, "file type is not exist", false);
			return;
		}
		// Drops the trailing "/" added by the storage getters, so ".../media/image/" becomes
		// ".../media/image" before the folder is cleared.
		path = path.substring(0, path.length() - 1);
		// 2.开始清空
		boolean isClear = FileUtils.deleteFile(path, false);
		Logger.d("path:" + path + "--> isCleared? " + isClear);

		// 3.返回结果
		PluginUtils.sendResult(callbackContext, isClear);

	}

	/**
	 * 获取指定文件夹大小
	 */
	@SuppressWarnings("unused")
	private void getSize(int type, CallbackContext callbackContext) {
		// 1.错误验证
		String path = null;
		switch (type) {
		case FILE_TYPE_IMAGE:
			path = getImageStorage();
			break;
		case FILE_TYPE_AUDIO:
			path = getAudioStorage();
			break;
		}
		if (path == null) {
			Logger.w("type:" + type + "--> file type is not exist");
			PluginUtils.sendResult(callbackContext, null, "file type is not exist", false);
			return;
		}
		path = path.substring(0, path.length() - 1);
		// 2.计算占用空间
		File file = new File(path);
		// The size is sent back as a decimal string with a success flag of true.
		long size = FileUtils.getUsageSpace(file);

		Logger.d("result:" + size);
		// 3.返回结果
		PluginUtils.sendResult(callbackContext, size + "", true);
	}

	/**
	 * 获取文件夹资源详情
	 */
	private void getItems(int type, CallbackContext callbackContext) {
		// 1.错误验证
		String path = null;
		switch (type) {
		case FILE_TYPE_IMAGE:
			path = getImageStorage();
			break;
		case FILE_TYPE_AUDIO:
			path = getAudioStorage();
			break;
		}
		if (path == null) {
			Logger.w("type:" + type + "--> file type is not exist");
			PluginUtils.sendResult(callbackContext, null, "file type is not exist", false);
			return;
		}
		// 2.获取指定路径的资源详细

		List<JSONObject> resultList;
		long totalSize = 0;
		// The trailing slash is removed so that File names the folder itself.
		path = path.substring(0, path.length() - 1);
		JSONObject result = new JSONObject();

		resultList = getFileInfoList(path);

		JSONObject item;
		// Sums the per-file sizes, counting an entry without a size as 0; for example, files of
		// 100 and 250 bytes give a totalSize of 350.
		for (int i = 0; i < resultList.size(); i++) {
			item = resultList.get(i);
			if (item != null) {
				totalSize += item.optLong("size", 0);
			}
		}

		// The result has the form {"totalSize": n, "list": [entries]}; if a put fails, the partly
		// filled object is still sent.
		try {
			result.put("totalSize", totalSize);
			result.put("list", new JSONArray(resultList));
		} catch (JSONException e) {
			Logger.e(e);
		}

		// 3.返回结果
		PluginUtils.sendResult(callbackContext, result, true);
	}

	// 获取文件信息
	private List<JSONObject> getFileInfoList(String filePath) {
		// The walk is depth first. A file yields one entry with its size, modified date and bare
		// name. A directory yields the entries of every file beneath it but none for itself, and a
		// missing path yields an empty list.
		List<JSONObject> resultList = new ArrayList<JSONObject>();
		File file = new File(filePath);
		if (!file.exists()) {
			return resultList;
		}
		if (file.isFile()) {
			JSONObject item = new JSONObject();
			try {
				item.put("size", file.length());
				item.put("date", DateUtils.getDateTimeFromMillis(file.lastModified()));
				item.put("name", file.getName());
			} catch (Exception e) {
				Logger.e(e);
			}
			// The puts run in the order size, date, name, so if an earlier put throws, no name is
			// stored and the entry is dropped.
			if (!item.isNull("name")) {
				resultList.add(item);
			}

		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null for an unreadable directory, so such a folder contributes
			// nothing.
			if (files != null) {
				for (File f : files) {

					resultList.addAll(getFileInfoList(f.getAbsolutePath()));
				}
			}
		}

		return resultList;
	}

	// 判断文件路径是否位于对应类型的存储目录内
	private boolean isWithinStorage(int type, String filePath) {
		// Any type other than image is checked against the audio folder; callers pass a non-null
		// path only when the type was image or audio.
		String storage = type == FILE_TYPE_IMAGE ? getImageStorage() : getAudioStorage();
		try {
			String basePath = new File(storage).getCanonicalPath();
			String targetPath = new File(filePath).getCanonicalPath();
			// Appending the separator stops a sibling such as ".../imageX" from matching
			// ".../image" and also rejects the folder itself. A path that cannot be canonicalized
			// counts as outside.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			Logger.e(e);
			return false;
		}
	}

	// image保存路径
	private String getImageStorage() {
		return getMediaDir() + "/image/";
	}

	// audio保存路径
	private String getAudioStorage() {
		return getMediaDir() + "/audio/";
	}

	private String mMediaDir;

	// 获取媒体保存的目录
	private String getMediaDir() {
		if (mMediaDir == null) {
			// FileUtils.getOfflineResourceDir is consulted only on the first call; later calls
			// reuse the cached value.
			mMediaDir = FileUtils.getOfflineResourceDir() + "/media";
		}
		return mMediaDir;
	}

	private ExecutorService mFixedThreadPool;
	private ExecutorService mSingleThread;

	private ExecutorService getFixedThreadPool() {
		if (mFixedThreadPool == null) {
			// Created on the first start, with a size that grows with the core count: on a 4-core
			// device it is 4 * 3 + 8 = 20 threads.
			mFixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3 + 8);
		}
		return mFixedThreadPool;
	}
}
