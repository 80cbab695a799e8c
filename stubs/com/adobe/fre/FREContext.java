package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's extension context. The host attaches the activity it runs
 * in and a listener that receives each status event on the main thread, as ActionScript would.
 */
public abstract class FREContext {

	/** The host's side of dispatchStatusEventAsync. */
	public interface StatusListener {
		void onStatus(String code, String level);
	}

	private Activity activity;
	private StatusListener listener;

	/** Called by the host once, after createContext. */
	public void attach(Activity activity, StatusListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	/** name is "type.name", e.g. "drawable.ic_launcher"; 0 when there is no such resource. */
	public int getResourceId(String name) {
		int dot = name.indexOf('.');
		if (dot < 0) {
			return 0;
		}
		return activity.getResources().getIdentifier(name.substring(dot + 1),
				name.substring(0, dot), activity.getPackageName());
	}

	public void dispatchStatusEventAsync(final String code, final String level) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStatus(code, level);
				}
			}
		});
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
