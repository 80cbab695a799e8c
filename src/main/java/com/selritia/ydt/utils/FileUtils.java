/*
 * Builds the app's storage paths and offers file reading, writing, moving, deleting, size and
 * cleanup helpers on top of them. Every failure is logged and turned into null or false rather
 * than thrown, except in getMD5 and the intent helpers. Reading and writing go through one
 * buffered copy loop, and the stream-taking methods close the streams they are given. Downloads
 * are meant to land in a temp file from createBlankFile and then be moved into place with
 * renameFile. The size and clean helpers cover the same five areas: internal and external cache,
 * internal and external files, and the WebView data folder.
 */
package com.selritia.ydt.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 文件工具类。应用的存储布局（外部存储）：
 * <pre>
 * {sdcard}/selritia                      getSelriTiaDataPath()：下载的安装包、音频
 * {sdcard}/selritia/synchronousClass     getSynchronousClassPath()：与旧版(AIR)共用的数据
 * {sdcard}/selritia/h5                   getH5DataPath()：日志、崩溃、录音、响应缓存、配置、账号
 * {filesDir}                             getKytFilesDir()：白名单
 * {filesDir}/offline                     getOfflineResourceDir()：离线H5、启动图、媒体、localstorage
 * </pre>
 */
public class FileUtils {

	public static final String SEP = "/";

	private static Context getContext() {
		return AppUtils.getInstance().getAppContext();
	}

	/**
	 * SD卡根目录，未挂载时为 null
	 */
	public static String getExternalStorage() {
		// Returns null when the card is absent, read-only or in any state other than mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getSelriTiaDataPath() {
		return getExternalStorage() + SEP + "selritia";
	}

	public static String getSynchronousClassPath() {
		return getSelriTiaDataPath() + SEP + "synchronousClass";
	}

	public static String getH5DataPath() {
		return getSelriTiaDataPath() + SEP + "h5";
	}

	public static String getH5ConfigPath() {
		return getH5DataPath() + SEP + "config.xml";
	}

	public static String getH5UserInfoXmlPath() {
		return getH5DataPath() + SEP + "userInfo.xml";
	}

	public static String getH5BaseUserAccountPath() {
		return getH5DataPath() + SEP + "account" + SEP + "baseUserAccounts.nl";
	}

	public static String getH5BaseUserLoginPath() {
		return getH5DataPath() + SEP + "account" + SEP + "baseUserLoginUser.nl";
	}

	public static String getKytFilesDir() {
		return getContext().getFilesDir().getAbsolutePath();
	}

	public static String getOfflineResourceDir() {
		return getKytFilesDir() + SEP + "offline";
	}

	public static boolean isFileExist(String path) {
		// Null and "" both count as not existing.
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/**
	 * 读取整个文件，不存在或读取失败时返回 null
	 */
	public static String getString(String path) {
		return path == null ? null : getString(new File(path));
	}

	public static String getString(File file) {
		return getString(file, file == null ? null : file.getPath());
	}

	/**
	 * @param name 日志里用来指出文件的名字
	 */
	public static String getString(File file, String name) {
		// Directories and missing paths both give null without any log entry.
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return getString(new FileInputStream(file), "UTF-8");
		} catch (Exception e) {
			Logger.e("read " + name + " failed", e);
			return null;
		}
	}

