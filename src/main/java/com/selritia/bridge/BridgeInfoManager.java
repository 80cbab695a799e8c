/*
 * Builds the BridgeInfo that decides what the web view loads at start-up. getBridgeInfo first
 * reads, and writes back, the launch config XML for debug mode, splash time and online URL. It
 * then picks one URL source in a fixed order: stored account login, third-party login extras, push
 * extras, then a browser URL. Each source comes from a helper that returns an empty string or a
 * default array when its keys are missing, so the caller falls through to the next source. The
 * chosen source fills either the URL head or the URL parameters, and sets a web view flag that
 * names it.
 */
package com.selritia.bridge;

import air.com.selritia.ydt.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.selritia.ydt.data.flash.UserInfo;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.data.html.H5UserInfo;
import com.selritia.ydt.utils.GlobalConfig;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.data.flash.UserInfoXmlTools;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;
import com.selritia.ydt.utils.data.html.H5UserInfoXmlTools;

public class BridgeInfoManager {

	//key值设置
	public static final String KEY_ACCESSTOKEN = "access_token";
	public static final String KEY_PLATFORMKEY = "platformKey";
	public static final String KEY_ZHXYBRIDGE = "zhxyBridge";

	public static final String KEY_DTKYTBRIDGE = "dtkytBridge";
	public static final String KEY_LOGINTYPE = "loginType";
	public static final String KEY_REQUESTTOKEN = "requestToken";

	public static final String KEY_BROWSERURL = "browserUrl";
	public static final String KEY_PUSH_URL = "pushUrl";
	public static final String KEY_PUSH_TYPE = "pushType";
	//webview的标示
	public static final String WEBVIEW_FLAG_MAIN = "webview_flag_main";
	public static final String WEBVIEW_FLAG_PUSH = "webview_flag_push";
	public static final String WEBVIEW_FLAG_BROWSER = "webview_flag_browser";
	public static final String WEBVIEW_FLAG_THIRDPARTY = "webview_flag_thirdparty";

	/**
	 * Main-type pushes supply URL parameters; assist-type pushes replace the URL head and open the
	 * assist web view.
	 */
	public static final int PUSH_TYPE_MAIN = 0;
	public static final int PUSH_TYPE_ASSIST = 1;

	//h5后缀
	private static final String h5SSO = "?from=ssobyyxt";
	private static final String h5CTP = "?from=commonbythirdparty";
	/**
	 * Hash route and flag that wrap stored account credentials in getLocalAccountParams.
	 */
	private static final String h5BACL2 = "#/base-auth-common-login2?";
	private static final String h5IACL = "&isautoclicklogin=true";

	public BridgeInfo getBridgeInfo(Bundle bundle) {
		BridgeInfo bInfo = new BridgeInfo();

		boolean isDebugMode = false;
		// Used only if no config is read; a newly created config stores 60000 instead.
		int splashTime = 30000;
		String urlHead = "";
		String urlParams = "";
		String webViewFlag = WEBVIEW_FLAG_MAIN;

		ConfigXmlInfo lcInfo = getLaunchConfigInfo();
		if (lcInfo != null) {
			isDebugMode = lcInfo.isShowSelect();
			if (isDebugMode) {
				// The online URL becomes the head only in debug mode; a later assist push or
				// browser URL can still replace it.
				urlHead = lcInfo.getOnlineUrl();
			}
			splashTime = lcInfo.getSplashScreenTime();
		}

		// Stored credentials come first, so when an account exists the bundle's third-party, push
		// and browser data are ignored.
		String localStr = getLocalAccountParams();
		if (!TextUtils.isEmpty(localStr)) {
			urlParams = localStr;
			webViewFlag = WEBVIEW_FLAG_MAIN;
		} else {
			localStr = getThirdPartyUrlParams(bundle);
			if (TextUtils.isEmpty(localStr)) {
				Object[] obArr = getPushParams(bundle);
				String pushUrl = (String) obArr[0];
				// The round trip through String turns the boxed Integer slot into an int; the
				// default -1 goes to the non-main branch, but only when a push URL is present.
				int pushType = Integer.valueOf(String.valueOf(obArr[1]));
				if (!TextUtils.isEmpty(pushUrl)) {
					// For example, push URL u with type 0 becomes urlParams, while with type 1 it
					// becomes urlHead and BridgeActivity opens the assist screen.
					if (pushType == PUSH_TYPE_MAIN) {
						urlParams = pushUrl;
					} else {
						urlHead = pushUrl;
					}
					webViewFlag = WEBVIEW_FLAG_PUSH;
					bInfo.setIsPush(true);
					bInfo.setPushType(pushType);
					bInfo.setIsShowTopBarBack((Boolean) obArr[2]);
					bInfo.setIsShowTopBarShare((Boolean) obArr[3]);
					bInfo.setTopBarTitle((String) obArr[4]);
				} else {
					// With no browser URL either, the flag stays main and both URL parts stay
					// empty unless debug mode set the head.
					localStr = getBrowserUrl(bundle);
					if (!TextUtils.isEmpty(localStr)) {
						urlHead = localStr;
						webViewFlag = WEBVIEW_FLAG_BROWSER;
					}
				}
			} else {
				webViewFlag = WEBVIEW_FLAG_THIRDPARTY;
				urlParams = localStr;
			}

		}

		bInfo.setDebugMode(isDebugMode);
		bInfo.setLoadUrl(urlHead);
		bInfo.setUrlParams(urlParams);
		// The splash flag is set on every path; only its duration comes from config.
		bInfo.setShowSplash(true);
		bInfo.setSplashTime(splashTime);
		bInfo.setWebViewFlag(webViewFlag);

		return bInfo;
	}

