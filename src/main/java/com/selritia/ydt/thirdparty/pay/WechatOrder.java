/*
 * Builds a WeChat app-pay order and returns the parameters the client needs to start payment.
 * getNetOrderInfo fills the order fields and signs them through getInfoSign and createSign. It
 * turns them into XML with toXml, sends that with postXml and parses the reply with decodeXml.
 * When the reply carries prepay_id, a second parameter set is built from it, signed the same way
 * and kept in lastInfo. The instance fields carry the order state between these steps and are
 * overwritten on each call. getLocalIpAddress and getNetIp are standalone address lookups.
 */
package com.selritia.ydt.thirdparty.pay;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 *
 * 微信订单实体
 *
 */
public class WechatOrder {
	
	private static final String TAG = "WechatOrder";
	/**
	 * Sent as appid in the order request; the returned pay info takes appid from the server reply,
	 * not from this field.
	 */
	private String appid = "YOUR_WECHAT_APP_ID";
	private String attach;//附加上
	private String body;
	private String mch_id = "";
	/**
	 * Used only in createSign, appended after the masked log line, so it never enters the request
	 * XML or the log output.
	 */
	private String api_key = "";//微信的api密钥值
	/**
	 * Set once per getNetOrderInfo and reused as noncestr in the pay info, so both signed sets
	 * carry the same value.
	 */
	private String nonce_str;

	private String notify_url;
	private String out_trade_no;//商户订单号
	private String spbill_create_ip;//IP
	private int total_fee;
	private String trade_type = "APP";
	/**
	 * Holds the last successful pay info; it is left unchanged when a later call fails.
	 */
	private JSONObject lastInfo;

