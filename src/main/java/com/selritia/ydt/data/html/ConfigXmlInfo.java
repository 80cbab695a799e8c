/*
 * Mutable holder for app-level settings: an online URL, two flags, four key strings, a splash
 * screen time, an app version and a guided flag. Each field has a plain getter and setter with no
 * validation. The exception is the app version, which is filled in lazily from
 * Utils.getAppVersionName() the first time it is read while unset.
 */
package com.selritia.ydt.data.html;

import com.selritia.ydt.utils.Utils;

public class ConfigXmlInfo 
{
	
	private String onlineUrl;
	
	private boolean showSelect;
	
	private boolean developing;
	
	private String wechatKey;
	
	private String tencentKey;
	
	private String yixinKey;
	
	private String weiboKey;
	
	private int splashScreenTime;
	
	private String appVersion;
	
	/**
	 * Its accessors are isAppGuided and setAppGuided, not names built from the field name.
	 */
	private boolean isAppGuided;

	/**
	 * Reads appVersion directly, so it shows null until getAppVersion has filled it or a setter
	 * has set it.
	 */
	@Override
	public String toString() {
		return "ConfigXmlInfo [onlineUrl=" + onlineUrl + ", showSelect="
				+ showSelect + ", developing=" + developing + ", wechatKey="
				+ wechatKey + ", tencentKey=" + tencentKey + ", yixinKey="
				+ yixinKey + ", weiboKey=" + weiboKey + ", splashScreenTime="
				+ splashScreenTime + ", appVersion=" + appVersion + ", isAppGuided="
				+ isAppGuided + "]";
	}

	public String getOnlineUrl() {
		return onlineUrl;
	}

	public void setOnlineUrl(String onlineUrl) {
		this.onlineUrl = onlineUrl;
	}

	public boolean isShowSelect() {
		return showSelect;
	}

	public void setShowSelect(boolean showSelect) {
		this.showSelect = showSelect;
	}

	public boolean isDeveloping() {
		return developing;
	}

	public void setDeveloping(boolean developing) {
		this.developing = developing;
	}

	public String getWechatKey() {
		return wechatKey;
	}

	public void setWechatKey(String wechatKey) {
		this.wechatKey = wechatKey;
	}

	public String getTencentKey() {
		return tencentKey;
	}

	public void setTencentKey(String tencentKey) {
		this.tencentKey = tencentKey;
	}

	public String getYixinKey() {
		return yixinKey;
	}

	public void setYixinKey(String yixinKey) {
		this.yixinKey = yixinKey;
	}

	public String getWeiboKey() {
		return weiboKey;
	}

	public void setWeiboKey(String weiboKey) {
		this.weiboKey = weiboKey;
	}

	public int getSplashScreenTime() {
		return splashScreenTime;
	}

	public void setSplashScreenTime(int splashScreenTime) {
		this.splashScreenTime = splashScreenTime;
	}

	/**
	 * Lazy fill: while the field is null, each read asks Utils for the version and caches it.
	 * Calling setAppVersion(null) makes the next read fetch it again.
	 */
	public String getAppVersion() {
		if(appVersion == null){
			appVersion = Utils.getAppVersionName();
		}
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isAppGuided() {
		return isAppGuided;
	}

	public void setAppGuided(boolean isAppGuided) {
		this.isAppGuided = isAppGuided;
	}
}
