/*
 * Exposes Umeng push operations to ActionScript through one FRE function, with args[0] as a
 * numeric type code that selects the operation. A PushAgent is fetched on the first call and kept
 * in the instance. START enables push with mRegisterCallback, which on registration saves the
 * device token in SharedPreferences and dispatches an "onInit" event with the registration id.
 * Adding, deleting and listing tags run on a five-thread pool and report only through logs or
 * status events. Alias operations and the device token return their results directly as
 * FREObjects. The static frecontext and the context field are replaced on every call and read by
 * the background tasks and callbacks.
 */
package com.selritia.funs.umeng;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class UmengPushFuns implements FREFunction {
	private static final String TAG = "UmengPushFuns";

	/**
	 * Codes are grouped by range: 1xxxx switches push on or off, 2xxxx handles tags, 3xxxx aliases
	 * and 4xxxx the device token.
	 */
	private static final int START = 10000; // 开始推送
	private static final int STOP = 10001; // 停止推送
	private static final int ADD_TAG = 20000; // 添加标签
	private static final int DELETE_TAG = 20001; // 删除标签
	private static final int GET_TAG_LIST = 20002; // 获取标签列表
	private static final int ADD_ALIAS = 30000; // 添加别名
	private static final int REMOVE_ALIAS = 30001; // 删除别名
	private static final int DEVICE_TOKEN = 40000; // devicetoken

	private PushAgent mPushAgent;
	public static FREContext frecontext;
	private Context context;

	/**
	 * Tag operations are queued on this fixed pool of five threads, so TagManager calls do not run
	 * on the caller's thread.
	 */
	private ExecutorService excutors = Executors.newFixedThreadPool(5);

	private boolean created = false;

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		context = freContext.getActivity();
		frecontext = freContext;
		// Stays null unless a branch sets it, so START, STOP, GET_TAG_LIST and a queued tag add or
		// delete all return null.
		FREObject fret = null;
		
		Log.d(TAG, "UmengPushFuns0");
		
		// The agent is created once per instance and reused by later calls, even though context is
		// replaced each time.
		if (mPushAgent == null) {
			mPushAgent = PushAgent.getInstance(context);
		}
		Log.d(TAG, args[0].toString());
		try {
			int type = args[0].getAsInt();
			switch (type) {
			case START:	// 开启推送
				Log.d(TAG, "打开推送");
				// If the device is already registered, onInit is dispatched right away below.
				// Registration also dispatches onInit from mRegisterCallback, so ActionScript
				// should tolerate receiving it more than once.
				mPushAgent.enable(mRegisterCallback);
				
				if (mPushAgent.isRegistered()) {
					frecontext.dispatchStatusEventAsync("onInit",mPushAgent.getRegistrationId());
					
					mPushAgent.setMergeNotificaiton(false);
					
					Log.d(TAG, "OK07");
				}
				
				Log.d(TAG, "打开推送结束");
				break;
			case STOP: // 停止推送
				Log.d(TAG, "关闭推送");
				mPushAgent.disable();
				break;
			case ADD_TAG: // 添加标签
				// The whole string is passed to TagManager as a single argument.
				final String tags = args[1].getAsString();
				Log.d(TAG, "tags: " + tags);
				if(mPushAgent.isRegistered()){
				// The add runs on the pool, so call returns at once. The result is only logged,
				// and a failure is also dispatched as ADD_TAG_ERROR with the exception text.
				excutors.execute(new Runnable() {
					@Override
					public void run() {
						try {
							TagManager.Result results = mPushAgent
									.getTagManager().add(tags);
							Log.d(TAG, "添加结果: " + results.toString());
						} catch (Exception e) {
							e.printStackTrace();
							frecontext.dispatchStatusEventAsync("ADD_TAG_ERROR",e.toString());
						}
					}
				});
			 }else{
				 Log.d(TAG,"还没有注册,无法添加标签");
				 // An unregistered device gets false synchronously, not the null returned when the
				 // add is queued.
				 fret = FREObject.newObject(false);
			 }
				break;
			case DELETE_TAG: // 删除标签
				final String dtags = args[1].getAsString();
				Log.d(TAG, "delete-tags: " + dtags);
				if(mPushAgent.isRegistered()){
				excutors.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Unlike add, a failed delete is only printed and no event is
							// dispatched.
							TagManager.Result result = mPushAgent
									.getTagManager().delete(dtags);
							Log.d(TAG, "删除结果: " + result.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				}else{
					Log.d(TAG,"还没有注册,无法删除标签");
					fret = FREObject.newObject(false);
				}
				break;
			case GET_TAG_LIST: // 获取标签列表
				Log.d(TAG, "获取tag-list");
				if (mPushAgent.isRegistered()) {
					excutors.execute(new Runnable() {
						private List<String> list = new ArrayList<String>();

					@Override
						public void run() {
							try {
								if(mPushAgent.getTagManager() != null){
									list = mPushAgent.getTagManager().list();
							org.json.JSONObject json = new org.json.JSONObject();
							org.json.JSONArray arr = new org.json.JSONArray();
							if (list != null) {
								Log.d(TAG, "list-length: " + list.size());
								// Each tag becomes one array element, so tags [a, b] are
								// dispatched as onGetList with {"list":["a","b"]}.
								for(int i = 0;i < list.size();i++){
									arr.put(i, list.get(i).toString());
								}
								json.put("list", arr);
								frecontext.dispatchStatusEventAsync("onGetList",
										json.toString());
							} else {
								     // A null list is only logged, so no event reaches
								     // ActionScript in that case.
								     Log.d(TAG, "list不存在或者list长度为0");
							}
								} else{
									Log.d(TAG,"mPushAgent.getTagManager() is null");
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					});
				} else {
					Log.d(TAG, "还没注册-无法获取list");
				}
				break;
			case ADD_ALIAS: // 添加别名
				String alias = args[1].getAsString();
				String aliasType = args[2].getAsString();
				Log.d(TAG, "add_alias");
				if(mPushAgent.isRegistered()){
				// addAlias runs on the calling thread and its result is wrapped directly; args[1]
				// is the alias and args[2] its type.
				fret = FREObject.newObject(mPushAgent.addAlias(alias, aliasType));
				} else {
					Log.d(TAG,"还没注册");
					fret = FREObject.newObject(false);
				}
				break;
			case REMOVE_ALIAS: // 删除别名
				String dalias = args[1].getAsString();
			    String daliasType = args[2].getAsString();
			    Log.d(TAG,"remove_alias");
			    if(mPushAgent.isRegistered()){
			    fret = FREObject.newObject(mPushAgent.removeAlias(dalias, daliasType));
			     }else{
			    Log.d(TAG,"还没注册");
				fret = FREObject.newObject(false);
			    	}
				break;
			case DEVICE_TOKEN: // 获取DEVICETOKEN
				// The id is read straight from UmengRegistrar, without checking isRegistered
				// first.
				fret = FREObject.newObject(UmengRegistrar.getRegistrationId(context));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Argument errors give a null return, since every branch assigns fret only after
			// reading its arguments.
			Log.e(TAG, "error: " + e.getMessage());
			e.printStackTrace();
		}
		return fret;
	}

	private void init() {
		
		// 消息处理接口
		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UTrack.getInstance(context.getApplicationContext())
								.trackMsgClick(msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG)
								.show();
					}

				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Notification mNotification = null;
				switch (msg.builder_id) {
				case 1:
					Log.d(TAG, "getNotification\ntitle: " + msg.title
							+ "\ntext: " + msg.text);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), frecontext.getResourceId("notification_view"));
					myNotificationView.setTextViewText(frecontext.getResourceId("notification_title"), msg.title);
					myNotificationView.setTextViewText(frecontext.getResourceId("notification_text"), msg.text);
					myNotificationView.setImageViewBitmap(frecontext.getResourceId("notification_large_icon"), getLargeIcon(context, msg));
					myNotificationView.setImageViewResource(frecontext.getResourceId("notification_small_icon"), getSmallIconId(context, msg));
					builder.setContent(myNotificationView);
					builder.setAutoCancel(true);
					mNotification = builder.build();
					// 单独为Notification设置contentView变量
					mNotification.contentView = myNotificationView;
					break;
				default:
					// 其他builder_id使用默认通知
					mNotification = super.getNotification(context, msg);
					break;
				}
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		
		
		// 通知处理接口
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
	}
		
		
		/**
		 * Passed to enable in the START branch. On registration it stores the token and dispatches
		 * onInit with the same id that START sends when the device is already registered.
		 */
		public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
			JSONObject json = new JSONObject();
			
			@Override
			public void onRegistered(String registrationId) {
				
				try {
					
					Log.d(TAG, "onRegistered");
					Log.d(TAG, mPushAgent.getRegistrationId());
					json.put("isRegistered", mPushAgent.isRegistered());
					json.put("enabled", mPushAgent.isEnabled());
					json.put("device_token", mPushAgent.getRegistrationId());
					json.put("sdk_version", "1.6.0");
					json.put("app_version_code", UmengMessageDeviceConfig.getAppVersionCode(context));
					json.put("app_version_name", UmengMessageDeviceConfig.getAppVersionName(context));
					
					// The token is saved before the dispatch, and commit is synchronous, so it is
					// in SharedPreferences by the time ActionScript sees onInit.
					saveDeviceToken(mPushAgent.getRegistrationId());
					
					frecontext.dispatchStatusEventAsync("onInit",mPushAgent.getRegistrationId());
					
					// Notification merging is turned off on both the callback path and the
					// already-registered START path.
					mPushAgent.setMergeNotificaiton(false);
					
					Log.d(TAG, "OK07");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
	/**
	 * androiddeviceToken保存方法，存到sharedPreferences中
	 */
	private void saveDeviceToken(String token){
		// Writes to the private "UMENGPUSH" preferences file through the context of the latest
		// call, replacing any earlier token under "device_token".
		SharedPreferences sharedPreferences = context.getSharedPreferences("UMENGPUSH", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("device_token", token);  
	    editor.commit();  
	    Log.d(TAG,"保存devicetoken成功");
	}
	
	/**
	 * 获得android devicetoken,从sharedPreferences中取
	 */
	private String getDeviceToken(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("UMENGPUSH", Context.MODE_PRIVATE); 
		String token = sharedPreferences.getString("device_token","");
		Log.d(TAG,"device_token: " + token);
		return token;
	}
}