	/**
	 * 读取整个流（读完后关闭），charsetName 为 null 时使用默认编码
	 */
	public static String getString(InputStream in, String charsetName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
			// A null charset falls back to the platform default.
			return charsetName == null ? out.toString() : out.toString(charsetName);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		} finally {
			// The input stream is closed even when reading fails, so callers hand over ownership
			// of it.
			safeCloseStream(in);
		}
	}

	public static InputStream getInputStream(String content, String charsetName) {
		Charset charset = charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
		return new ByteArrayInputStream(content.getBytes(charset));
	}

	public static boolean writeFile(String content, String path) {
		return writeFile(content, path, false, false);
	}

	/**
	 * 写入文本（UTF-8），必要时创建上级目录
	 * @param append 追加到文件末尾
	 * @param newLine 在内容后加换行
	 */
	public static boolean writeFile(String content, String path, boolean append, boolean newLine) {
		if (content == null || path == null) {
			return false;
		}
		File file = new File(path);
		// The result of mkdirs is not checked; if the folder cannot be made, opening the stream
		// throws and the method returns false.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			// With append false, an existing file is truncated first.
			out = new FileOutputStream(file, append);
			out.write((newLine ? content + "\n" : content).getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			Logger.e(e);
			return false;
		} finally {
			safeCloseStream(out);
		}
	}

	/**
	 * 把流写入文件（读完后关闭流）
	 */
	public static boolean writeFile(InputStream in, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			copy(in, out);
			return true;
		} catch (Exception e) {
			Logger.e(e);
			return false;
		} finally {
			// Both the output and the input are closed, so the caller must not reuse the input
			// stream.
			safeCloseStream(out);
			safeCloseStream(in);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		// Copies 8 KB at a time until read returns -1, and closes neither stream.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * 建立上级目录和空文件（已存在则清空），失败返回 null
	 */
	public static File createNewFile(String path) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			// Opening the stream without append truncates an existing file to zero bytes; it is
			// closed at once, leaving only the empty file.
			new FileOutputStream(file).close();
			return file;
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	/**
	 * 在应用缓存目录建立一个唯一的空临时文件，下载完成后用 renameFile 移到目标
	 */
	public static File createBlankFile(String suffix) {
		try {
			// The name is "blank" plus a unique number plus the suffix; a null suffix gives
			// ".tmp".
			return File.createTempFile("blank", suffix, getContext().getCacheDir());
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	public static boolean renameFile(File src, String destPath) {
		return renameFile(src, new File(destPath));
	}

	/**
	 * 移动文件，替换已有的目标；跨分区时复制后删除源文件
	 */
	public static boolean renameFile(File src, File dest) {
		if (src == null || !src.exists()) {
			return false;
		}
		dest.getParentFile().mkdirs();
		// The old target is removed first, so either the rename or the copy below replaces it.
		dest.delete();
		// renameTo fails across file systems, e.g. from the internal cache to the SD card, which
		// falls through to copy and delete.
		if (src.renameTo(dest)) {
			return true;
		}
		try {
			// Because && short-circuits, the source is deleted only when the copy succeeded.
			return writeFile(new FileInputStream(src), dest.getAbsolutePath()) && src.delete();
		} catch (Exception e) {
			Logger.e(e);
			return false;
		}
	}

	public static boolean deleteFile(String path, boolean mustExist) {
		return path != null && deleteFile(new File(path), mustExist);
	}

	/**
	 * 删除文件或整个目录
	 * @param mustExist 为 true 时，不存在的文件算删除失败；为 false 时算已删除
	 * @return 删除后不再存在
	 */
	public static boolean deleteFile(File file, boolean mustExist) {
		if (file == null || !file.exists()) {
			// A null file is always a failure; a missing file succeeds only when mustExist is
			// false.
			return !mustExist && file != null;
		}
		// listFiles is null for a plain file, so recursion happens only for directories.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child, false);
			}
		}
		// Only the top delete decides the result; a child that could not be removed leaves the
		// directory non-empty, so this delete fails.
		return file.delete();
	}

	/**
	 * 删除目录下被 filter 接受的文件和目录（目录连同内容）
	 */
	public static boolean deleteFileFilter(String dir, FilenameFilter filter, boolean mustExist) {
		// The filter sees only the direct entries of dir. A null or missing dir, or a plain file,
		// yields null here.
		File[] files = dir == null ? null : new File(dir).listFiles(filter);
		if (files == null) {
			return !mustExist;
		}
		boolean deleted = true;
		for (File file : files) {
			// &= does not short-circuit, so the remaining entries are still tried after a failure.
			deleted &= deleteFile(file, false);
		}
		return deleted;
	}

	public static String getFileNameWithoutExtension(String fileName, String extension) {
		// The extension must include its dot, e.g. ("a.apk", ".apk") gives "a". A name without
		// that ending is returned unchanged.
		if (fileName != null && extension != null && fileName.endsWith(extension)) {
			return fileName.substring(0, fileName.length() - extension.length());
		}
		return fileName;
	}

	public static void safeCloseStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public static void safeCloseReader(Reader reader) {
		safeCloseStream(reader);
	}

	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte, e.g. byte -1 gives "ff", so the result is
				// always 32 characters. A null text throws NullPointerException, which is caught
				// and rethrown as IllegalStateException.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getDrawableId(Context context, String name) {
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 文件或目录占用的字节数
	 */
	public static long getUsageSpace(File file) {
		// Adds up file lengths, not disk blocks actually used. A null folder, as
		// getExternalCacheDir can return, counts as 0.
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// A plain file, or a folder that cannot be listed, counts as its own length.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getUsageSpace(child);
		}
		return size;
	}

	public static long getStorageFreeSpace(String path) {
		File file = new File(path);
		// Walks up to the nearest existing ancestor, so free space can be asked for a target
		// folder that has not been created yet.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file == null ? 0 : new StatFs(file.getAbsolutePath()).getAvailableBytes();
	}

	/**
	 * 用外部应用打开文件（按扩展名找 MIME 类型，例如安装包）
	 */
	public static void openFileByExternal(Context context, File file) {
		String name = file.getName();
		// A name without a dot uses the whole name as the extension; the extension is lowercased,
		// so "x.APK" matches "apk".
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if ("apk".equals(extension)) {
			type = "application/vnd.android.package-archive";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start the viewer, and the read grant lets it open a
		// content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(getUriForIntent(context, file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	/**
	 * The file's URI for another app: Android 7 and later refuse file:// URIs in intents, so there
	 * it is the app's FileProvider content URI.
	 */
	public static Uri getUriForIntent(Context context, File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
				: Uri.fromFile(file);
	}

	private static File getWebviewCacheDir(Context context) {
		// WebView keeps its data here, beside the app's files and cache folders.
		return new File(context.getApplicationInfo().dataDir, "app_webview");
	}

	private static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static String getInternalCacheSize(Context context) {
		return formatSize(context, getUsageSpace(context.getCacheDir()));
	}

	public static String getExternalCacheSize(Context context) {
		return formatSize(context, getUsageSpace(context.getExternalCacheDir()));
	}

	public static String getInternalFileSize(Context context) {
		return formatSize(context, getUsageSpace(context.getFilesDir()));
	}

	public static String getExternalFileSize(Context context) {
		return formatSize(context, getUsageSpace(context.getExternalFilesDir(null)));
	}

	public static String getWebviewCacheSize(Context context) {
		return formatSize(context, getUsageSpace(getWebviewCacheDir(context)));
	}

	/**
	 * 应用缓存和文件的总大小
	 */
	public static String getAppCacheFileSize(Context context) {
		// Sums the same five areas that cleanAppCacheDataFile empties.
		long size = getUsageSpace(context.getCacheDir()) + getUsageSpace(context.getExternalCacheDir())
				+ getUsageSpace(context.getFilesDir()) + getUsageSpace(context.getExternalFilesDir(null))
				+ getUsageSpace(getWebviewCacheDir(context));
		return formatSize(context, size);
	}

	/**
	 * 清空目录里的内容，目录本身保留
	 */
	private static boolean cleanDir(File dir) {
		// Empties the folder's contents and keeps the folder itself; a null or unlistable folder
		// counts as cleaned.
		boolean cleaned = true;
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				cleaned &= deleteFile(child, false);
			}
		}
		return cleaned;
	}

	public static boolean cleanInternalCache(Context context) {
		return cleanDir(context.getCacheDir());
	}

	public static boolean cleanExternalCache(Context context) {
		return cleanDir(context.getExternalCacheDir());
	}

	public static boolean cleanInternalFile(Context context) {
		return cleanDir(context.getFilesDir());
	}

	public static boolean cleanExternalFile(Context context) {
		return cleanDir(context.getExternalFilesDir(null));
	}

	public static boolean cleanWebviewCache(Context context) {
		return cleanDir(getWebviewCacheDir(context));
	}

	public static boolean cleanAppCacheDataFile(Context context) {
		// Each area is cleaned in its own statement, so a failure in one area does not skip the
		// others; the result is true only if all five succeeded.
		boolean cleaned = cleanInternalCache(context);
		cleaned &= cleanExternalCache(context);
		cleaned &= cleanInternalFile(context);
		cleaned &= cleanExternalFile(context);
		cleaned &= cleanWebviewCache(context);
		return cleaned;
	}
}