	/**
	 * 获取微信网络订单
	 * @return
	 */
	public JSONObject getNetOrderInfo() {
		try {
			attach = "口语通微信支付attach";
			body = "口语通微信支付body";
			spbill_create_ip = "172.0.0.1";
			total_fee = 1;
			notify_url = "http://pay-notify.example";
			nonce_str = PayUtils.MD5Encode("examplevendor", "UTF-8");

			// 商户订单号，按照规范是由数字组成并有一定的流水的，
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// 获取当前日期时间
			Date curDate = new Date();
			// 格式化日期时间
			String dateStr = dateFormat.format(curDate);
			Random random = new Random();
			// A 14-digit yyyyMMddHHmmss string followed by 0 to 999 without padding, so the order
			// number is 15 to 17 characters long.
			out_trade_no = dateStr + random.nextInt(1000);

			Log.d(TAG, "初始订单信息:\n" + "appid=" + appid + "\n" + "attach="
					+ attach + "\n" + "body=" + body + "\n" + "mch_id=" + mch_id
					+ "\n" + "nonce_str=" + nonce_str + "\n" + "notify_url="
					+ notify_url + "\n" + "out_trade_no=" + out_trade_no + "\n"
					+ "spbill_create_ip=" + spbill_create_ip + "\n"
					+ "total_fee=" + total_fee + "\n" + "trade_type="
					+ trade_type + "\n");

			
			// The ten request fields are collected before signing, and sign is added only
			// afterwards; createSign would skip a sign key in any case.
			JSONObject json = new JSONObject();
			json.put("appid", appid);
			json.put("attach", attach);
			json.put("body", body);
			json.put("mch_id", mch_id);
			json.put("nonce_str", nonce_str);
			json.put("notify_url", notify_url);
			json.put("out_trade_no", out_trade_no);
			json.put("spbill_create_ip", spbill_create_ip);
			json.put("total_fee", total_fee);
			json.put("trade_type", trade_type);

			String sign = getInfoSign(json);

			json.put("sign", sign);

			// postXml and decodeXml catch their own errors and return null, so a failed request
			// shows up as a null responseJson, whose has call then throws into the catch below.
			StringBuilder requestXml = toXml(json);
			String responseXml = postXml(requestXml);
			JSONObject responseJson = decodeXml(responseXml);

			// Success is judged solely by a prepay_id element in the reply.
			if (responseJson.has("prepay_id")) {
				// 上传统一订单成功返回的信息(ok),生成支付商品(onew订单)
				Log.d(TAG, "有prepay_id，返回参数正确！！！");

				// Seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
				long timeStamp = System.currentTimeMillis() / 1000;// 时间戳
				String timestamp = Long.toString(timeStamp);// 时间戳
				// 4生成商品订单
				JSONObject payInfo = new JSONObject();
				// appid and partnerid come from the reply, not from the appid and mch_id fields.
				payInfo.put("appid", responseJson.getString("appid"));// appid
				payInfo.put("partnerid", responseJson.getString("mch_id"));// 微信分配的商户号
				payInfo.put("prepayid", responseJson.getString("prepay_id"));// 预支付交易会话ID
				payInfo.put("noncestr", nonce_str);// 随机字符串
				payInfo.put("timestamp", timestamp);// 时间戳
				payInfo.put("package", "Sign=WXPay");// 固定值

				// Sorted signing string:
				// appid=…&noncestr=…&package=Sign=WXPay&partnerid=…&prepayid=…&timestamp=…&key=,
				// followed by the api key.
				sign = getInfoSign(payInfo);

				// lastInfo and payInfo are the same object, so sign lands in both; the keys match
				// what WechatPayFuns.pay reads.
				lastInfo = payInfo;
				lastInfo.put("sign", sign);// 签名
				Log.d(TAG, "lastInfo=" + lastInfo.toString());
			} else {
				Log.d(TAG, "没有prepay_id，返回参数出错！！！");
				// Returns null without touching lastInfo.
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		// After an exception this returns the previous call's lastInfo, or null if no call has
		// succeeded yet.
		return lastInfo;

	}

	/** 
	 * 发送信息给微信服务器.
	 *  
	 * @param params 
	 * @return 
	 */  
	public String postXml(StringBuilder params)  
	{  
	    String contentType = "text/xml; charset=UTF-8";
	    URL url = null;  
	    String result = null;  
	      
	    try {  
	        // Content-Length counts UTF-8 bytes, not characters: the 13-character attach value is
	        // 27 bytes (7 CJK characters at 3 bytes each plus 6 ASCII characters).
	        byte[] message = params.toString().getBytes("UTF-8");  
	        url = new URL("https://api.mch.weixin.qq.com/pay/unifiedorder");  
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();  
	        // Bounds only the connect phase, at 5000 ms.
	        connection.setConnectTimeout(5000);  
	        connection.setDoOutput(true);  
	        connection.setDoInput(true);  
	        connection.setUseCaches(false);  
	        connection.setRequestMethod("POST");  
	        connection.setRequestProperty("Connection", "Keep-Alive");  
	        connection.setRequestProperty("Charset", "UTF-8");  
			connection.setRequestProperty("Content-Length", String.valueOf(message.length));
			connection.setRequestProperty("Content-Type", contentType);  
	        connection.setRequestProperty("X-ClientType", "2");  
			// The body is written and closed before getResponseCode, which sends the request and
			// waits for the status.
			connection.getOutputStream().write(message);
			connection.getOutputStream().flush();
			connection.getOutputStream().close();

			Log.d(TAG, "ResponseCode=" + connection.getResponseCode());
			// A non-200 status throws, and the catch below swallows it, so every failure path
			// returns null.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// Reads in 1024-byte chunks and decodes only the complete buffer, so multibyte
				// characters split across chunks still decode correctly.
				while ((len = in.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
				result = outstream.toString("UTF-8");

				Log.d(TAG, "微信返回的xml:\n" + result);

				outstream.close();
			} else {
				throw new RuntimeException("请求url失败");
			}
	        
	    } catch (Exception e)   
	    {  
	        Log.d(TAG, e.toString());  
	    }  
	    return result;  
	}

	/**
	 * 获取签名
	 * 
	 * @param json
	 * @return
	 */
	public String getInfoSign(JSONObject json) {
		Log.d(TAG, "进入getInfoSign");
		try {
			// A null json throws here inside the try, and the catch returns null.
			if (!json.equals(null)) {// 检测数据的正确性
				// 数据3:非空
				Iterator<String> sListKey = json.keys();// 遍历key
				// The TreeMap orders keys by String order, so the signature does not depend on
				// JSONObject iteration order; for example, body and appid are emitted as appid
				// first.
				SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
				while (sListKey.hasNext()) {
					String strKey = sListKey.next();
					parameters.put(strKey, json.get(strKey));
				}

				// 字典序排列、生成新签名
				return createSign("UTF-8", parameters);

			} else {
				Log.e(TAG, "getInfoSign数据错误");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "异常getInfoSign" + e.toString());
			return null;
		}
	}

	/**
	 * 创建签名MD5
	 * @param characterEncoding
	 * @param parameters
	 * @return
	 */
	public String createSign(String characterEncoding,
			SortedMap<Object, Object> parameters)
			{
		StringBuffer sb = new StringBuffer();
		Set<?> es = parameters.entrySet();
		Iterator<?> it = es.iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) it
					.next();
			String k = (String) entry.getKey();
			Object v = entry.getValue();
			// Skips null values, empty strings, and the sign and key entries; non-string values
			// such as total_fee 1 are written as "1".
			if (null != v && !"".equals(v) && !"sign".equals(k)
					&& !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		// 日志中不输出api密钥
		Log.d(TAG, "签名数据:" + sb.toString() + "key=***");
		sb.append("key=" + api_key);//api_key得到signSecre

		// Example: {appid:"A", total_fee:1, sign:"S"} gives "appid=A&total_fee=1&key=" plus
		// api_key, which is hashed by PayUtils.MD5Encode and uppercased.
		return PayUtils.MD5Encode(sb.toString(), characterEncoding).toUpperCase();
	}

	/**
	 * 将JSONObject转xml
	 * 
	 * @param json
	 * @return
	 */
	public StringBuilder toXml(JSONObject json) {
		try {
			if (!json.equals(null)) {
				// 数据3:非空
				Iterator<String> sListKey = json.keys();

				StringBuilder xmlData = new StringBuilder();
				xmlData.append("<xml>");
				while (sListKey.hasNext()) {
					String strKey = sListKey.next();
					// Element order follows json.keys(), not the sorted signing order; trade_type
					// becomes <trade_type>APP</trade_type>.
					xmlData.append("\n<" + strKey + ">" + json.get(strKey)
							+ "</" + strKey + ">");
				}
				xmlData.append("\n</xml>");
				Log.d(TAG, "组建xml数据如下:\n" + xmlData.toString());
				return xmlData;
			} else {
				Log.e(TAG, "组建xml数据错误");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "组建xml异常" + e.toString());
		}
		// Reached only after an exception.
		return null;
	}

	/**
	 * 将xml转JSONObject
	 * 
	 * @param content
	 * @return
	 */
	public JSONObject decodeXml(String content) {

		try {
			JSONObject json = new JSONObject();
			XmlPullParser parser = Xml.newPullParser();
			// A null content throws here, and the method returns null.
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 文档开始

					break;
				case XmlPullParser.START_TAG:
					if (!"xml".equals(nodeName)) {
						// nextText leaves the parser on the matching END_TAG, so the next() below
						// moves past it; a repeated tag overwrites the earlier value, and an
						// element with child elements makes nextText throw, which returns null.
						json.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}
				event = parser.next();
			}
			Log.d(TAG, "decode_jsXml=" + json.toString());
			return json;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return null;

	}

	/**
	 * 获取手机本机的ip地址
	 */
	public String getLocalIpAddress() {
		String sIP = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						sIP += ";" + inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("SocketException:", ex.toString());
		}
		return sIP;
	}

	/**
	 * 获取外网ip
	 * @return
	 */
	public String getNetIp() {
		String netip = "";
		InputStream in = null;
		URL url = null;
		HttpURLConnection con = null;
		try {
			url = new URL("http://www.ip168.com/");
			con = (HttpURLConnection) url.openConnection();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
				BufferedReader bufr = new BufferedReader(
						new InputStreamReader(in, "utf-8"));
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = bufr.readLine()) != null) {
					sb.append(line + "\n");
				}
				String patternStr = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";
				Pattern ipv4Pattern = Pattern.compile(patternStr);
				Matcher m = ipv4Pattern.matcher(sb);
				// Only the first match is kept; the result is "" on no match or on any error.
				while (m.find()) {
					netip = m.group();
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return netip;
	}
}
