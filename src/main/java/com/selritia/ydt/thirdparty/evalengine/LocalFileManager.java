/*
 * Keeps the evaluation engine's files under engine/record in the H5 data path. These are per-day
 * recording subfolders and one result.nl file holding a JSON array of saved results. saveResult
 * rewrites the whole array with the new entry appended, getResult scans it from the newest entry,
 * and clearRecordFile deletes old day folders and two cache folders on a pool thread. Paths are
 * computed on first use and cached in static fields.
 */
package com.selritia.ydt.thirdparty.evalengine;

import com.selritia.ydt.utils.DateUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地文件夹管理器
 */
public class LocalFileManager
{
	private static String mFileDir = null;// 文件夹
	private static String mRecordFileDir = null;// 录音文件夹
	private static String mResultFilePath = null;// 结果文件
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes; isMemoryAvailable needs strictly more free space than
	 * this.
	 */
	private static final int MIN_MEMORY_SIZE = 15 * 1024 * 1024; // 最小内存空间

	/**
	 * 清理 , 录音文件和缓存文件 .
	 * 
	 * @param reserveDay
	 *            保留几天的录音文件 .
	 */
	public static void clearRecordFile(final int reserveDay)
	{
		// Accepts only subfolders. A folder whose name parses as a date is deleted when that time
		// is strictly earlier than the cutoff parsed from DateUtils.getOtherDay(-reserveDay), and
		// kept when it is equal or later. Plain files are always kept.
		FilenameFilter filter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				try
				{
					File file = new File(dir, filename);
					if (file.isDirectory())// 文件夹
					{
						Date recordDate = DateUtils.getDateByDateFormat(file
								.getName());
						Date date=DateUtils.getDateByDateFormat(DateUtils.getOtherDay(-reserveDay));
						return recordDate.getTime() < date.getTime();
					}
					return false;
				}
				catch (Exception e)
				{
					// 文件夹格式错误时候 , 清理该文件夹 .
					return true;
				}
			}

		};

		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				FileUtils.deleteFileFilter(getFileDir(), filter, false);// 清理录音文件
				FileUtils.deleteFile(FileUtils.getExternalStorage()
						+ "/rccordDir", true);// 清理断网的文件
				FileUtils.deleteFile(FileUtils.getH5DataPath()
						+ "/engine/ssound", true);// 清理MP3文件 .
			}
		};
		// Work runs on the shared pool, so this method returns before anything is deleted.
		Utils.getThreadPool().execute(task);
	}

	/**
	 * 保存结果 .
	 */
	public static boolean saveResult(JSONObject result)
	{
		if (result == null)
		{
			return false;
		}
		JSONArray arrayResult = null;
		JSONArray writeJsonArray = new JSONArray();
		arrayResult = getArrayResult();
		int writeSize = arrayResult.length();
		Logger.d("len:"+writeSize);
		// Trims history once more than 3000 results are stored, keeping indices 2000 onward. For
		// example, 3001 entries keep 1001 (indices 2000 to 3000), and the new result makes 1002.
		if (writeSize > 3000)
		{
			JSONObject object = null;
			for (int i = 0; i < writeSize; i++)
			{
				if (i >= 2000)
				{
					object = arrayResult.optJSONObject(i);
					writeJsonArray.put(object);
				}
			}
		}
		else
		{
			writeJsonArray = arrayResult;
		}
		// The newest result always goes at the end, which getResult relies on by scanning
		// backward.
		writeJsonArray.put(result);
		return FileUtils.writeFile(writeJsonArray.toString(),
				getResultFilePath());
	}

	/**
	 * 获取结果
	 */
	public static JSONObject getResult(String resultId)
	{
		JSONObject result = null;
		try {
			JSONArray array = getArrayResult();
			// Scans from the end, so with duplicate resultIds the most recently saved one wins; an
			// unmatched id returns null.
			for (int i = array.length() - 1; i >= 0; i--) {
				result = array.optJSONObject(i);
				if (result != null && result.optString("resultId").equals(resultId)) {
					return result;
				}
			}
		}catch (Exception e){
			Logger.e(e);
		}
		return null;
	}


	/**
	 * A missing, unreadable or unparsable result file yields an empty array. In that case
	 * saveResult starts a new file containing only the new result.
	 */
	private static JSONArray getArrayResult() {
		JSONArray array = null;
		try {
			array = new JSONArray(FileUtils.getString(getResultFilePath()));
		} catch (Exception e) {
			Logger.e(e);
			array= null;
		}
        if (array==null){
			array = new JSONArray();
		}
		return array;
	}



	/**
	 * 录音空间是否可用
	 */
	public static boolean isMemoryAvailable()
	{
		long space = FileUtils.getStorageFreeSpace(getRecordFileDir());
		return space > MIN_MEMORY_SIZE;
	}

	/**
	 * 获取录音文件夹
	 */
	public static String getRecordFileDir()
	{
		if (mRecordFileDir == null)
		{
			// The date is fixed at the first call, so recordings keep going to that day's folder
			// for as long as the static field lives.
			mRecordFileDir = getFileDir() + "/" + DateUtils.getToday();
		}
		return mRecordFileDir;
	}

	/**
	 * 结果文件路径
	 */
	private static String getResultFilePath()
	{
		if (mResultFilePath == null)
		{
			mResultFilePath = getFileDir() + "/" +"result.nl";
		}
		return mResultFilePath;
	}

	private static String getFileDir()
	{
		if (mFileDir == null)
		{
			mFileDir = FileUtils.getH5DataPath() + "/engine/record";
		}
		return mFileDir;
	}

}
