/*
 * Fetches the server app configuration, caches it in static fields and derives bridge info that
 * says which URL the app should load and whether that URL is online or a local file.
 * getOnlineAppConfigInfo starts a logging-only network probe, then ServerConfigConnection requests
 * the same config path over https and http in parallel while a third pool task waits. When the
 * wait ends, that task hands the https body if present, else the http body, to a callback. The
 * callback parses it into global data, also written to globalData.json, builds and stores a
 * ServerAppConfigInfo and loads its URL whitelist. getBridgeInfo and getAppConfigInfo reuse the
 * cached objects unless asked to go online or nothing is cached, and fresh results arrive on pool
 * threads.
 */
package com.selritia.ydt.service.system;

import air.com.selritia.ydt.R;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selritia.ydt.cordova.whitelist.Whitelist;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.data.html.ServerAppConfigInfo;
import com.selritia.ydt.service.location.BaiduLocationService;
import com.selritia.ydt.utils.ClientInfoUploader;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertPathValidatorException;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器配置管理器
 */
public class ServerConfigManager {

	/** 保存到文件中的全局数据文件路径 */
	private static String mGlobalDataFilePath;
	/** 线上服务器配置信息 */
	private static volatile ServerAppConfigInfo mServerAppConfigInfo;
	/** 线上桥接信息 */
	private static volatile BridgeInfo mBridgeInfo;
	/** 全局数据缓存 */
	private static volatile JSONObject mGlobalData;

	/**
	 * 获取服务器桥接信息
	 * @param callback 结果回调
	 * @param isOnline 是否在线获取
	 */
	public static void getBridgeInfo(final BridgeInfoResultCallback callback, boolean isOnline) {
		// Builds bridge info from whatever config came back, null included, so a failed fetch can
		// still fall back to local resources before the caller is notified.
		ServerConfigResultCallback resultCallback = new ServerConfigResultCallback() {
			@Override
			public void onResult(ServerAppConfigInfo info) {
				BridgeInfo bridgeInfo = formatBridgeInfo(info);
				setPrivateBridgeInfo(bridgeInfo);
				if(callback != null) {
					callback.onResult(bridgeInfo);
				}
				// An empty load URL means the config failed and no local resources exist, so
				// neither the client info upload nor the location service is started.
				if(bridgeInfo != null && !TextUtils.isEmpty(bridgeInfo.getLoadUrl())) {
					String protocol = null;
					// The protocol follows the bridge's mode: a local bridge reports "file" even
					// if the config itself arrived over https.
					if(bridgeInfo.isOnline()) {
						if(bridgeInfo.isHttps()) {
							protocol = "https";
						} else {
							protocol = "http";
						}
					} else {
						protocol = "file";
					}
					ClientInfoUploader.getInstance().launch(protocol);
					// 开启定位服务
					Context context = Utils.getAppContext();
					Intent locationServiceIntent = new Intent(context, BaiduLocationService.class);
					context.startService(locationServiceIntent);
				}
			}
		};
		if(isOnline) {
			getOnlineAppConfigInfo(resultCallback);
		} else {
			// A cached bridge only counts when it has a non-empty load URL; otherwise the network
			// is used even though an offline result was requested.
			BridgeInfo bridgeInfo = getPrivateBridgeInfo();
			if(bridgeInfo != null && !TextUtils.isEmpty(bridgeInfo.getLoadUrl())) {
				if(callback != null) {
					callback.onResult(bridgeInfo);
				}
			} else {
				getOnlineAppConfigInfo(resultCallback);
			}
		}
	}

	/**
	 * 获取服务器配置信息
	 * @param callback 结果回调
	 * @param isOnline 是否在线获取
	 */
	public static void getAppConfigInfo(ServerConfigResultCallback callback, boolean isOnline) {
		if(isOnline) {
			getOnlineAppConfigInfo(callback);
		} else {
			// Nothing is cached before the first successful fetch, so an offline request then
			// still goes to the network.
			ServerAppConfigInfo info = getPrivateAppConfigInfo();
			if(info == null) {
				getOnlineAppConfigInfo(callback);
			} else {
				if(callback != null) {
					callback.onResult(info);
				}
			}
		}
	}

