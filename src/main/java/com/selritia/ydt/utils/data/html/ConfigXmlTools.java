/*
 * Converts between ConfigXmlInfo and a small XML document rooted at config, which can be stored as
 * plain XML or as Base64 text. Reading runs through the parseXML overloads down to the pull-parser
 * loop, where the static inside* flags decide which child tags are read. Writing builds the whole
 * tree as a string in writeXml, and saveXml hands that string to FileUtils.writeFile.
 * getConfigXmlInfo and the one-argument saveXml both use the FileUtils.getH5ConfigPath path with
 * UTF-8 and Base64, so a file written by one is read by the other.
 */
package com.selritia.ydt.utils.data.html;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * H5需要用到的配置文件，是xml数据文件
 * 
 * @see ConfigXmlInfo ConfigXmlInfo
 */
public class ConfigXmlTools {
	/**
	 * The parser and writeXml share these tag names, so renaming one changes both the format
	 * written and the format accepted, and existing files would stop matching.
	 */
	private static final String NODE_CONFIG = "config";
	private static final String NODE_APP_VERSION = "app_version";
	private static final String NODE_APP_GUIDED = "app_guided";
	private static final String NODE_SERVER_CONFIG = "server_config";
	private static final String NODE_ONLINE_URL = "online_url";
	private static final String NODE_SHOW_SELECT = "show_select";
	private static final String NODE_DEVELOPING = "developing";
	private static final String NODE_SPLASH_SCREEN_TIME = "splash_screen_time";
	private static final String NODE_SHARE_CONFIG = "share_config";
	/**
	 * Only writeXml emits platform_key. The parser needs no case for it because the key tags are
	 * matched through insideShareConfig, which stays set inside platform_key.
	 */
	private static final String NODE_PLATFORM_KEY = "platform_key";
	private static final String NODE_WECHAT = "wechat";
	private static final String NODE_TENCENT = "tencent";
	private static final String NODE_YIXIN = "yixin";
	private static final String NODE_WEIBO = "weibo";
	private static final String NODE_OFFLINE_URL = "offline_url";
	private static final String NODE_HTTPS = "https";
	private static final String NODE_HTML_LOAD_TYPE = "html_load_type";

	/**
	 * Nesting flags for the parse loop. Each is set on its section's start tag and cleared on its
	 * end tag, and is checked before a child is read, so a same-named tag outside its section is
	 * ignored. Being static, they are shared by every parse call.
	 */
	private static boolean insideNewConfig = false;
	private static boolean insideServerConfig = false;
	private static boolean insideShareConfig = false;

	@SuppressWarnings("unused")
	@Deprecated
	private static boolean insideOldConfig = false;

	/**
	 * 读取xml文件，读取完毕之后，会关闭流
	 * 
	 * @param in
	 * @param charsetName
	 * @throws Exception
	 */
	public static ConfigXmlInfo parseXML(final InputStream in, final String charsetName) throws Exception {
		// Stays null when no config start tag appears, so a document without that root yields
		// null.
		ConfigXmlInfo xmlInfo = null;

		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		// When charsetName is null, the pull parser works out the encoding from the input itself.
		xmlPullParser.setInput(in, charsetName);

		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String startNodeName = xmlPullParser.getName();

					// Each config start tag starts a fresh ConfigXmlInfo, so if a document holds
					// two config elements, only the values from the last one are returned.
					if (NODE_CONFIG.equals(startNodeName)) {
						insideNewConfig = true;
						xmlInfo = new ConfigXmlInfo();
					} else if (insideNewConfig && NODE_APP_VERSION.equals(startNodeName)) {
						// nextText returns the element's text and leaves the parser on its end
						// tag. The following next() then moves past it, so the END_TAG case never
						// sees leaf elements.
						xmlInfo.setAppVersion(xmlPullParser.nextText());
					} else if (insideNewConfig && NODE_APP_GUIDED.equals(startNodeName)) {
						// Boolean.valueOf gives true only for "true" in any letter case. Anything
						// else, including an empty element, gives false.
						xmlInfo.setAppGuided(Boolean.valueOf(xmlPullParser.nextText()));
					} else if (insideNewConfig && NODE_SERVER_CONFIG.equals(startNodeName)) {
						insideServerConfig = true;
					} else if (insideServerConfig && NODE_ONLINE_URL.equals(startNodeName)) {
						xmlInfo.setOnlineUrl(xmlPullParser.nextText());
					} else if (insideServerConfig && NODE_SHOW_SELECT.equals(startNodeName)) {
						xmlInfo.setShowSelect(Boolean.valueOf(xmlPullParser.nextText()));
					} else if (insideServerConfig && NODE_DEVELOPING.equals(startNodeName)) {
						xmlInfo.setDeveloping(Boolean.valueOf(xmlPullParser.nextText()));
					} else if (insideServerConfig && NODE_SPLASH_SCREEN_TIME.equals(startNodeName)) {
						// Integer.valueOf throws NumberFormatException for empty or non-numeric
						// text such as "3s". The exception leaves parseXML, so one bad value fails
						// the whole read.
						xmlInfo.setSplashScreenTime(Integer.valueOf(xmlPullParser.nextText()));
					} else if (insideNewConfig && NODE_SHARE_CONFIG.equals(startNodeName)) {
						insideShareConfig = true;
					} else if (insideShareConfig && NODE_WECHAT.equals(startNodeName)) {
						xmlInfo.setWechatKey(xmlPullParser.nextText());
					} else if (insideShareConfig && NODE_TENCENT.equals(startNodeName)) {
						xmlInfo.setTencentKey(xmlPullParser.nextText());
					} else if (insideShareConfig && NODE_YIXIN.equals(startNodeName)) {
						xmlInfo.setYixinKey(xmlPullParser.nextText());
					} else if (insideShareConfig && NODE_WEIBO.equals(startNodeName)) {
						xmlInfo.setWeiboKey(xmlPullParser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					String end = xmlPullParser.getName();
					// Only section tags are tracked here, since nextText has already consumed the
					// end tags of leaf elements.
					if (NODE_CONFIG.equals(end)) {
						insideNewConfig = false;
					} else if (insideNewConfig && NODE_SERVER_CONFIG.equals(end)) {
						insideServerConfig = false;
					} else if (insideNewConfig && NODE_SHARE_CONFIG.equals(end)) {
						insideShareConfig = false;
					}
					break;
				default:
					break;
			}

			eventType = xmlPullParser.next();
		}

		// Reached only when parsing finishes. If an exception is thrown, the stream is left for
		// the caller to close.
		in.close();

		return xmlInfo;
	}

