/*
 * Builds a server-sent app configuration from a JSONObject in its constructor, then exposes the
 * values through getters and setters. Several of those accessor names differ from the JSON keys.
 * Optional keys fall back to defaults, such as null strings or a 5000 ms connect timeout. The two
 * arrays and the "config" object are required, and the array values are stored as JSON text for
 * callers to parse. Two flags are never read from JSON and change only through their setters. The
 * class is Serializable, so the field set is part of its stored form.
 */
package com.selritia.ydt.data.html;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAppConfigInfo implements Serializable
{

	/**
	 * Fixed so that instances serialized earlier still deserialize, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6296720499761939042L;
	
	private String uMengAppkey;
	
	private String uMengMessageSecret;
	
	private String h5ResourceBundlesVersion;
	
	private String h5ResourceBundlesName;
	
	private String h5ResourceBundlesLinkForAndroid;
	
	/**
	 * The field name matches the JSON key's spelling. The constructor uses a literal key string,
	 * so renaming the field does not affect parsing, but it does change the serialized form.
	 */
	private boolean h5ResourceBundlsiIsShowUI;
	
	/**
	 * Set to 5000 when the key is absent. It is exposed as getConnectTimeout.
	 */
	private int h5ResourceConnectTimeout;
	
	private String h5ResourceBundlesUpdateInfo;
	
	/**
	 * Holds the array's JSON text, for example ["a","b"], not a parsed list.
	 */
	private String urlWhiteList;
	
	private boolean isDebug;
	
	/**
	 * The constructor never sets this field. It stays false unless setResourceShouldUpdate is
	 * called.
	 */
	private boolean isOfflineShouldUpdate;
	
	/**
	 * Like isOfflineShouldUpdate, it is not read from JSON and only setHttps changes it.
	 */
	private boolean isHttps;
	
	/**
	 * The initializer and the constructor's fallback are both 30000. A constructed object
	 * therefore holds 30000 whenever the key is absent.
	 */
	private int loadUrlTimeoutValue = 30000;
	
	private String splashImageList;
	
	/**
	 * A null argument is turned into a JSONException whose message is the NullPointerException
	 * class name. Callers therefore only need to handle JSONException.
	 */
	public ServerAppConfigInfo(JSONObject jsonObj) throws JSONException
	{
		if (jsonObj == null)
		{
			throw new JSONException(NullPointerException.class.getName());
		}
		// An absent key gives null rather than an empty string, so callers must null-check these
		// strings.
		uMengAppkey = jsonObj.optString("uMengAppkey", null);
		uMengMessageSecret = jsonObj.optString("uMengMessageSecret", null);
		h5ResourceBundlesVersion = jsonObj.optString("h5ResourceBundlesVersion", null);
		h5ResourceBundlesName = jsonObj.optString("h5ResourceBundlesName", null);
		h5ResourceBundlesLinkForAndroid = jsonObj.optString("h5ResourceBundlesLinkForAndroid", null);
		h5ResourceBundlsiIsShowUI = jsonObj.optBoolean("h5ResourceBundlsiIsShowUI", false);
		h5ResourceConnectTimeout = jsonObj.optInt("h5ResourceConnectTimeout", 5000);
		loadUrlTimeoutValue = jsonObj.optInt("loadUrlTimeoutValue", 30000);
		// These two arrays and the config object below are required: a missing key throws
		// JSONException out of the constructor. Arrays are kept as JSON text, not parsed.
		h5ResourceBundlesUpdateInfo = jsonObj.getJSONArray("h5ResourceBundlesUpdateInfo").toString();
		urlWhiteList = jsonObj.getJSONArray("urlWhiteList").toString();
		// Only isDebug is taken from the nested object. A missing "config" key throws, as the
		// arrays do.
		JSONObject configObj = jsonObj.getJSONObject("config");
		isDebug = configObj.optBoolean("isDebug", false);
		// optJSONArray returns null when the key is missing or is not an array. The following
		// toString then throws, the empty catch swallows it, and splashImageList stays null.
		try {
			JSONArray splashImageArray = jsonObj.optJSONArray("splashImageList");
			splashImageList = splashImageArray.toString();
		} catch (Exception e) {
		}
	}

	public String getUmengAppkey()
	{
		return uMengAppkey;
	}

	public void setUmengAppkey(String umengAppkey)
	{
		this.uMengAppkey = umengAppkey;
	}

	public String getUmengMessageSecret()
	{
		return uMengMessageSecret;
	}

	public void setUmengMessageSecret(String umengMessageSecret)
	{
		this.uMengMessageSecret = umengMessageSecret;
	}

	public String getResourceVersion()
	{
		return h5ResourceBundlesVersion;
	}

	public void setResourceVersion(String resourceVersion)
	{
		this.h5ResourceBundlesVersion = resourceVersion;
	}

	public String getResourceName()
	{
		return h5ResourceBundlesName;
	}

	public void setResourceName(String resourceName)
	{
		this.h5ResourceBundlesName = resourceName;
	}

	public String getResourceUpdateInfo()
	{
		return h5ResourceBundlesUpdateInfo;
	}

	public void setResourceUpdateInfo(String resourceUpdateInfo)
	{
		this.h5ResourceBundlesUpdateInfo = resourceUpdateInfo;
	}

	/**
	 * Returns h5ResourceBundlesLinkForAndroid under a different name, and its setter writes that
	 * same field.
	 */
	public String getResourceDownloadUrl()
	{
		return h5ResourceBundlesLinkForAndroid;
	}

	public void setResourceDownloadUrl(String resourceDownloadUrl)
	{
		this.h5ResourceBundlesLinkForAndroid = resourceDownloadUrl;
	}

	public boolean isShowResourceUpdateUI()
	{
		return h5ResourceBundlsiIsShowUI;
	}

	public void setShowResourceUpdateUI(boolean isShowResourceUpdateUI)
	{
		this.h5ResourceBundlsiIsShowUI = isShowResourceUpdateUI;
	}

	public int getConnectTimeout()
	{
		return h5ResourceConnectTimeout;
	}

	public void setConnectTimeout(int connectTimeout)
	{
		this.h5ResourceConnectTimeout = connectTimeout;
	}

	public int getLoadUrlTimeoutValue()
	{
		return loadUrlTimeoutValue;
	}

	public void setLoadUrlTimeoutValue(int loadUrlTimeoutValue)
	{
		this.loadUrlTimeoutValue = loadUrlTimeoutValue;
	}

	public String getUrlWhiteList()
	{
		return urlWhiteList;
	}

	public void setUrlWhiteList(String urlWhiteList)
	{
		this.urlWhiteList = urlWhiteList;
	}

	public boolean isDebug()
	{
		return isDebug;
	}

	public void setDebug(boolean isDebug)
	{
		this.isDebug = isDebug;
	}

	/**
	 * Backed by isOfflineShouldUpdate, which only the setter below changes.
	 */
	public boolean isResourceShouldUpdate()
	{
		return isOfflineShouldUpdate;
	}

	public void setResourceShouldUpdate(boolean isOfflineShouldUpdate)
	{
		this.isOfflineShouldUpdate = isOfflineShouldUpdate;
	}

	public boolean isHttps()
	{
		return isHttps;
	}

	public void setHttps(boolean isHttps)
	{
		this.isHttps = isHttps;
	}
	
	@Override
	public String toString() {
		return "ServerAppConfigInfo [isDebug=" + isDebug + ", uMengAppkey=" + uMengAppkey
				+ ", uMengMessageSecret=" + uMengMessageSecret
				+ ", h5ResourceBundlesVersion=" + h5ResourceBundlesVersion
				+ ", h5ResourceBundlesName=" + h5ResourceBundlesName
				+ ", h5ResourceBundlesUpdateInfo=" + h5ResourceBundlesUpdateInfo
				+ ", h5ResourceBundlesLinkForAndroid="
				+ h5ResourceBundlesLinkForAndroid
				+ ", h5ResourceBundlsiIsShowUI=" + h5ResourceBundlsiIsShowUI
				+ ", h5ResourceConnectTimeout=" + h5ResourceConnectTimeout
				+ ", loadUrlTimeoutValue=" + loadUrlTimeoutValue
				+ ", urlWhiteList=" + urlWhiteList + ", isOfflineShouldUpdate=" + isOfflineShouldUpdate 
				+ ", isHttps=" + isHttps + ", splashImageList="
				+ splashImageList + "]";
	}

	/**
	 * Null when "splashImageList" was missing or was not an array at construction. Otherwise it
	 * holds the array's JSON text.
	 */
	public String getSplashImageList() {
		return splashImageList;
	}

	public void setSplashImageList(String splashImageList) {
		this.splashImageList = splashImageList;
	}
}