	/**
	 * 获取配置文件启动项
	 **/
	private ConfigXmlInfo getLaunchConfigInfo() {
		ConfigXmlInfo info = new ConfigXmlInfo();
		// Null means there is no saved XML yet; the defaults from createConfigXmlInfo are then
		// saved so later launches read them back.
		ConfigXmlInfo oInfo = ConfigXmlTools.getConfigXmlInfo();
		String curVersionName = Utils.getAppVersionName();
		// 没有xml文件，创建
		if (oInfo == null) {
			info.setAppVersion(curVersionName);
			info.setAppGuided(false);
			oInfo = createConfigXmlInfo(info);
		} else {
			// An existing config publishes its guided state globally and is stamped with the
			// current version name before being saved again.
			GlobalConfig.setGuided(oInfo.isAppGuided());
			oInfo.setAppVersion(curVersionName);
		}

		// Saved on each launch, so the stored version name is refreshed even when nothing else
		// changed.
		ConfigXmlTools.saveXml(oInfo);

		return oInfo;
	}

	private ConfigXmlInfo createConfigXmlInfo(ConfigXmlInfo info) {
		Context context = Utils.getAppContext();
		// Any failure is logged and the partly filled info is still returned, so the caller gets
		// an object either way.
		try {
			String onlineUrl = info.getOnlineUrl();
			if (onlineUrl == null) {
				info.setOnlineUrl(Utils.getOnlineUrl());
			}
			info.setShowSelect(false);
			info.setDeveloping(false);
			info.setWechatKey(context.getResources().getString(R.string.wechat_key));
			info.setTencentKey(context.getResources().getString(R.string.tencent_key));
			info.setYixinKey(context.getResources().getString(R.string.yixin_key));
			info.setWeiboKey(context.getResources().getString(R.string.weibo_key));
			info.setSplashScreenTime(60000);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}

		return info;
	}

	private String getBrowserUrl(Bundle bundle) {
		String urlStr = "";
		if (bundle != null && !bundle.isEmpty()) {
			if (bundle.containsKey(KEY_BROWSERURL)) {
				urlStr = bundle.getString(KEY_BROWSERURL, "");
			}
		}
		return urlStr;
	}

	private Object[] getPushParams(Bundle bundle) {
		// The five slots are URL, type, show-back, show-share and title; the defaults keep
		// getBridgeInfo's casts valid when no push is present.
		Object[] obArr = new Object[] { "", -1, Boolean.FALSE,
				Boolean.FALSE, null };
		if (bundle != null && !bundle.isEmpty()) {
			// Both URL and type keys must be present; the title and the two booleans are optional.
			if (bundle.containsKey(KEY_PUSH_URL)
					&& bundle.containsKey(KEY_PUSH_TYPE)) {
				String pushUrl = bundle.getString(KEY_PUSH_URL);
				int type = bundle.getInt(KEY_PUSH_TYPE, -1);
				String title = bundle.getString("title", null);
				boolean isShowBack = bundle.getBoolean("isShowBack", false);
				boolean isShowShare = bundle.getBoolean("isShowShare", false);
				obArr = new Object[] { pushUrl, type, isShowBack, isShowShare, title };
			}
		}
		return obArr;
	}