	/**
	 * 读取xml文件，读取完毕之后，会关闭流
	 *
	 * @param in
	 * @param convertByBase64 is the file content a base64 string
	 */
	public static ConfigXmlInfo parseXML(final InputStream in, final boolean convertByBase64)
			throws Exception {
		// Passes a null charsetName down, which in the plain case lets the parser detect the
		// encoding.
		return parseXML(in, convertByBase64, null);
	}

	public static ConfigXmlInfo parseXML(final InputStream in, final boolean convertByBase64,
			final String charsetName) throws Exception {
		// In the Base64 case, the text read from the stream is decoded and turned back into a
		// String with the platform default charset, then wrapped in a new stream. The final parse
		// closes that new stream, not in, so the caller still owns in.
		if (convertByBase64) {
			return parseXML(FileUtils.getInputStream(new String(Base64.decode(FileUtils.getString(in,
					charsetName), Base64.DEFAULT)), charsetName), charsetName);
		} else {
			return parseXML(in, charsetName);
		}
	}

	/**
	 * 保存数据到xml文件
	 * 
	 * @param path
	 * @param xmlInfo
	 * @param charsetName charsetName the charsets
	 * @param convertToBase64 is the file content should convert to base64 string
	 * @return whether the data can save into the file
	 */
	public static boolean saveXml(final String path, final ConfigXmlInfo xmlInfo, final String charsetName,
			final boolean convertToBase64) {
		// A null or empty path returns false before anything is serialized.
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			final String xml = writeXml(xmlInfo, charsetName, convertToBase64);
			// Base64.DEFAULT breaks the encoded text into lines, which Base64.decode with DEFAULT
			// accepts when reading back. xml.getBytes uses the platform default charset, not
			// charsetName.
			return FileUtils.writeFile(convertToBase64 ? new String(Base64.encode(xml.getBytes(), Base64.DEFAULT))
					: xml, path, false, false);
		} catch (Exception e) {
			// Any serializer or write failure is only logged here, and callers see it as false.
			Logger.e(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 保存数据到xml文件
	 *
	 * @param file
	 * @param xmlInfo
	 * @param charsetName charsetName the charsets
	 * @param convertToBase64 is the file content should convert to base64 string
	 * @return whether the data can save into the file
	 */
	public static boolean saveXml(final File file, final ConfigXmlInfo xmlInfo, final String charsetName,
			final boolean convertToBase64) {
		// file must not be null. Its absolute path goes through the same empty-path check and
		// write.
		return saveXml(file.getAbsolutePath(), xmlInfo, charsetName, convertToBase64);
	}

	/**
	 * 保存数据到xml文件，转成base64字节流，采用UTF-8编码
	 * 
	 * @see FileUtils#getH5ConfigPath()
	 * @param xmlInfo
	 * @return whether the data can save into the file
	 */
	public static boolean saveXml(final ConfigXmlInfo xmlInfo) {
		// Uses the same path, UTF-8 and Base64 setting that getConfigXmlInfo reads with.
		return saveXml(FileUtils.getH5ConfigPath(), xmlInfo, "UTF-8", true);
	}

	/**
	 * 组装xml文件的data
	 * 
	 * @param charsetName
	 * @param convertByBase64
	 * @param xmlInfo
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static String writeXml(final ConfigXmlInfo xmlInfo, final String charsetName,
			final boolean convertByBase64) throws XmlPullParserException, IOException {
		final XmlSerializer serializer = Xml.newSerializer();

		final StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		// Declares charsetName in the XML header, and a null standalone omits that attribute.
		// Because output goes to a StringWriter, the declaration is only a label; the real bytes
		// come from the later getBytes step.
		serializer.startDocument(charsetName, null);

		// The braces mirror element nesting. Every startTag needs its matching endTag in reverse
		// order for the serializer to accept the document.
		serializer.startTag(null, NODE_CONFIG);
		{
			serializer.startTag(null, NODE_APP_VERSION);
			serializer.text(xmlInfo.getAppVersion());
			serializer.endTag(null, NODE_APP_VERSION);

			serializer.startTag(null, NODE_APP_GUIDED);
			// String.valueOf writes "true"/"false" and plain digits, e.g. "3000" for the splash
			// time, which are the forms Boolean.valueOf and Integer.valueOf read back.
			serializer.text(String.valueOf(xmlInfo.isAppGuided()));
			serializer.endTag(null, NODE_APP_GUIDED);

			serializer.startTag(null, NODE_SERVER_CONFIG);
			{
				serializer.startTag(null, NODE_ONLINE_URL);
				serializer.text(xmlInfo.getOnlineUrl());
				serializer.endTag(null, NODE_ONLINE_URL);

				serializer.startTag(null, NODE_SHOW_SELECT);
				serializer.text(String.valueOf(xmlInfo.isShowSelect()));
				serializer.endTag(null, NODE_SHOW_SELECT);

				serializer.startTag(null, NODE_DEVELOPING);
				serializer.text(String.valueOf(xmlInfo.isDeveloping()));
				serializer.endTag(null, NODE_DEVELOPING);

				serializer.startTag(null, NODE_SPLASH_SCREEN_TIME);
				serializer.text(String.valueOf(xmlInfo.getSplashScreenTime()));
				serializer.endTag(null, NODE_SPLASH_SCREEN_TIME);
			}
			serializer.endTag(null, NODE_SERVER_CONFIG);

			serializer.startTag(null, NODE_SHARE_CONFIG);
			{
				serializer.startTag(null, NODE_PLATFORM_KEY);
				{
					serializer.startTag(null, NODE_WECHAT);
					serializer.text(xmlInfo.getWechatKey());
					serializer.endTag(null, NODE_WECHAT);

					serializer.startTag(null, NODE_TENCENT);
					serializer.text(xmlInfo.getTencentKey());
					serializer.endTag(null, NODE_TENCENT);

					serializer.startTag(null, NODE_YIXIN);
					serializer.text(xmlInfo.getYixinKey());
					serializer.endTag(null, NODE_YIXIN);

					serializer.startTag(null, NODE_WEIBO);
					serializer.text(xmlInfo.getWeiboKey());
					serializer.endTag(null, NODE_WEIBO);
				}
				serializer.endTag(null, NODE_PLATFORM_KEY);
			}
			serializer.endTag(null, NODE_SHARE_CONFIG);
		}
		serializer.endTag(null, NODE_CONFIG);

		// endDocument closes any open tags and flushes into writer, so toString afterwards returns
		// the complete document.
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * 获取Xml实例，文件不存在或读取失败时返回null
	 */
	public static ConfigXmlInfo getConfigXmlInfo() {
		// Returns null both when the file is absent and when reading or parsing throws; in the
		// second case the exception is logged.
		ConfigXmlInfo configXmlInfo = null;
		InputStream in = null;
		try {
			String xmlPath = FileUtils.getH5ConfigPath();
			File file = new File(xmlPath);
			if (!file.exists())
				return null;
			in = new FileInputStream(file);
			configXmlInfo = ConfigXmlTools.parseXML(in, true, "UTF-8");
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		} finally {
			// Needed because the Base64 parse path closes only the decoded copy, and on failure
			// nothing else closes in.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing
				}
			}
		}
		return configXmlInfo;
	}

}
