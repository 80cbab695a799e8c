/*
 * Keeps one process-wide stack of live activities, fed by BaseActivity lifecycle callbacks, and
 * lets callers query it or finish entries by instance or by class. add and remove do more than
 * bookkeeping. Adding the main or assist web view marks the app as running again. Removing the
 * last entry reports the client offline, prunes log and record files and marks the app exited.
 * Class lookups compare exact runtime classes, so a subclass never matches its parent. The single
 * instance is reached through getInstance.
 */
package com.selritia.ydt.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.cordova.MainWebViewActivity;
import com.selritia.ydt.service.system.OfflineResourceManager;
import com.selritia.ydt.thirdparty.evalengine.LocalFileManager;
import com.selritia.ydt.utils.ClientInfoUploader;
import com.selritia.ydt.utils.GlobalConfig;
import com.selritia.ydt.utils.Logger;

import java.util.Stack;

public class ActivityHandler {
	private Stack<Activity> stack;
	/** Activity状态计数器 */
	private int mStatusCount = 0;

	private ActivityHandler() {
		if (stack == null) {
			stack = new Stack<Activity>();
		}
	}

	public static ActivityHandler getInstance() {
		return SingletonHolder.instance;
	}

	public Stack<Activity> getStack() {
		return stack;
	}

	public boolean isEmpty() {
		return stack == null || stack.isEmpty();
	}

	/**
	 * Finds the first entry of the same exact class, then scans only the entries after it; e.g.
	 * stack [A, B, A] gives true for an A, while [A, B] gives false.
	 */
	public boolean isMultiple(Activity activity) {
		Class<? extends Activity> activityClass = activity.getClass();
		for (int a = 0; a < stack.size(); a++) {
			if (stack.get(a).getClass().equals(activityClass)) {
				boolean multiple = false;
				for (int x = a + 1; x < stack.size(); x++) {
					if (stack.get(x).getClass().equals(activityClass)) {
						multiple = true;
						break;
					}
				}
				return multiple;
			}
		}
		return false;
	}

	public void add(Activity activity) {
		stack.add(activity);
		Class<? extends Activity> activityClass = activity.getClass();
		// Only these two web view classes clear the exited flag, and the plugin log time is reset
		// only when one of them opens after the stack had emptied.
		if (activityClass.equals(MainWebViewActivity.class) ||
				activityClass.equals(AssistWebViewActivity.class)) {
			if (GlobalConfig.isExited()) {
				Logger.clearPluginsLogTime();
			}
			GlobalConfig.setExited(false);//在退出app的时候会将值变成true
		}
	}

	public void remove(Activity activity) {
		stack.remove(activity);
		// Runs when the last tracked activity leaves. The try only wraps the upload and file
		// pruning, so cancel and the exited flag still run if those throw.
		if (stack.isEmpty()) {
			try {
				//在状态空的情况下上报下线
				ClientInfoUploader.getInstance().exit();//发送下线信息
				Logger.deleteLogFiles(3);
				LocalFileManager.clearRecordFile(7);
			} catch (Exception e) {
				Logger.d(e.getMessage(), e);
			}
			OfflineResourceManager.cancel();
			GlobalConfig.setExited(true);
		}
	}

	public boolean isTaskRoot(Activity activity) {
		// Both conditions must hold: the activity is the bottom of this stack and also the root of
		// its task. firstElement throws on an empty stack.
		return (activity == stack.firstElement() && activity.isTaskRoot());
	}

	public boolean isSingle() {
		return stack.isEmpty() || stack.size() <= 1;
	}

	public boolean isInTask(Class<?> activity) {
		if (activity == null) {
			return false;
		}
		try {
			for (Activity item : stack)
				if (item.getClass().equals(activity)) {
					return true;
				}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return false;
	}

	public boolean finish(Activity activity) {
		if (activity == null) {
			return false;
		}
		activity.finish();
		return true;
	}

	public boolean finish(Class<?> activity) {
		// Walks from the top, so the most recently added instance of the class is finished. It
		// stays on the stack until BaseActivity removes it in onPause or onDestroy.
		for (int a = stack.size() - 1; a >= 0; a--) {
			Activity item = stack.get(a);
			if (item.getClass().equals(activity)) {
				item.finish();
				return true;
			}
		}
		return false;
	}

	public boolean finishAll() {
		try {
			for (Activity item : stack) {
				finish(item);
			}
			// The stack is emptied before the finished activities call remove, so each of those
			// later remove calls sees an empty stack and runs the offline cleanup.
			stack.clear();
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return stack.isEmpty();
	}

	public Activity getCurrent() {
		return (!stack.isEmpty()) ? stack.lastElement() : null;
	}

	public boolean isLived(Context context) {
		boolean result = false;
		try {
			// A context that is not an Activity throws here; the empty catch leaves result false.
			Activity activity = (Activity) context;
			if (activity != null && !activity.isFinishing()) {
				// On JELLY_BEAN and older, isDestroyed is not consulted, so any non-finishing
				// activity counts as alive.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !activity.isDestroyed())
					result = true;
			}
		} catch (Exception e) {
		}
		Logger.d("result:" + result);
		return result;
	}

	/**
	 * 监听Application的前后台切换
	 */
	public void onForeground(){
		mStatusCount++;
	}
	
	public void onBackground(){
		mStatusCount--;
	}
	public interface OnAppStatusListener {
		/**
		 * 应用从后台切到前台
		 */
		 void onForeground();
		/**
		 * 应用从前台切到后台
		 */
		 void onBackground();
	 }
	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is built
	 * lazily and exactly once under JVM class-init locking.
	 */
	private static final class SingletonHolder {
		private static final ActivityHandler instance = new ActivityHandler();
	}
}
