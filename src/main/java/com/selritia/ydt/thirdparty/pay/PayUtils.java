/*
 * Helpers for payment data: a static PayListener holder, a recursive conversion of JSON keys to
 * lowercase, and MD5 hashing rendered as lowercase hex.
 */
package com.selritia.ydt.thirdparty.pay;

import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付常用功能类
 *
 */
public class PayUtils {
	
	// 支付的回调类
	private static PayListener payListener;

	/**
	 * @return 获取 payListener 属性值
	 */
	public static PayListener getPayListener() {
		return payListener;
	}

	/**
	 * @param payListener
	 *            设置 payListener 属性值为参数值 payListener
	 */
	public static void setPayListener(PayListener payListener) {
		// One listener for the whole process; setting a new one replaces the old.
		PayUtils.payListener = payListener;
	}
	
	/**
	 * json对象参数键值对大写转换为小写
	 * 
	 * @param json
	 * @return
	 */
	public static JSONObject transObject(JSONObject json){
    	// Builds a new object and leaves the input unchanged.
    	JSONObject jo=new JSONObject();
    	try {
			Iterator<String> it=json.keys();
			while(it.hasNext()){
				String key=it.next();
				Object value = json.get(key);
				// Class names are matched by suffix, so only String, JSONObject and JSONArray
				// values are kept; numbers, booleans and JSON null are dropped.
				if(value.getClass().toString().endsWith("String")){
	            	// accumulate merges keys that collide once lowercased, so Id and id become one
	            	// key holding an array of both values.
	            	jo.accumulate(key.toLowerCase(), value);
				}else if(value.getClass().toString().endsWith("JSONObject")){
					jo.accumulate(key.toLowerCase(), transObject((JSONObject)value));
				}else if(value.getClass().toString().endsWith("JSONArray")){
					jo.accumulate(key.toLowerCase(), transArray(json.getJSONArray(key)));
				}
			}
		} catch (Exception e) {
			 
			// An error ends the loop, and the keys copied so far are returned.
			e.printStackTrace();
		}
    	return jo;
    }
    
    /**
     * json数组参数键值对大写转换为小写
     * 
     * @param ja
     * @return
     */
    public static JSONArray transArray(JSONArray ja){
    	JSONArray ja2=new JSONArray();
		try {
			for(int i=0;i<ja.length();i++){
	    		// Each element is read as an object, so an element of any other kind throws and
	    		// ends the loop with the elements done so far.
	    		JSONObject jo = ja.getJSONObject(i);
	    		if(jo.getClass().toString().endsWith("JSONObject")){
	    			ja2.put(transObject(jo));
	    		}else if(jo.getClass().toString().endsWith("JSONArray")){
	    			ja2.put(transArray((JSONArray)(Object)jo));
	    		}
	    		 
	    	}
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
    	return ja2;
    }
    
    /**
	 * 进行MD5加密
	 * 
	 * @param origin
	 * @param charsetname
	 * @return
	 */
	public static String MD5Encode(String origin, String charsetname) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// With no charset name, the platform's default encoding is used.
			if (charsetname == null || "".equals(charsetname))
				resultString = byteArrayToHexString(md.digest(resultString
						.getBytes()));
			else
				resultString = byteArrayToHexString(md.digest(resultString
						.getBytes(charsetname)));
		} catch (Exception exception) {
		}
		// If hashing fails, the value set last is returned: null when origin is null, or the
		// unhashed input when the charset name is not supported.
		return resultString;
	}

	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String byteArrayToHexString(byte b[]) {
		StringBuffer resultSb = new StringBuffer();
		// Each of MD5's 16 bytes adds two hex digits, giving 32 characters.
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHexString(byte b) {
		int n = b;
		// Maps a signed byte to 0..255, so -1 becomes 255 and gives ff, while 10 gives 0a.
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
	
}
