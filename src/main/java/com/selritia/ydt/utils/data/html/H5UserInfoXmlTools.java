/*
 * Stores an H5UserInfo's account and password as a small XML document rooted at info, optionally
 * Base64-encoded, and reads it back. The path overload of saveXml passes its work to the File
 * overload, which serializes through writeXml and writes over the file. getH5UserInfoFromNL reads
 * the file at FileUtils.getH5UserInfoXmlPath as Base64 and UTF-8 through both parseXML overloads
 * into the pull-parser loop. The static insideNodeInfo flag limits which account and password tags
 * are read.
 */
package com.selritia.ydt.utils.data.html;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.selritia.ydt.data.html.H5UserInfo;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * H5 需要使用到的用户账号密码信息
 */
public class H5UserInfoXmlTools {
	private static final String NODE_INFO = "info";
	private static final String NODE_ACCOUNT = "account";
	private static final String NODE_PASSWORD = "password";
	/**
	 * Set by an info start tag and cleared by its end tag. Being static, it is shared by every
	 * parse call.
	 */
	private static boolean insideNodeInfo = false;

	/**
	 * @Description: 保存至xml文件
	 * @param xmlInfo
	 * @return whether the data can save into the file
	 */
	public static boolean saveXml(final String path, final H5UserInfo xmlInfo, final String charsetName,
			final boolean convertToBase64) {
		// A null or empty path returns false without touching the file system.
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		final File file = new File(path);
		return saveXml(file, xmlInfo, charsetName, convertToBase64);

	}

	/**
	 * @Description: 保存至xml文件
	 * @param xmlInfo
	 * @return whether the data can save into the file
	 */
	public static boolean saveXml(final File file, final H5UserInfo xmlInfo, final String charsetName,
			final boolean convertToBase64) {

		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		try {
			// createNewFile does not create missing parent directories. If the parent is absent it
			// throws IOException, and the method returns false.
			if (!file.exists()) {
				file.createNewFile();
			}

			// Opening without append truncates the file, so afterwards it holds only the new
			// document.
			fos = new FileOutputStream(file);
			// With no charset given, the writer encodes with the platform default, so charsetName
			// only labels the XML header.
			writer = new OutputStreamWriter(fos);
			final String xml = writeXml(xmlInfo, charsetName, convertToBase64);
			// Base64.DEFAULT output contains line breaks, which decoding with DEFAULT in parseXML
			// accepts.
			final String encodeXml = convertToBase64 ? new String(Base64.encode(xml.getBytes(), Base64.DEFAULT)) : xml;
			writer.write(encodeXml);

			writer.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one in writeXml, returns false after the finally block has
			// closed whichever streams were opened.
			return false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// nothing
			}
		}
		return true;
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
	private static String writeXml(final H5UserInfo xmlInfo, final String charsetName,
			final boolean convertByBase64) throws XmlPullParserException, IOException {
		final XmlSerializer serializer = Xml.newSerializer();

		final StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		// The declared encoding is only text in the header, because output goes to a StringWriter.
		serializer.startDocument(charsetName, null);

		serializer.startTag(null, NODE_INFO);
		{
			serializer.startTag(null, NODE_ACCOUNT);
			// Account and password are written as plain element text, so markup characters in them
			// are escaped by the serializer.
			serializer.text(xmlInfo.getAccount());
			serializer.endTag(null, NODE_ACCOUNT);

			serializer.startTag(null, NODE_PASSWORD);
			serializer.text(xmlInfo.getPassword());
			serializer.endTag(null, NODE_PASSWORD);
		}
		serializer.endTag(null, NODE_INFO);

		serializer.endDocument();

		return writer.toString();
	}

	public static H5UserInfo getH5UserInfoFromNL() {
		final String xmlPath = FileUtils.getH5UserInfoXmlPath();
		H5UserInfo h5UserInfo = null;
		try {
			final File file = new File(xmlPath);
			if (!file.exists())
				return null;
			final InputStream in = new FileInputStream(file);
			// The Base64 and UTF-8 settings must match how the file was saved. A plain XML file
			// would fail to decode, which is logged, and null is returned.
			h5UserInfo = parseXML(in, true, "UTF-8");
			in.close();
		} catch (final Exception e) {
			e.printStackTrace();
			Logger.e(e);
		}
		// Logs only when parsing produced a record.
		if (h5UserInfo != null) {
			Logger.d(h5UserInfo.toString());
		}
		return h5UserInfo;
	}

	/**
	 * 读取xml文件，读取完毕之后，会关闭流
	 *
	 * @param in
	 * @param charsetName the charsets
	 * @param isConvertBase64
	 */
	public static H5UserInfo parseXML(final InputStream in, final boolean isConvertBase64, final String charsetName)
			throws Exception {

		if (isConvertBase64) {
			// The whole stream is read and decoded first, then parsed from a new stream, so the
			// final parse closes that new stream, not in.
			String string = FileUtils.getString(in, charsetName);
			String decoded = new String(Base64.decode(string, Base64.DEFAULT));
			return parseXML(FileUtils.getInputStream(decoded, charsetName), charsetName);
		} else
			return parseXML(in, charsetName);
	}

	/**
	 * 读取xml文件，读取完毕之后，会关闭流
	 * 
	 * @param in
	 * @throws Exception
	 */
	public static H5UserInfo parseXML(final InputStream in, final String charsetName) throws Exception {
		H5UserInfo xmlInfo = null;

		final XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		final XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		xmlPullParser.setInput(in, charsetName);

		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					final String startNodeName = xmlPullParser.getName();

					// Each info start tag starts a fresh H5UserInfo, so the last info element
					// wins, and a document without one gives null.
					if (NODE_INFO.equals(startNodeName)) {
						insideNodeInfo = true;
						xmlInfo = new H5UserInfo();
					} else if (insideNodeInfo && NODE_ACCOUNT.equals(startNodeName)) {
						// nextText consumes the element's end tag, so only the info end tag
						// reaches the END_TAG case.
						xmlInfo.setAccount(xmlPullParser.nextText());
					} else if (insideNodeInfo && NODE_PASSWORD.equals(startNodeName)) {
						xmlInfo.setPassword(xmlPullParser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					final String end = xmlPullParser.getName();
					if (NODE_INFO.equals(end)) {
						insideNodeInfo = false;
					}
					break;
				default:
					break;
			}

			eventType = xmlPullParser.next();
		}
		// Reached only when parsing finishes without an exception.
		in.close();
		return xmlInfo;
	}

}
