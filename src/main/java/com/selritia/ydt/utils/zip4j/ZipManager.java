/*
 * Starts unzip tasks and keeps each in a static concurrent map under an integer id, so one run can
 * be cancelled by id or all at once.
 */
package com.selritia.ydt.utils.zip4j;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 解压管理类
 */
public class ZipManager {
	
	private static final ConcurrentHashMap<Integer, ZipAsyncTask> mZipAsyncTask = new ConcurrentHashMap<Integer, ZipAsyncTask>();
	private static int mCount;
	
	/**
	 * 
	 * @param sourceFile
	 * @param targetDir
	 * @return 返回当前解压的唯一id,可以根据该id停止响应的解压
	 */
	public static synchronized int create(String sourceFile, String targetDir, ZipListener listener) {
		
		ZipAsyncTask unzipAsyncTask = new ZipAsyncTask(sourceFile, targetDir, listener);
		
		// The counter is incremented under the class lock, so ids start at 1 and rise by one per
		// task.
		mCount++;
		
		mZipAsyncTask.put(mCount, unzipAsyncTask);
		
		unzipAsyncTask.execute();
		
		return mCount;
	}
	
	public static void cancel(int id) {
		
		ZipAsyncTask unzipAsyncTask = mZipAsyncTask.get(id);
		if (unzipAsyncTask != null) {
			
			// The unzip loop stops at its next per-entry check.
			unzipAsyncTask.cancel(true);
		}
		
		mZipAsyncTask.remove(id);
	}
	
	public static void clear() {
		
		if (!mZipAsyncTask.isEmpty()) {
			
			for (ZipAsyncTask unzipAsyncTask : mZipAsyncTask.values()) {
				
				if (unzipAsyncTask != null) {
					
					unzipAsyncTask.cancel(true);
				}
			}
			
			mZipAsyncTask.clear();
		}
	}
}
