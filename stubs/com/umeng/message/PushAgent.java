package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng push agent (old 1.x API). The push server cannot be had here: enabling
 * registers the device later on the main thread, as the server's answer would come, with an id
 * of its own kept on the device, and reports it to the register callback; tags and aliases are
 * kept by this agent.
 */
public class PushAgent {
	private static PushAgent instance;
	private final Context context;
	private boolean enabled;
	private boolean mergeNotification = true;
	private final TagManager tagManager = new TagManager();
	private final Map<String, String> aliases = new HashMap<String, String>();
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
	}

	public void enable(final IUmengRegisterCallback callback) {
		enabled = true;
		if (!isRegistered()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String id = UUID.randomUUID().toString().replace("-", "");
					prefs(context).edit().putString("registration_id", id).commit();
					if (callback != null) {
						callback.onRegistered(id);
					}
				}
			});
		}
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return getRegistrationId().length() > 0;
	}

	public String getRegistrationId() {
		return UmengRegistrar.getRegistrationId(context);
	}

	public void setMergeNotificaiton(boolean merge) {
		mergeNotification = merge;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public boolean addAlias(String alias, String type) throws Exception {
		aliases.put(type, alias);
		return true;
	}

	public boolean removeAlias(String alias, String type) throws Exception {
		return aliases.remove(type, alias);
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}
}
