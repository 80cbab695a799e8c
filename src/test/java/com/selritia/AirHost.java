package com.selritia;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AIR host's part, for the start command and the tests: creates an extension context by name
 * in an activity, calls its functions, and prints each return value and every status event. A
 * start line reads "air CONTEXT FUNCTION [json args]", e.g. air SYSTEM SYSTEM_COMMAND ["tag","hi"].
 */
public class AirHost {
	/** Status events so far, each as "code(level)". */
	public final List<String> events = new ArrayList<String>();
	public final FREContext context;
	/** Asked for once, as the runtime does: the functions keep their state between calls. */
	private Map<String, FREFunction> functions;
	/** The contexts of the start's lines by name: the runtime keeps each for the whole run. */
	private static final Map<String, AirHost> HOSTS = new HashMap<String, AirHost>();

	public AirHost(Activity activity, String contextName) {
		context = new NLFactory().createContext(contextName);
		if (context != null) {
			context.attach(activity, new FREContext.StatusListener() {
				@Override
				public void onStatus(String code, String level) {
					events.add(code + "(" + level + ")");
					System.out.println("air status " + code + " " + level);
				}
			});
			functions = context.getFunctions();
		}
	}

	/** Calls function with args (String, Integer or Boolean) and returns what it returns. */
	public FREObject call(String function, Object... args) {
		if (!functions.containsKey(function)) {
			System.out.println("air function " + function + " unknown");
			return null;
		}
		FREObject[] fre = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			fre[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i])
					: FREObject.newObject((String) args[i]);
		}
		FREObject ret = functions.get(function).call(context, fre);
		System.out.println("air return " + ret);
		return ret;
	}

	/** Runs one start line in the context of that name (made by the first line naming it); returns its host. */
	public static AirHost line(Activity activity, String line) throws Exception {
		String[] parts = line.trim().split("\\s+", 4);
		AirHost host = HOSTS.get(parts[1]);
		if (host == null) {
			HOSTS.put(parts[1], host = new AirHost(activity, parts[1]));
		}
		if (host.context == null) {
			System.out.println("air context " + parts[1] + " unknown");
			return host;
		}
		JSONArray json = new JSONArray(parts.length > 3 ? parts[3] : "[]");
		Object[] args = new Object[json.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = json.get(i);
		}
		host.call(parts[2], args);
		return host;
	}
}
