/*
 * Wraps the JPush API for the application context: setup, turning push on and off, clearing
 * notifications, and tag and alias operations. Tag and alias calls are asynchronous. Each one
 * stores a TagAliasOperatorModel in the static operators map under a fresh sequence number and
 * passes that number to JPush. When JPush answers, PushResultReceiver calls the matching
 * on...Result method. That method finds the record by the message's sequence, hands the error code
 * and payload to the stored ResultCallback, and removes the record.
 */
package com.selritia.ydt.thirdparty.jiguang;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.Logger;

import java.util.Set;

import org.json.JSONArray;

public class PushHandler {
	/**
	 * Target and action codes are stored in each record, and the result handlers use them to
	 * decide whether the returned tags or alias reach the callback.
	 */
	private static final int TARGET_TAG = 1;
	private static final int TARGET_ALIAS = 2;
	private static final int ACTION_ADD = 1;
	private static final int ACTION_SET = 2;
	private static final int ACTION_GET = 3;
	private static final int ACTION_DELETE = 4;
	private static final int ACTION_CLEAN = 5;

	/**
	 * Starts at 1 but is incremented before use, so the first sequence handed out is 2.
	 */
	private static int operatorSequenceNumber = 1;
	/**
	 * Pending operations keyed by sequence number; an entry lives from the request until its
	 * result arrives.
	 */
	private static SparseArray<Object> operators = new SparseArray<>(); // 触点操作记录

	/**
	 * 设置是否开启调试模式
	 */
	public static void setDebugMode(boolean isDebug) {
		JPushInterface.setDebugMode(isDebug);
	}

	/**
	 * 初始化极光接口
	 */
	public static void init() {
		Context context = getContext();
		JPushInterface.init(context);// 初始化 JPush
		// Keeps at most the 15 latest notifications.
		JPushInterface.setLatestNotificationNumber(context, 15); // 设置最多保留多少条Notification
		String registrationId = JPushInterface.getRegistrationID(context);// 注册ID
		if(!TextUtils.isEmpty(registrationId)){
			logcat("registrationId:" + registrationId);
		}
		// Turns off JPush's own crash handler so it does not take over uncaught exceptions.
		JPushInterface.stopCrashHandler(context); // 关闭jpush默认的CrashHandler
	}

	/**
	 * 获取注册ID
	 */
	public static String getRegistrationId() {
		Context context = getContext();
		return JPushInterface.getRegistrationID(context);
	}

	/**
	 * 极光推送是否停止
	 */
	public static boolean isPushStopped() {
		Context context = getContext();
		return JPushInterface.isPushStopped(context);
	}

	/**
	 * 恢复推送
	 */
	public static void resumePush() {
		Context context = getContext();
		JPushInterface.resumePush(context);
	}

	/**
	 * 停止推送
	 */
	public static void stopPush() {
		Context context = getContext();
		JPushInterface.stopPush(context);
	}

	/**
	 * 清除通知
	 */
	public static void clearNotifications() {
		Context context = getContext();
		JPushInterface.clearAllNotifications(context);
	}

	/**
	 * 极光数据统计 <br/>
	 * 通知打开回执进行统计
	 */
	public static void reportNotificationOpened(String msgId) {
		// A null or empty message ID is skipped and no report is sent.
		if (TextUtils.isEmpty(msgId)) {
			return;
		}
		JPushInterface.reportNotificationOpened(getContext(), msgId);
	}

	/**
	 * 设置标签 <br/>
	 * 覆盖之前的 <br/>
	 */
	public static void setTags(Set<String> tags, ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();  
	    operatorModel.action = ACTION_SET;  
	    operatorModel.target = TARGET_TAG;  
	    operatorModel.tags = tags;
	    operatorModel.callback = callback;
	    // The record is stored before JPush is called so that the result handler can find it by
	    // this sequence.
	    int sequence = makeOperatorSequenceNumber();
	    
		// 触点
		operators.put(sequence, operatorModel);  		
		
		// Replaces the device's whole tag set with tags; the result arrives later through
		// onTagOperatorResult.
		JPushInterface.setTags(getContext(), sequence, tags);
	}
	
	/**
	 * 增加标签 <br/>
	 * 增加之前的 <br/>
	 */
	public static void addTags(Set<String> tags, ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();  
	    operatorModel.action = ACTION_ADD;  
	    operatorModel.target = TARGET_TAG;  
	    operatorModel.tags = tags;
	    operatorModel.callback = callback;
	    int sequence = makeOperatorSequenceNumber();
	    
		// 触点
		operators.put(sequence, operatorModel);

		// Adds to the existing tags rather than replacing them.
		JPushInterface.addTags(getContext(), sequence, tags);
	}

	/**
	 * 删除标签 <br/>
	 * 删除部分传入的标签 <br/>
	 */
	public static void deleteTags(Set<String> tags, ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();
		operatorModel.action = ACTION_DELETE;
		operatorModel.target = TARGET_TAG;
		operatorModel.tags = tags;
		operatorModel.callback = callback;
		int sequence = makeOperatorSequenceNumber();

		// 触点
		operators.put(sequence, operatorModel);

		// Removes only the given tags and leaves the rest.
		JPushInterface.deleteTags(getContext(), sequence, tags);
	}

	/**
	 * 删除所有标签 <br/>
	 */
	public static void cleanTags(ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();
		operatorModel.action = ACTION_CLEAN;
		operatorModel.target = TARGET_TAG;
		operatorModel.callback = callback;
		int sequence = makeOperatorSequenceNumber();

		// 触点
		operators.put(sequence, operatorModel);

		// No tags are sent, and the callback for a clean later receives an empty array.
		JPushInterface.cleanTags(getContext(), sequence);
	}

