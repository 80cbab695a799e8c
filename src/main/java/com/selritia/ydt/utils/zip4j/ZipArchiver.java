/*
 * Extracts a zip archive entry by entry into a destination directory with zip4j, decoding entry
 * names as GBK and applying the password when the archive is encrypted. Each entry's path is
 * checked by checkEntryPath before extraction, so an entry resolving outside the destination ends
 * the run through the ZipException handler. Listener calls are posted to mHandler rather than made
 * directly: start while handling the first entry, progress after each extracted entry, and end
 * after the loop completes. headDirectory is shared between the loop and those posted runnables,
 * which read it only when they run.
 */
package com.selritia.ydt.utils.zip4j;

import android.text.TextUtils;

import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Zip和Unzip
 */
public class ZipArchiver extends BaseArchiver {
	/**
	 * Top-level folder name taken from a first entry that is a directory; it keeps its value
	 * across calls, and the posted start and end callbacks read it when they run.
	 */
	String headDirectory;
	//压缩
	@Override
	public void doArchiver(File[] inputes, String destDirectory) {
		//Not implemented
	}
	//解压
	@Override
	public void doUnArchiver(final String zipFile,final String destDirectory,
			String password,final IArchiverListener listener) {
		if (TextUtils.isEmpty(zipFile)||TextUtils.isEmpty(destDirectory))return;
		File file =new File(zipFile);
		if (!file.exists())return;
		try {
			ZipFile zipFiles = new ZipFile(zipFile);
			zipFiles.setFileNameCharset("GBK");
			if (zipFiles.isValidZipFile()) {
				File destDir = new File(destDirectory);
				if (destDir.isDirectory() && !destDir.exists()) {
					destDir.mkdir();
				}
				if (zipFiles.isEncrypted()) {
					zipFiles.setPassword(password.toCharArray());
				}
				final int total = zipFiles.getFileHeaders().size();
				for (int i=0;i<total;i++) {
					FileHeader fileHeader = (FileHeader) zipFiles.getFileHeaders()
							.get(i);
					if (i==0) {
						if (fileHeader.isDirectory()) {
							//记录头目录
							String headDir =fileHeader.getFileName();
							// A directory entry named docs/ is reported as docs.
							if (headDir.endsWith("/"))headDir =headDir.substring(0,headDir.length()-1);
							headDirectory =headDir;
							if (listener!=null) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onStartArchiver(headDirectory);
									}
								});
							}
						}else{
							if (listener!=null) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onStartArchiver(null);
									}
								});

							}
						}

					}
					checkEntryPath(destDirectory, fileHeader.getFileName());
					zipFiles.extractFile(fileHeader, destDirectory);
					// Copied into a final local so the posted runnable reports this entry's
					// 1-based position, e.g. 1 of 3 after the first extraction.
					final int finalI = i;
					if (listener !=null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onProgressArchiver(finalI+1, total);
							}
						});

					}
				}
			} else {
				Logger.e("the zip file is illegal");
				throw new ZipException("the zip file is illegal");
			}
		} catch (ZipException e) {
			e.printStackTrace();
			return;
		}
		// Posted only after every entry was extracted; a ZipException returns above without it.
		if (listener !=null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onEndArchiver(headDirectory);
				}
			});

		}
	}

	private static void checkEntryPath(String destDirectory, String entryName) throws ZipException {
		if (entryName == null) return;
		try {
			String base = new File(destDirectory).getCanonicalPath();
			String target = new File(destDirectory, entryName).getCanonicalPath();
			// The trailing separator keeps a sibling such as /sd/out2 from matching base /sd/out;
			// an entry ../x under /sd/out resolves to /sd/x and throws.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (!target.equals(base) && !target.startsWith(prefix)) {
				throw new ZipException("entry is outside of the target dir: " + entryName);
			}
		} catch (IOException e) {
			throw new ZipException(e.getMessage());
		}
	}
}