	/**
	 * 获取线上服务器端配置数据
	 */
	public static void getOnlineAppConfigInfo(final ServerConfigResultCallback callback) {
		// 网络测试
		new NetworkTest().run();
		// The probe's results are only logged and never reach this callback.
		ConnectionResultCallback connectionCallback = new ConnectionResultCallback() {
			@Override
			public void onResult(boolean isHttps, String data) {
				// When both requests failed, data is null, globalData stays null and no cached
				// state is replaced.
				String currentVersion = OfflineResourceManager.getLocalVersion();
				JSONObject globalData = formatGlobalData(data);
				ServerAppConfigInfo appConfigInfo = formatAppConfigInfo(isHttps, globalData, currentVersion);
				// A null config is still passed on so callers such as getBridgeInfo can fall back
				// to local resources.
				if(appConfigInfo != null) {
					setPrivateAppConfigInfo(appConfigInfo);
					boolean isDebug = appConfigInfo.isDebug();
					Logger.d("isDebug:" + isDebug);
					Logger.setPluginDebug(isDebug);
					try {
						String allowURIRegStr = appConfigInfo.getUrlWhiteList();
						// The whitelist string must be a JSON array; if parsing fails the error is
						// logged and setWhitelist is not called.
						JSONArray whiteURIList = new JSONArray(allowURIRegStr);
						Whitelist.getInstance().setWhitelist(whiteURIList);
					} catch (JSONException e) {
						Logger.w(e.getMessage());
					}
				}
				if(callback != null) {
					callback.onResult(appConfigInfo);
				}
			}
		};
		// 5000 ms is both the overall wait and the connect and read timeout of each request.
		new ServerConfigConnection().getPerfectData(connectionCallback, 5000);
	}

	/**
	 * 获取全局数据
	 */
	public static JSONObject getGlobalData() {
		// Holds the last successfully parsed global data, null until then; it is not loaded from
		// the saved file.
		return mGlobalData;
	}

	/**
	 * 通过服务器配置信息初始化桥接对象
	 * @param info 服务器配置信息
	 * @return 桥接信息
	 */
	private static BridgeInfo formatBridgeInfo(ServerAppConfigInfo info) {
		String localVerion = OfflineResourceManager.getLocalVersion();
        String url = OfflineResourceManager.getLocalUrl();
        String onlineUrl = Utils.getOnlineUrl();
        boolean online = true, isHttps = false;
        int timeoutValue = 30 * 1000;
        // With no config, the local URL is used offline when a local resource version exists;
        // otherwise the URL is cleared.
        if(info == null) {
        	// 配置获取失败
        	ClientInfoUploader.getInstance().loadConfigTimeout();
        	if (!TextUtils.isEmpty(localVerion)) {
        		online = false;
        	} else {
        		url = "";
        	}
        } else {
        	isHttps = info.isHttps();
        	String resourceVersion = info.getResourceVersion();
        	// Example: local version "1.2" and server version "1.3" switch to the online URL,
        	// while equal versions keep the local URL with online false.
        	if(TextUtils.isEmpty(localVerion) || !TextUtils.equals(resourceVersion, localVerion)) {
        		url = onlineUrl;
        	} else {
        		online = false;
        	}
        	// The server's load timeout replaces the 30 s default only when a config exists.
        	timeoutValue = info.getLoadUrlTimeoutValue();
        }
        // Only online URLs get their scheme rewritten to match the https flag; local URLs are left
        // as they are.
        if(!TextUtils.isEmpty(url) && online) {
        	url = isHttps ? Utils.toHttps(url) : Utils.toHttp(url);
        }
        
        Logger.i("loadUrl:" + url);
        BridgeInfo bridgeInfo = new BridgeInfo();
        bridgeInfo.setLoadUrl(url);
        bridgeInfo.setHttps(isHttps);
        bridgeInfo.setOnline(online);
        bridgeInfo.setLoadUrlTimeoutValue(timeoutValue);
        return bridgeInfo;
	}