	/**
	 * 获取所有标签 <br/>
	 */
	public static void getAllTags(ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();
		operatorModel.action = ACTION_GET;
		operatorModel.target = TARGET_TAG;
		operatorModel.callback = callback;
		int sequence = makeOperatorSequenceNumber();

		// 触点
		operators.put(sequence, operatorModel);

		JPushInterface.getAllTags(getContext(), sequence);
	}

	/**
	 * 设置别名 <br/>
	 * 覆盖之前的 <br/>
	 */
	public static void setAlias(String alias, ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();
		operatorModel.action = ACTION_SET;
		operatorModel.target = TARGET_ALIAS;
		operatorModel.alias = alias;
		operatorModel.callback = callback;
		int sequence = makeOperatorSequenceNumber();

		// 触点
		operators.put(sequence, operatorModel);

		// Replaces any earlier alias; the callback later receives the alias JPush returns.
		JPushInterface.setAlias(getContext(), sequence, alias);
	}

	/**
	 * 删除别名 <br/>
	 */
	public static void deleteAlias(ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();
		operatorModel.action = ACTION_DELETE;
		operatorModel.target = TARGET_ALIAS;
		operatorModel.callback = callback;
		int sequence = makeOperatorSequenceNumber();

		// 触点
		operators.put(sequence, operatorModel);

		// The callback for a delete receives an empty string as its message.
		JPushInterface.deleteAlias(getContext(), sequence);
	}

	/**
	 * 获取别名 <br/>
	 */
	public static void getAlias(ResultCallback callback) {
		TagAliasOperatorModel operatorModel = new TagAliasOperatorModel();
		operatorModel.action = ACTION_GET;
		operatorModel.target = TARGET_ALIAS;
		operatorModel.callback = callback;
		int sequence = makeOperatorSequenceNumber();

		// 触点
		operators.put(sequence, operatorModel);

		JPushInterface.getAlias(getContext(), sequence);
	}

	/**
	 * 标签处理回调 <br/>
	 */
	public static void onTagOperatorResult(JPushMessage jPushMessage) {
		// Example: a setTags call that got sequence 5 comes back as a message with sequence 5,
		// which finds its record here.
		final int sequence = jPushMessage.getSequence();
		TagAliasOperatorModel operatorModel = (TagAliasOperatorModel) operators.get(sequence);
		// An unknown or already handled sequence is only logged, and no callback runs.
		if(operatorModel == null){
			logcat("获取操作记录失败");
			return;
		}
		if (operatorModel.callback != null) {
			JSONArray tagArray = new JSONArray();
			// 只有这几个操作，才将返回的Tags放进去
			if (operatorModel.target == TARGET_TAG
					&& (operatorModel.action == ACTION_GET || operatorModel.action == ACTION_ADD || operatorModel.action == ACTION_SET || operatorModel.action == ACTION_DELETE)) {
				Set<String> tags = jPushMessage.getTags();
				if (tags != null) {
					for (String tag : tags) {
						tagArray.put(tag);
					}
				}
			}
			operatorModel.callback.onResult(jPushMessage.getErrorCode(), tagArray);
		}

		// 解除触点
		operators.remove(sequence);
	}
	
	public static void onCheckTagOperatorResult(JPushMessage jPushMessage) {
		final int sequence = jPushMessage.getSequence();
		TagAliasOperatorModel operatorModel = (TagAliasOperatorModel) operators.get(sequence);
		if(operatorModel == null){
			logcat("获取操作记录失败");
			return;
		}
		if (operatorModel.callback != null) {
			// The callback always receives an empty string as the message here.
			operatorModel.callback.onResult(jPushMessage.getErrorCode(), "");
		}

		// 解除触点
		operators.remove(sequence);
	}

	/**
	 * 别名操作处理回调
	 */
	public static void onAliasOperatorResult(JPushMessage jPushMessage) {
		final int sequence = jPushMessage.getSequence();
		TagAliasOperatorModel operatorModel = (TagAliasOperatorModel) operators.get(sequence);
		if(operatorModel == null){
			logcat("获取操作记录失败");
			return;
		}
		if (operatorModel.callback != null) {
			String alias = "";
			// 只有这三个操作，才将返回的Alias放进去
			if (operatorModel.target == TARGET_ALIAS
					&& (operatorModel.action == ACTION_GET || operatorModel.action == ACTION_ADD || operatorModel.action == ACTION_SET)) {
				// For deleteAlias the message stays the empty string.
				alias = jPushMessage.getAlias();
			}
			operatorModel.callback.onResult(jPushMessage.getErrorCode(), alias);
		}		
		// 解除触点
		operators.remove(sequence);
	}

	/**
	 * 获取上下文
	 */
	private static Context getContext() {
		// All JPush calls use the application context from AppUtils, never an Activity.
		return AppUtils.getInstance().getAppContext();
	}

	/**
	 * 生成触点操作序列号
	 */
	private synchronized static int makeOperatorSequenceNumber() {
		// Synchronized so that two callers at once never get the same number.
		operatorSequenceNumber++;
		return operatorSequenceNumber;
	}

	// 记录操作极光别名tag的点
	public static class TagAliasOperatorModel{
	    int action;
	    int target;
	    Set<String> tags;
	    String alias;
	    ResultCallback callback;
	    
		@Override
		public String toString() {
			return "TagAliasOperatorModel{" + "action=" + action + ", target="
					+ target + ", tags=" + tags + ", alias=" + alias
					+ ", callback=" + callback + '}';
		}
	}
	
	/**
	 * 极光日志打印方法
	 * 
	 * @param message
	 */
	public static void logcat(String message) {
		// Prefixes every line so that JPush log output can be picked out.
		message = "极光推送服务-->"+ message;
		Logger.v(PushHandler.class.getSimpleName(), message, true);
	}
}
