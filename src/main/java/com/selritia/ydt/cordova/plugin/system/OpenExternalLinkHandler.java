/*
 * Declares a per-instance key string and a static ConcurrentHashMap from string keys to Cordova
 * web views that is shared by all instances. openExternalLink has an empty body.
 */
package com.selritia.ydt.cordova.plugin.system;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;

/**
 * @ClassName: OpenExternalLinkHandler
 */
public class OpenExternalLinkHandler {

	private String mClientWebViewExtrasMethodKey = null;
	private static final ConcurrentHashMap<String, CordovaWebView> mCallClientWebViews = new ConcurrentHashMap<String, CordovaWebView>();

	public static void openExternalLink(String options, CallbackContext callbackContext) {

	}

}
