/*
 * Decides whether a URL may be loaded by checking it against a list of URL patterns held by one
 * shared instance. Allowed origins arrive as a JSON array through setWhitelist, which rebuilds the
 * in-memory list and writes the accepted strings to whitelist.json under
 * FileUtils.getKytFilesDir(). isInWhitelist reads that file only when the in-memory list is empty.
 * Each origin string is split by a regex into scheme, host, port and path, and each part becomes a
 * Pattern, or null to mean any value. Both paths add the file and cdvfile patterns, with any host,
 * ahead of the stored origins.
 */
package com.selritia.ydt.cordova.whitelist;

import android.net.Uri;
import android.text.TextUtils;

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class Whitelist {
	public static final String TAG = "Whitelist";
	private WhitelistPattern whitelistPattern = new WhitelistPattern();
	private Whitelist() {}

	/**
	 * The holder class is loaded on the first getInstance call, so the single instance is created
	 * lazily, and class initialization makes that creation happen once.
	 */
	private static final class SingletonHolder {
		private final static Whitelist instance = new Whitelist();
	}

	public static Whitelist getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Shared by every caller and computed once, on the first getFilePath call.
	 */
	private static String path;

	private String getFilePath() {
		if (path == null) {
			path = FileUtils.getKytFilesDir() + "/whitelist.json";
		}
		return path;
	}

	/**
	 * Any exception from reading or parsing is swallowed and yields null, which isInWhitelist
	 * treats as no stored origins.
	 */
	private JSONArray getWhitelist() {
		JSONArray whitelist = null;
		try {
			whitelist = new JSONArray(FileUtils.getString(getFilePath()));
		} catch (Exception e) {
		}
		return whitelist;
	}

	/**
	 * Returns true for every non-empty origin, even one the pattern regex later rejects, so
	 * setWhitelist still stores it. A "*" expands to any http, https and data URL and never
	 * reaches addWhiteListEntry as "*".
	 */
	private boolean setWhitelistPattern(String origin) {
		if (TextUtils.isEmpty(origin)) {
			return false;
		}
		if ("*".equals(origin)) {
			whitelistPattern.addWhiteListEntry("http://*/*", false);
			whitelistPattern.addWhiteListEntry("https://*/*", false);
			whitelistPattern.addWhiteListEntry("data:*", false);
		} else {
			whitelistPattern.addWhiteListEntry(origin, false);
		}
		return true;
	}

	/**
	 * 设置白名单，会删除现有的白名单URL，并将有效的白名单参数写入文件
	 * 
	 * @return 是否设置成功
	 */
	public boolean setWhitelist(JSONArray origins) {
		if (origins == null || origins.length() == 0)
			return false;
		JSONArray validOrigins = new JSONArray();
		// The list is cleared and the fixed patterns are re-added before any origin is read, so
		// earlier origins are dropped even when this call then returns false.
		whitelistPattern.clear();
		whitelistPattern.addFixedURLPattern();
		for (int i = 0; i < origins.length(); i++) {
			String origin = origins.optString(i);
			if (setWhitelistPattern(origin)) {
				validOrigins.put(origin);
			}
		}
		// Returns false without writing the file when every entry was empty; the in-memory list
		// then holds only the file and cdvfile patterns.
		if (validOrigins.length() != 0) {
			return FileUtils.writeFile(validOrigins.toString(), getFilePath());
		}
		return false;
	}

	public boolean isInWhitelist(String origin) {
		// 白名单为空时从文件中加载
		if (whitelistPattern.isEmpty()) {
			// Once either path has added the fixed patterns, the list stays non-empty, so later
			// calls skip the file read.
			whitelistPattern.addFixedURLPattern();
			JSONArray whitelist = getWhitelist();
			if (whitelist != null) {
				for (int i = 0; i < whitelist.length(); i++) {
					String curOrigin = whitelist.optString(i);
					setWhitelistPattern(curOrigin);
				}
			}
		}
		return whitelistPattern.matches(origin);
	}

	/**
	 * 支持如下正则：
	 * 1.开头为 http://、https://、file://等的域名或连接
	 * 2.含通配符"*"的URL
	 * 3.以"data:"开头的URL
	 * 
	 */
	private static class WhitelistPattern {
		/**
		 * Null means no restriction: matches then accepts every URL, and the add methods do
		 * nothing.
		 */
		private ArrayList<URLPattern> whiteList = null;

		private WhitelistPattern() {
			whiteList = new ArrayList<URLPattern>();
		}

		/**
		 * 添加固定的白名单参数
		 */
		private void addFixedURLPattern() {
			if (whiteList == null) {
				return;
			}
			try {
				whiteList.add(new URLPattern("file", "*", null, null));
				whiteList.add(new URLPattern("cdvfile", "*", null, null));
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
			}
		}

		/**
		 * 将origin字符串（即白名单参数）转换为URLPattern实例
		 * 
		 * @param origin
		 *            : 白名单参数
		 */
		private void addWhiteListEntry(String origin, boolean subdomains) {
			if (whiteList == null) {
				return;
			}
			// Unlimited access to network resources
			try {
				if (origin.compareTo("*") == 0) {
					// origin白名单参数为通配符，表示不限制访问
					whiteList = null;
				} else {
					Pattern parts = Pattern
							.compile("^((\\*|[A-Za-z-]+):(//)?)?(\\*|((\\*\\.)?[^*/:]+))?(:(\\d+))?(/.*)?");
					Matcher m = parts.matcher(origin);
					if (m.matches()) {
						String scheme = m.group(2);
						String host = m.group(4);
						// Special case for two urls which are allowed to have
						// empty hosts
						if (("file".equals(scheme) || "content".equals(scheme))
								&& host == null)
							host = "*";
						String port = m.group(8);
						String path = m.group(9);
						// An origin without a scheme, such as "abc.com", is added twice, once for
						// http and once for https.
						if (scheme == null) {
							whiteList.add(new URLPattern("http", host, port,
									path));
							whiteList.add(new URLPattern("https", host, port,
									path));
						} else {
							whiteList.add(new URLPattern(scheme, host, port,
									path));
						}
					}
				}
			} catch (Exception e) {
				// A null host with a scheme other than file or content, or a port too large for an
				// int, makes the URLPattern constructor throw and lands here, so the entry is
				// logged and skipped.
				Logger.e(TAG, e.getMessage() + " " + origin);
			}
		}

		private void clear() {
			if (whiteList != null) {
				whiteList.clear();
			}
		}

		private boolean isEmpty() {
			return whiteList == null || whiteList.isEmpty();
		}

		/**
		 * 测试所需要匹配的URL是否被匹配
		 */
		private boolean matches(String url) {
			if (whiteList == null)
				return true;
			// Stops at the first pattern that matches, so the order of entries does not change the
			// answer.
			Uri testUri = Uri.parse(url);
			Iterator<URLPattern> it = whiteList.iterator();
			while (it.hasNext()) {
				if (it.next().matches(testUri))
					return true;
			}
			return false;
		}
	}

	private static class URLPattern {
		/**
		 * A null field matches any value of that URI part.
		 */
		public Pattern scheme;
		public Pattern host;
		public Integer port;
		public Pattern path;

		/**
		 * 将特殊字符转换为正则
		 * 
		 * @param pattern
		 *            : 含有通配符和特殊字符的待转换URL
		 * @param allowWildcards
		 *            :是否将通配符转换为正则，true：转换， false：不转换
		 */
		private String regexFromPattern(String pattern, boolean allowWildcards) {
			final String toReplace = "\\.[]{}()^$?+|";
			StringBuilder regex = new StringBuilder();
			for (int i = 0; i < pattern.length(); i++) {
				char c = pattern.charAt(i);
				if (c == '*' && allowWildcards) {
					regex.append(".");
				} else if (toReplace.indexOf(c) > -1) {
					regex.append('\\');
				}
				regex.append(c);
			}
			return regex.toString();
		}

		public URLPattern(String schemeSpec, String hostSpec, String portSpec, String pathSpec)
				throws MalformedURLException {
			try {
				if (schemeSpec == null || "*".equals(schemeSpec))
					scheme = null;
				else
					scheme = Pattern.compile(regexFromPattern(schemeSpec, false),
							Pattern.CASE_INSENSITIVE);
				if ("*".equals(hostSpec)) {
					host = null;
				} else if (hostSpec.startsWith("*.")) {
					// A leading "*." allows the bare domain and any subdomain: "*.abc.com" becomes
					// ([a-z0-9.-]*\.)?abc\.com, which matches both abc.com and m.abc.com.
					host = Pattern.compile("([a-z0-9.-]*\\.)?"
							+ regexFromPattern(hostSpec.substring(2), false),
							Pattern.CASE_INSENSITIVE);
				} else {
					host = Pattern.compile(regexFromPattern(hostSpec, false),
							Pattern.CASE_INSENSITIVE);
				}
				if (portSpec == null || "*".equals(portSpec))
					port = null;
				else
					port = Integer.parseInt(portSpec, 10);
				if (pathSpec == null || "/*".equals(pathSpec))
					path = null;
				else
					path = Pattern.compile(regexFromPattern(pathSpec, true));
			} catch (NumberFormatException e) {
				throw new MalformedURLException("Port must be a number");
			}
		}

		/**
		 * When a URI part is null but has a pattern, such as the host of a data: URL, the matcher
		 * throws and the catch turns that into a non-match. The "data:*" entry has no host
		 * pattern, so it matches on scheme alone.
		 */
		public boolean matches(Uri uri) {
			try {
				return (scheme == null || scheme.matcher(uri.getScheme())
						.matches())
						&& (host == null || host.matcher(uri.getHost())
								.matches())
						&& (port == null || port.equals(uri.getPort()))
						&& (path == null || path.matcher(uri.getPath())
								.matches());
			} catch (Exception e) {
				Logger.e("Whitelist", e.toString());
				return false;
			}
		}
	}
}
