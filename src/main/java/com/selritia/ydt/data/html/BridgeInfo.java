/*
 * Carries display and loading options for a native screen: top bar back and share buttons and
 * title, the https and online choices, whether the screen came from a push and its type, the URL
 * and its parameters, the WebView flag, a load timeout and splash settings. It is Serializable, so
 * a whole instance can travel wherever Java serialization is used. Every value is read and written
 * through plain accessors with no checks.
 */
package com.selritia.ydt.data.html;

import java.io.Serializable;

/**
 * 用于传值(由HTML页面传递的值,用于控制顶部等多个属性的显示)
 */
public class BridgeInfo implements Serializable
{
	/**
	 * A fixed version id keeps previously serialized instances readable after field changes that
	 * Java serialization tolerates; changing the id makes them unreadable.
	 */
	private static final long serialVersionUID = -3085872231349460465L;

	/**
	 * 是否是测试模式
	 */
	private boolean isDebugMode;
	/*
	 * 上导航的返回键是否显示
	 */
	private boolean isShowTopBarBack;
	/**
	 * 上导航的分享键是否显示
	 */
	private boolean isShowTopBarShare;
	/*
	 * 上导航的标题
	 */
	private String topBarTitle;
	/**
	 *是否使用Https打开地址 
	 */
	private boolean isHttps;
	/**
	 * 是否使用在线地址打开加载页面(如果没有启动"离线包", 则此变量没有任何意义)
	 */
	private boolean isOnline=true;
	/**
	 * 是否是推送信息过来的
	 */
	private boolean isPush;
	/*
	 * 推送的类型
	 */
	private int pushType = -1;
	/**
	 * 加载的Url
	 */
	private String loadUrl;
	/**
	 * URL中的参数
	 */
	private String urlParams;
	/**
	 * WebView标识（子窗体显示类型）
	 */
	private String webViewFlag;
	
	/**获取链接 超时时间*/
	private int loadUrlTimeoutValue;
	
	/**是否显示闪屏页面*/
	private boolean isShowSplash;
	
	/**
	 * Starts at 0, as does loadUrlTimeoutValue; the class stores either value as given and checks
	 * no range or unit.
	 */
	private int splashTime;

	@Override
	public String toString()
	{
		// Lists every field except isDebugMode. Some labels carry a get prefix, e.g.
		// getIsPush=false, so not every label matches its field name.
		return "getIsShowTopBarBack=" + isShowTopBarBack + ", getIsShowTopBarShare=" + isShowTopBarShare + ", topBarTitle=" + topBarTitle + ", isHttps=" + isHttps + ", isOnline=" + isOnline + ", getIsPush=" + isPush + ", pushType=" + pushType + ", loadUrl=" + loadUrl + ", urlParams=" + urlParams + ", webViewFlag=" + webViewFlag + ", loadUrlTimeoutValue=" + loadUrlTimeoutValue + ", isShowSplash=" + isShowSplash + ", splashTime=" + splashTime;
	}

	/**
	 * 是否是测试模式
	 */
	public boolean isDebugMode()
	{
		return isDebugMode;
	}
	/**
	 * 是否是测试模式
	 */
	public void setDebugMode(boolean isDebugMode)
	{
		this.isDebugMode = isDebugMode;
	}

	/**
	 * 上导航的返回键是否显示
	 */
	public boolean getIsShowTopBarBack()
	{
		// Boolean accessors use two naming forms: getIsX/setIsX here, and isX/setX for debug mode,
		// https, online and splash, so callers must use each pair as it is named.
		return isShowTopBarBack;
	}

	/**
	 * 上导航的返回键是否显示
	 */
	public void setIsShowTopBarBack(boolean isShowTopBarBack)
	{
		this.isShowTopBarBack = isShowTopBarBack;
	}

	/**
	 * 上导航的分享键是否显示
	 */
	public boolean getIsShowTopBarShare()
	{
		return isShowTopBarShare;
	}

	/**
	 * 上导航的分享键是否显示
	 */
	public void setIsShowTopBarShare(boolean isShowTopBarShare)
	{
		this.isShowTopBarShare = isShowTopBarShare;
	}

	/**
	 * 上导航的标题
	 */
	public String getTopBarTitle()
	{
		return topBarTitle;
	}

	/**
	 * 上导航的标题
	 */
	public void setTopBarTitle(String topBarTitle)
	{
		this.topBarTitle = topBarTitle;
	}

	/**
	 *是否使用Https打开地址 
	 */
	public boolean isHttps()
	{
		return isHttps;
	}

	/**
	 * 是否使用Https打开地址 
	 */
	public void setHttps(boolean isHttps)
	{
		this.isHttps = isHttps;
	}

	/**
	 * 是否使用在线地址打开加载页面(如果没有启动"离线包", 则此变量没有任何意义)
	 */
	public boolean isOnline()
	{
		// Returns true until setOnline(false) is called, because this field starts at true while
		// the other flags start at false.
		return isOnline;
	}

	/**
	 * 是否使用在线地址打开加载页面(如果没有启动"离线包", 则此变量没有任何意义)
	 */
	public void setOnline(boolean isOnline)
	{
		this.isOnline = isOnline;
	}

	/**
	 * 是否是推送信息过来的
	 */
	public boolean getIsPush()
	{
		return isPush;
	}

	/**
	 * 是否是推送信息过来的
	 */
	public void setIsPush(boolean isPush)
	{
		this.isPush = isPush;
	}
	
	/**
	 * 推送的类型
	 */
	public int getPushType()
	{
		// Returns -1 until setPushType is called.
		return pushType;
	}
	
	/**
	 * 推送的类型
	 */
	public void setPushType(int pushType)
	{
		this.pushType = pushType;
	}

	/**
	 * 加载的Url
	 */
	public String getLoadUrl()
	{
		return loadUrl;
	}

	/**
	 * 加载的Url
	 */
	public void setLoadUrl(String loadUrl)
	{
		this.loadUrl = loadUrl;
	}

	/**
	 * URL中的参数
	 */
	public String getUrlParams()
	{
		return urlParams;
	}

	/**
	 * URL中的参数
	 */
	public void setUrlParams(String urlParams)
	{
		this.urlParams = urlParams;
	}

	/**
	 * WebView的标识(类型)
	 */
	public String getWebViewFlag()
	{
		return webViewFlag;
	}

	/**
	 * WebView的标识(类型)
	 */
	public void setWebViewFlag(String webViewFlag)
	{
		this.webViewFlag = webViewFlag;
	}
	
	/**获取链接 超时时间*/
	public int getLoadUrlTimeoutValue()
	{
		return loadUrlTimeoutValue;
	}
	
	/**获取链接 超时时间*/
	public void setLoadUrlTimeoutValue( int loadUrlTimeoutValue )
	{
		this.loadUrlTimeoutValue = loadUrlTimeoutValue;
	}
	
	/**是否显示闪屏页面*/
	public boolean isShowSplash()
	{
		return isShowSplash;
	}
	
	/**是否显示闪屏页面*/
	public void setShowSplash(boolean isShowSplash)
	{
		this.isShowSplash = isShowSplash;
	}
	
	/**
	 * 获取闪屏时间
	 */
	public int getSplashTime()
	{
		return splashTime;
	}
	
	/**
	 * 设置闪屏时间
	 */
	public void setSplashTime(int splashTime)
	{
		this.splashTime = splashTime;
	}
}
