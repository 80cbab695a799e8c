/*
 * Tracks downloaded offline web resources under an html directory and schedules their background
 * update. Versions are recorded in update_record.json as a JSON array of objects holding a
 * directory and a version, appended by setLocalRecord. The last entry is the current one and feeds
 * getLocalDirectory, getLocalPath, getLocalUrl and getLocalVersion. startUpdate runs one mission
 * at a time, fetches the server config and drives a shared OfflineResourceUpdateService by its
 * state. cancel() ends the mission, and deleteLegacy removes everything but the current version
 * folder.
 */
package com.selritia.ydt.service.system;

import android.content.Context;
import android.text.TextUtils;

import com.selritia.ydt.data.html.ServerAppConfigInfo;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.activity.ActivityHandler;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 离线资源管理类
 */
public class OfflineResourceManager 
{
	private static final String mUpdateRecordFileName = "update_record.json";
	private static boolean mIsHasUpdateMission = false;//判断是否存在离线资源更新任务
	/**
	 * Created lazily in startUpdate's config callback and dropped by cancel().
	 */
	private static OfflineResourceUpdateService mUpdateService;
	
	/** 
	 * 获取离线资源存放的父目录(版本目录的上一级目录)，例如父目录为html，版本目录为html/1.0.0.1
	 */
	public static String getParentDirectory()
	{
		return FileUtils.getOfflineResourceDir() + "/" + "html";
	}
	
	public static String getLocalPath()
	{
		return getLocalDirectory() + "/index.html";
	}
	
	/***
	 *获取本地索引文件的url
	 */
	public static String getLocalUrl()
	{
		return "file://" + getLocalPath();
	}
	
	/***
	 *设置本地离线资源路径，当更新成功后调用 
	 */
	public static void setLocalRecord(String directory,String version)
	{
		// Entries are only appended, never removed; a missing or unreadable file starts a fresh
		// array that then overwrites it.
		JSONArray array = getLocalUpdateRecord();
		if(array == null)
			array = new JSONArray();
		JSONObject object = new JSONObject();
		try{
			object.put("directory",directory);
			object.put("version",version);
			array.put(object);
		}catch(Exception ex){
			Logger.w(ex.getMessage());
		}
		String filename = getParentDirectory() + "/" + mUpdateRecordFileName;
		FileUtils.writeFile(array.toString(), filename);
	}
	
	/***
	 * 获取本地离线资源版本
	 */
	public static String getLocalVersion()
	{
		String version = "";
		try{
			JSONArray array = getLocalUpdateRecord();
			// Any failure, such as a null array from a missing file or an empty array (index -1),
			// returns the empty string.
			version = array.getJSONObject(array.length() - 1).getString("version");
		}catch(Exception ex){
		}
		return version;
	}
	
	/***
	 * 获取本地离线资源目录名
	 */
	public static String getLocalDirectory()
	{
		String directory = "";
		try{
			JSONArray array = getLocalUpdateRecord();
			directory = array.getJSONObject(array.length() - 1).getString("directory");
		}catch(Exception ex){
		}
		return directory;
	}
	
	
	private static JSONArray getLocalUpdateRecord()
	{
		JSONArray array = null;
		String filename = getParentDirectory() + "/" + mUpdateRecordFileName;
		try {
			array = new JSONArray(FileUtils.getString(filename));
		} catch (Exception ex) {
		}
		return array;
	}
	
	/**
	 * 删除父目录下除当前版本目录和更新记录文件之外的所有文件和目录
	 */
	public static void deleteLegacy()
	{
		Runnable deleteTask = new Runnable() {
			@Override
			public void run() {
				File parent = new File(getParentDirectory());
				if(parent.exists() && parent.isDirectory())
				{
					File[] files = parent.listFiles();
					if(files != null)
					{
						// Folders are kept by matching their name to the latest version, not to
						// the recorded directory; with no record the version is empty, and every
						// entry except the record file is deleted.
						String currentVersion = getLocalVersion();
						for(File file : files)
						{
							String name = file.getName();
							if(!TextUtils.equals(name,currentVersion) && !TextUtils.equals(name,mUpdateRecordFileName)){
								FileUtils.deleteFile(file.getAbsolutePath(), true);
							}
						}
					}
				}
			}
		};
		// Runs on the shared pool, so the call returns before any files are removed.
		Utils.getThreadPool().execute(deleteTask);
	}
	
	
	/**
	 * 清除离线资源父目录
	 */
	public static void clear()
	{
		FileUtils.deleteFile(getParentDirectory(), false);
	}
	
	public static boolean isHasUpdateMission()
	{
		return mIsHasUpdateMission;
	}
	
	/***
	 * 取消由Context启动的线程
	 */
	public static void cancel(Context context)
	{
		if(null != mUpdateService)
		{
			// Only a service started with an equal context is cancelled, after which the old
			// version folders are removed.
			if(context.equals(mUpdateService.getContext()))
			{
				cancel();
				deleteLegacy();
			}
		}
	}
	
	/***
	 * 取消更新线程
	 */
	public static void cancel()
	{
		if(null != mUpdateService)
		{
			mUpdateService.cancel();
			mUpdateService.clean();
			mUpdateService = null;
		}
		// Clearing the flag lets the next startUpdate schedule a new mission.
		mIsHasUpdateMission = false;
		
	}

	/**
	 * 开始后台下载最新版本的离线资源
	 */
	public static void startUpdate(final Context context,final long delayMillis)
	{
		
		// The flag stays set until cancel(), including when the config says no update is needed.
		if(mIsHasUpdateMission)
			return;
		mIsHasUpdateMission = true;
		final Runnable updateTask = new Runnable() {
			@Override
			public void run() {
				ServerConfigManager.getAppConfigInfo(new ServerConfigResultCallback()
				{
					@Override
					public void onResult(ServerAppConfigInfo info) {
				        if(null == info || !info.isResourceShouldUpdate())
				        	return;
						if(mUpdateService == null)
							mUpdateService = new OfflineResourceUpdateService();
						OfflineResourceUpdateService.STATE state = mUpdateService.getState();
						Logger.d("state:"+state);
						switch(state)
						{
						case IDLE:
							// IDLE starts only on Wi-Fi, RUNNING and FINISH are left alone, and
							// any other state is cleaned and restarted on Wi-Fi.
							if(NetworkUtils.isWifiConnected())
								mUpdateService.start(context, info);
							break;
						case RUNNING:
						case FINISH:
							break;
						default:
							mUpdateService.clean();
							if(NetworkUtils.isWifiConnected())
								mUpdateService.start(context, info);
							break;
						}
					}
				}, false);
			}
		};
		Runnable threadTask = new Runnable() {
			@Override
			public void run() {
				try {
					// The delay and the config request run on a pool thread; the update goes ahead
					// only if ActivityHandler still reports the context alive, and any exception,
					// including an interrupted sleep, is logged.
					if(delayMillis > 0){
						Thread.sleep(delayMillis);
					}	
					ActivityHandler activityHandler = ActivityHandler.getInstance();
					if(activityHandler.isLived(context)){
						updateTask.run();
					}
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		};
		Utils.getThreadPool().execute(threadTask);
	}
}