	private String getThirdPartyUrlParams(Bundle bundle) {
		StringBuffer sBuffer = new StringBuffer("");
		if (bundle != null && !bundle.isEmpty()) {
			// platformKey without zhxyBridge means a request-token login; for example, platformKey
			// P, loginType sso and requestToken R give
			// ?from=commonbythirdparty&platformkey=P&requesttoken=R, and any other loginType
			// starts with ?from=ssobyyxt instead.
			if (bundle.containsKey(BridgeInfoManager.KEY_PLATFORMKEY)
					&& !bundle.containsKey(BridgeInfoManager.KEY_ZHXYBRIDGE)) {
				String loginType = bundle.getString(BridgeInfoManager.KEY_LOGINTYPE);
				if ("sso".equals(loginType)) {
					sBuffer.append(h5CTP);
				} else {
					sBuffer.append(h5SSO);
				}
				sBuffer.append("&platformkey=");
				sBuffer.append(bundle.getString(BridgeInfoManager.KEY_PLATFORMKEY));
				sBuffer.append("&requesttoken=");
				sBuffer.append(bundle.getString(BridgeInfoManager.KEY_REQUESTTOKEN));
			} else if (bundle.containsKey(BridgeInfoManager.KEY_PLATFORMKEY)
					&& bundle.containsKey(BridgeInfoManager.KEY_ZHXYBRIDGE)) {
				// Having both keys, as BridgeActivity produces from an access_token, gives the
				// access-token form; StringBuffer appends a missing value as the text null.
				sBuffer.append(h5CTP);
				sBuffer.append("&accesstoken=");
				sBuffer.append(bundle.getString(BridgeInfoManager.KEY_ACCESSTOKEN));
				sBuffer.append("&platformkey=");
				sBuffer.append(bundle.getString(BridgeInfoManager.KEY_PLATFORMKEY));
				sBuffer.append("&zhxybridge=");
				sBuffer.append(bundle.getString(BridgeInfoManager.KEY_ZHXYBRIDGE));
			}
		}
		return sBuffer.toString();
	}

	private String getLocalAccountParams() {
		StringBuffer sBuffer = new StringBuffer("");
		String account = "";
		String password = "";

		String[] h5s = getH5Accounts();
		account = h5s[0];
		password = h5s[1];

		// If either H5 field is empty, both are replaced by the stored flash account, so the two
		// fields are never mixed across sources.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			String[] flashs = getFlashAccounts();
			account = flashs[0];
			password = flashs[1];
		}

		// For example, account a and password p give
		// #/base-auth-common-login2?account=a&password=p&isautoclicklogin=true.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			sBuffer.append(h5BACL2);
			sBuffer.append("account=");
			sBuffer.append(account);
			sBuffer.append("&password=");
			sBuffer.append(password);
			sBuffer.append(h5IACL);
		}

		return sBuffer.toString();
	}

	private String[] getH5Accounts() {
		String[] accounts = new String[] { "", "" };
		// Read errors are logged and leave the empty pair, which makes the caller fall back to the
		// flash account.
		try {
			H5UserInfo info = H5UserInfoXmlTools.getH5UserInfoFromNL();
			if (info != null) {
				accounts[0] = info.getAccount();
				accounts[1] = info.getPassword();
			}
		} catch (Exception e) {
			Logger.w(e.getMessage(), e);
		}
		return accounts;
	}

	private String[] getFlashAccounts() {
		String[] accounts = new String[] { "", "" };
		// As with the H5 read, errors leave the empty pair, and getLocalAccountParams then returns
		// an empty string.
		try {
			UserInfo info = UserInfoXmlTools.getUserInfoXml();

			if (info != null) {
				accounts[0] = info.getAccount();
				accounts[1] = info.getPassword();
			}
		} catch (Exception e) {
			Logger.w(e.getMessage(), e);
		}
		return accounts;
	}

}