	/**
	 * 格式化全局数据
	 * @param perfectData 原始数据
	 * @return 格式化后数据
	 */
	private static JSONObject formatGlobalData(String perfectData) {
		JSONObject globalData = null;
		try {
			if(perfectData != null) {
				// Keeps only the text from the first "{" to the last "}", so a wrapper such as
				// cb({...}); reduces to {...}; a missing brace throws, is caught, and null is
				// returned.
				String jsonStr = perfectData.substring(perfectData.indexOf("{"), perfectData.lastIndexOf("}") + 1);
				globalData = new JSONObject(jsonStr);
				// The memory cache and the file are updated only after a successful parse.
				mGlobalData = globalData;
				saveGlobalDataToFile(globalData.toString());
			}
		} catch (Exception e) {
			Logger.w(e.getMessage());
		}
		return globalData;
	}

	/**
	 * 初始化应用配置信息对象
	 * @param isHttps 是否启用https
	 * @param gloablData 全局数据
	 * @param currentVersion 当前版本
	 * @return 应用配置信息
	 */
	private static ServerAppConfigInfo formatAppConfigInfo(boolean isHttps, JSONObject gloablData, String currentVersion) {
		ServerAppConfigInfo info = null;
		try {
			// Any constructor failure leaves info null, which callers treat as a failed fetch.
			info = new ServerAppConfigInfo(gloablData);
		} catch (Exception e) {
			Logger.w(e.getMessage());
		}
		if(info != null) {
			// 线上版本
        	info.setHttps(isHttps);
        	String onlineVersion = info.getResourceVersion();
        	Logger.d("线上资源版本:" + onlineVersion);
        	Logger.d("本地资源版本:" + currentVersion);
            // An empty online version never triggers an update; a non-empty one triggers it
            // whenever it differs from the local version, including when the local version is
            // null.
            if(TextUtils.isEmpty(onlineVersion) || TextUtils.equals(onlineVersion, currentVersion)) {
            	info.setResourceShouldUpdate(false);
            	Logger.d("本地资源无需升级");
            } else {
            	info.setResourceShouldUpdate(true);
            	Logger.d("本地资源需要升级");
            }
		}
		return info;
	}

	/**
	 * 设置私有属性线上桥接信息
	 * @param info 桥接信息
	 */
	private synchronized static void setPrivateBridgeInfo(BridgeInfo info) {
		// Synchronized setters and getters pair with the volatile fields because pool threads
		// write these values while other threads read them.
		mBridgeInfo = info;
	}

	/**
	 * 获取私有属性桥接信息
	 * @return 桥接信息
	 */
	private synchronized static BridgeInfo getPrivateBridgeInfo() {
		return mBridgeInfo;
	}


	/**
	 * 设置私有属性应用配置信息
	 * @param info 应用配置信息
	 */
	private synchronized static void setPrivateAppConfigInfo(ServerAppConfigInfo info) {
		mServerAppConfigInfo = info;
	}

	/**
	 * 获取私有属性配置信息
	 * @return 应用配置信息
	 */
	private synchronized static ServerAppConfigInfo getPrivateAppConfigInfo() {
		return mServerAppConfigInfo;
	}


	/**
	 * 获取保存到文件中的全局数据
	 */
	public static String getGlobalDataFromFile() {
		String globalData = null;
		try {
			// Reads the file written by saveGlobalDataToFile; any failure is logged and yields
			// null.
			globalData = FileUtils.getString(getGlobalDataFilePath());
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return globalData;
	}

	/**
	 * 将全局数据保存到文件中
	 * @param globalData 全局数据
	 * @return 是否成功
	 */
	private static boolean saveGlobalDataToFile(String globalData) {
		boolean result = false;
		try {
			if(globalData != null) {
				// Returns false for null input or a failed write.
				result = FileUtils.writeFile(globalData, getGlobalDataFilePath());
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 获取全局数据文件路径
	 */
	private static String getGlobalDataFilePath() {
		// The path is built lazily on first use.
		if(mGlobalDataFilePath == null) {
			mGlobalDataFilePath = FileUtils.getOfflineResourceDir() + "/" + "globalData.json";
		}
		return mGlobalDataFilePath;
	}

	/**
	 * 网络测试
	 */
	private static class NetworkTest {

		/**
		 * Shared pool that runs the two probe tasks.
		 */
		private ExecutorService testThreadPool;

		/** 构造方法 */
		private NetworkTest() {
			testThreadPool = Utils.getThreadPool();
		}

		/** 执行测试 */
		private void run() {
			// Probes one https and one http test URL; the outcomes are only logged and affect no
			// state.
			Runnable runHttps = new Runnable() {
				public void run() {
					String httpsURL = Utils.getAppContext().getString(R.string.network_test_https);
					testConnect(httpsURL);
				}
			};
			Runnable runHttp = new Runnable() {
				public void run() {
					String httpURL = Utils.getAppContext().getString(R.string.network_test_http);
					testConnect(httpURL);
				}
			};
			testThreadPool.execute(runHttp);
			testThreadPool.execute(runHttps);
		}

		/**
		 * 测试网络连接
		 * @param strURL 测试url
		 */
		private void testConnect(String strURL) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(strURL);
				conn = (HttpURLConnection) url.openConnection();
			    conn.setDefaultUseCaches(false);
			    conn.setRequestMethod("GET");
			    // Only a connect timeout is set here, 5 s.
			    conn.setConnectTimeout(5 * 1000);
				Logger.d("test network--" + strURL + "-->connecting");
				conn.connect();
				int responseCode = conn.getResponseCode();
				// Any status other than 200 is treated as a failed probe.
				if(responseCode != HttpURLConnection.HTTP_OK) {
					throw new Exception(responseCode + " " + conn.getResponseMessage());
				}
				InputStream is = conn.getInputStream();
				if(is == null) {
					throw new Exception("has no stream " + conn.getResponseMessage());
				}
				Logger.d("test network--" + strURL + "-->connected");
			} catch (Exception e) {
				String msg = e.getMessage();
				// Certificate validation failures get a readable message instead of the exception
				// text.
				if(e instanceof CertPathValidatorException) {
					msg = "无法验证证书";
				}
				Logger.w("test network--" + strURL + "-->exception:" + msg);
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
				Logger.d("test network--" + strURL + "-->finished");
			}
		}
	}

	/**
	 * 连接结果回调
	 */
	private static interface ConnectionResultCallback {

		/**
		 * @param isHttps 是否是https
		 * @param perfectData 结果数据
		 */
		void onResult(boolean isHttps, String perfectData);
	}

	/**
	 * 服务器配置链接
	 */
	private static class ServerConfigConnection {

		/** 超时时间 */
		private volatile int mTimeoutValue;
		/** http全局数据 */
		private volatile String mHttpGlobalData;
		/** https全局数据 */
		private volatile String mHttpsGlobalData;
		/** https请求是否已结束 */
		private volatile boolean mHttpsFinished;
		/** 是否超时 */
		private boolean mIsTimeout;

		/**
		 * 获取服务器完整数据
		 * 该方法启动http请求线程与超时等待线程，结果中https数据优先
		 * @param callback 结果回调
		 * @param httpsTimeoutValue 超时时间
		 */
		private void getPerfectData(final ConnectionResultCallback callback, int httpsTimeoutValue) {
			// Resets the shared fields the three tasks coordinate through before any task starts.
			this.mTimeoutValue = httpsTimeoutValue;
			mIsTimeout = false;
			mHttpGlobalData = null;
			mHttpsGlobalData = null;
			mHttpsFinished = false;
			final String serverURL = Utils.getServerConfigUrl();
			final String httpURL = "http://" + serverURL;
			final String httpsURL = "https://" + serverURL;
			Runnable runHttp = new Runnable() {
				public void run() {
					ConnectionResultCallback callback = new ConnectionResultCallback() {
						public void onResult(boolean isHttps, String perfectData) {
							// An http result counts only before the timeout; if https already
							// finished without data, zeroing the timeout releases the waiting task
							// immediately.
							if(!mIsTimeout && perfectData != null) {
								mHttpGlobalData = perfectData;
								if(mHttpsFinished) {
									// https已结束且无结果，置零以结束超时等待
									mTimeoutValue = 0;
								}
								Logger.i("http is ok");
							}
						}
					};
					// The timeout is read when the task starts, so a value already zeroed by the
					// other request becomes 10 ms in getConfigData.
					getConfigData(callback, httpURL, mTimeoutValue);
				}
			};
			Runnable runHttps = new Runnable() {
				public void run() {
					ConnectionResultCallback callback = new ConnectionResultCallback() {
						public void onResult(boolean isHttps, String perfectData) {
							// An https success ends the wait at once; an https failure ends it
							// only if http already has data, otherwise waiting continues for a
							// late http result.
							if(!mIsTimeout) {
								mHttpsFinished = true;
								if(perfectData != null) {
									mHttpsGlobalData = perfectData;
									// 置零以结束超时等待
									mTimeoutValue = 0;
									Logger.i("https is ok");
								} else if(mHttpGlobalData != null) {
									// https无结果且http已有结果，置零以结束超时等待
									mTimeoutValue = 0;
								}
							}
						}
					};
					getConfigData(callback, httpsURL, mTimeoutValue);
				}
			};
			// Spins until the elapsed time reaches mTimeoutValue, which the request callbacks set
			// to 0 to end early, or until the network is reported disconnected, then sets
			// mIsTimeout so later results are ignored.
			Runnable runTimeout = new Runnable() {
				public void run() {
					long passedTime = 0;
					try {
						long startTime = System.currentTimeMillis();
						synchronized (this) {
							while(passedTime < mTimeoutValue && NetworkUtils.isNetworkConnected()) {
								passedTime = System.currentTimeMillis() - startTime;
							}
						}
						mIsTimeout = true;
						Logger.d("passedTime:" + passedTime + "ms");
					} catch (Exception e) {
						Logger.w(e.getMessage(), e);
					}
					boolean isHttps = false;
					// The https body is preferred, and isHttps is true only when it is used; if
					// both bodies are null the callback receives null.
					String globalData = mHttpsGlobalData;
					if(globalData != null) {
						isHttps = true;
					} else {
						globalData = mHttpGlobalData;
					}
					if(callback != null) {
						callback.onResult(isHttps, globalData);
					}
				}
			};
			ExecutorService threadPool = Utils.getThreadPool();
			// All three tasks go to the shared pool; the https request is submitted first.
			threadPool.execute(runHttps);
			threadPool.execute(runHttp);
			threadPool.execute(runTimeout);
		}

		/**
		 * 获取服务器应用配置数据
		 * @param callback 结果回调
		 * @param serverConfigURL 服务器配置地址
		 * @param timeoutValue 超时
		 */
		private void getConfigData(ConnectionResultCallback callback, String serverConfigURL, int timeoutValue) {
			String result = null;
			// HttpURLConnection treats 0 as an infinite timeout, so 0 becomes 10 ms.
			if(timeoutValue == 0) {
				timeoutValue = 10;
			}
			HttpURLConnection conn = null;
			try {
				URL url = new URL(serverConfigURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(timeoutValue);
				conn.setReadTimeout(timeoutValue);
			    conn.setDefaultUseCaches(false);
				Logger.i(serverConfigURL + "-->connecting");
				conn.connect();
				int responseCode = conn.getResponseCode();
				// Only 404 is rejected explicitly; the body of any other status is read.
				if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					// 服务器此URL下任然请求结果是404，那么改URL无效
					throw new Exception(serverConfigURL + " " + responseCode + " " + conn.getResponseMessage());
				}
				result = FileUtils.getString(conn.getInputStream(), "UTF-8");
				if(result == null) {
					throw new Exception(serverConfigURL + " result is null caused by " + responseCode + " " + conn.getResponseMessage());
				}
			} catch (Exception e) {
				Logger.w(e.getMessage(), e);
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
			}
			if(callback != null) {
				// The flag passed here is false; the https flag is set by the timeout task, based
				// on which field holds data.
				callback.onResult(false, result);
			}
		}

	}

}
