/*
 * Turns account XML into UserInfo objects and into the JSON structure returned by getUserInfoJson,
 * and reads a comma-separated account file. Both parse methods run a pull-parser loop that hands
 * tags to handleStartTag and handleEndTag. Those handlers share static state: insideRoot gates
 * item handling, mUserAccount holds the item being read, and mUserAccounts collects finished
 * items. The state is static and reset only when a parse starts, so parses must not overlap, and
 * the handlers called alone act on whatever the last parse left. decodeXml stands apart and maps
 * tag names to their userid attribute.
 */
package com.selritia.ydt.utils.data.flash;

import android.util.Log;
import android.util.Xml;

import com.selritia.ydt.data.flash.UserInfo;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserInfoXmlTools {
	private final static String TAG = "UserInfo";
	/**
	 * 实例化UserInfo对象,与xml文件对应
	 */
	private static UserInfo mUserAccount;
	/**
	 * UserInfo List对应xml文件，里面包含UserInfo数据列表
	 */
	private static List<UserInfo> mUserAccounts;
	/**
	 * 标识是否在root内
	 */
	private static boolean insideRoot;
	/**
	 * 标识是否在itme内
	 */
	private static boolean insideItem;
	/**
	 * 解析xml文件
	 * @param xml
	 * @return JSONObject
	 */
	public JSONObject decodeXml(String xml) {
        try {
            JSONObject jsJsons = new JSONObject();
            String tempName; 
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                switch (eventType) { 
                case XmlPullParser.START_DOCUMENT:
                    break; 
                case XmlPullParser.START_TAG: 
                    // 获取标签名 
                    tempName = parser.getName(); 
                    // The root element is skipped. Every other start tag stores tagName to its
                    // userid attribute, so a repeated name keeps the last value; e.g. <root><a
                    // userid="1"/><a userid="2"/></root> gives {"a":"2"}. Putting a null value
                    // removes the key, so a tag without userid leaves no entry.
                    if("root".equals(tempName))
                    {
                    	// 当前标签名为root时不进行记录,其它进行记录
                    }
                    else
                    {
                    	jsJsons.put(tempName,parser.getAttributeValue(null, "userid"));
                    }
                    break; 
                case XmlPullParser.END_TAG:
                    break; 
                default: 
                    break; 
                } 
                eventType = parser.next(); 
            }
            Log.d(TAG, "decode_jsXml=" + jsJsons.toString());
            return jsJsons;
          }  catch (Exception e) {
            Log.e(TAG, e.toString());
          }
          return null;
	}
	/**
	 * 解析xml文件
	 * @param xml
	 * @return UserInfo列表
	 */
	public static List<UserInfo> parse(String xml) { XmlPullParser parser = Xml.newPullParser();
		// The shared list is replaced on each call, and this same list is returned, so a later
		// parse does not change a list already handed out.
		mUserAccounts = new ArrayList<UserInfo>();
		// -1 matches no event constant, so the first pass skips the switch and just calls next();
		// START_DOCUMENT is never handled.
		int nEventType = -1;
		try {
			
			parser.setInput(new StringReader(xml));
			
		} catch (XmlPullParserException e1) {
			// A setInput failure is only printed and the loop still runs.
			e1.printStackTrace();
		}
		//标识xml文件是否已经读到末尾
		while (nEventType != XmlPullParser.END_DOCUMENT) {
			switch (nEventType) {
			//END_DOCUMENT,START_DOCUMENT都不做处理
			//end_doc 值为1,start_doc值为0
			//解析xml文件标签作为开始标签<>时
			case XmlPullParser.START_TAG:
				handleStartTag(parser);
				break;
			//解析xml文件标签作为结束标签</>时
			case XmlPullParser.END_TAG:
				handleEndTag(parser);
				break;
			}

			try {
				//指向下一个标签
				nEventType = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A read error ends the loop instead of propagating, so the items completed before
				// it are still returned.
				nEventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				nEventType = XmlPullParser.END_DOCUMENT;
			}
		}
		int len = mUserAccounts.size();
		Log.d(TAG,"len:" + len);
		if(len > 0)
		{
			for(int i = 0; i <  len;i++)
			{
				Log.d(TAG,"mUserAccounts[" + i + "]:" + mUserAccounts.get(i).toString());
			}
		}
		return mUserAccounts;
		
	}
	
	public static JSONObject parse(String xml,Boolean isConfirm) {
		// false returns null without parsing; a null Boolean throws on unboxing.
		if(!isConfirm)
			return null;
		XmlPullParser parser = Xml.newPullParser();
		mUserAccounts = new ArrayList<UserInfo>();
		int nEventType = -1;
		try {
			
			parser.setInput(new StringReader(xml));
			
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		//标识xml文件是否已经读到末尾
		while (nEventType != XmlPullParser.END_DOCUMENT) {
			switch (nEventType) {
			//END_DOCUMENT,START_DOCUMENT都不做处理
			//end_doc 值为1,start_doc值为0
			//解析xml文件标签作为开始标签<>时
			case XmlPullParser.START_TAG:
				handleStartTag(parser);
				break;
			//解析xml文件标签作为结束标签</>时
			case XmlPullParser.END_TAG:
				handleEndTag(parser);
				break;
			}

			try {
				//指向下一个标签
				nEventType = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				nEventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				nEventType = XmlPullParser.END_DOCUMENT;
			}
		}
		// Same loop as parse(String), but it returns the JSON form, which is null when no item was
		// read.
		return  getUserInfoJson(mUserAccounts);
	}
	/**
	 * 根据xml文件内容,获取js中的uesrinfo的数据结构,返回JSONObject
	 * @param list
	 * 		User List
	 * @return JSONObject UserInfo Json
	 * */
  private static JSONObject getUserInfoJson(List<UserInfo> list)
  {
	  JSONObject jsonTop = null;
	  try {
		  
		  int len = list.size();
		  // An empty list yields null rather than an object with an empty val array.
		  if(len == 0)
			  return null;
		  Log.d(TAG,"getUserInfoJson listLen:" + len);
		  jsonTop = new JSONObject();
		  JSONArray jsonArry = new JSONArray();
		  JSONObject tempJson = null;
		  for(int i = 0; i < len; i++)
		  {
			  Log.d(TAG,"getUserInfoJson listUser[" + i + "]:" + list.get(i).toString());
			  tempJson = new JSONObject();
			  // appuserid fills both ydtUserId and confirmAppUserId, and account and password fill
			  // both their plain and input fields.
			  tempJson.put("ydtUserId",list.get(i).getAppuserid());
			  tempJson.put("account", list.get(i).getAccount());
			  tempJson.put("password", list.get(i).getPassword());
			  tempJson.put("name",list.get(i).getUsername());
			  tempJson.put("headImageUrl",list.get(i).getHeadimgurl());//userimage
			  tempJson.put("isConfirm",Boolean.valueOf(list.get(i).getIsConfirm()));//isconfirmuser
			  tempJson.put("confirmType",Integer.valueOf(list.get(i).getConfirmType()));//confirmtype
			  tempJson.put("confirmAppUserId",list.get(i).getAppuserid());//confirmUserId
			  tempJson.put("inputAccount",list.get(i).getAccount());
			  tempJson.put("inputPassword",list.get(i).getPassword());
			  // 后续可获取
			  tempJson.put("isLoginNow",false);
			  tempJson.put("loginTime","");
			  tempJson.put("yxtAccount","");
			  // 获取a1待添加 
			  tempJson.put("a1","");

			  //获取confirmuser json
			  JSONObject confirmUser = new JSONObject();
			  confirmUser.put("platformKey",list.get(i).getPlatkey());//confirmPlatKey
			  confirmUser.put("userId",list.get(i).getUserid());
			  tempJson.put("confirmUser",confirmUser);
			  
			  //获取responseResult json
			  JSONObject responseResult = new JSONObject();
			  responseResult.put("success",false);
			  responseResult.put("resultMessage","");
			  tempJson.put("responseResult",responseResult);

			  // Each item's index in the list becomes its array index, so the array order follows
			  // document order.
			  jsonArry.put(i,tempJson);
		  }
		 //获取时间待添加
		  Date currentTime = new Date();//get current time//获取当前系统时间  
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//set format  
		  formatter.format(currentTime);
		  // The time field is always written as an empty string; val holds the per-item array.
		  String dateString = "";
		  jsonTop.put("time",dateString);
		  jsonTop.put("val", jsonArry);
		  
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  
	  return jsonTop;
  }
  
	/**
	 * xml标签内容在开始标签是如何处理
	 * @param parser 
	 */
  public static void handleStartTag(XmlPullParser parser) {
	  //获取开始标签名
	  String strNode = parser.getName();
	  Log.d(TAG,"handleStartTag strNode:" + strNode);
	  //判断当前的标签是否是root,做标识,防止出现用item做根节点
	  if (strNode.equals("root")) {
		  Log.d(TAG,"handleStartTag strNode has root");
		  	insideRoot = true;
		  
	  //只要是在ROOT内的标签,以及标签值为item
	  } else if (insideRoot && strNode.equals("item")) {
		  Log.d(TAG,"handleStartTag strNode has item");
		  insideItem = true;
		  // A fresh UserInfo per item. Attributes are read with no namespace and exact names, e.g.
		  // IsConfirm with a capital I; a missing attribute yields null.
		  mUserAccount = new UserInfo();
		  //获取标签account的值,item有多个属性,可根据自己需求来
		  String account = parser.getAttributeValue(null, "account");
		  String password = parser.getAttributeValue(null, "password");
		  String username = parser.getAttributeValue(null, "username");
		  String userid = parser.getAttributeValue(null, "userid");
		  String appuserid = parser.getAttributeValue(null, "appuserid");
		  String usertype = parser.getAttributeValue(null, "usertype");
		  String loginurl = parser.getAttributeValue(null, "loginurl");
		  String platkey = parser.getAttributeValue(null, "platkey");
		  String token = parser.getAttributeValue(null, "token");
		  String headimgurl = parser.getAttributeValue(null, "headimgurl");
		  String isConfirm = parser.getAttributeValue(null, "IsConfirm");
		  String confirmType = parser.getAttributeValue(null, "confirmType");
		  Log.d(TAG,"account:" + account);
		  // Password and token are masked as asterisks when present; the other attributes are
		  // logged as they are.
		  Log.d(TAG,"password:" + (password == null ? null : "******"));
		  Log.d(TAG,"username:" + username);
		  Log.d(TAG,"userid:" + userid);
		  Log.d(TAG,"appuserid:" + appuserid);//confirmUserId
		  Log.d(TAG,"usertype:" + usertype);
		  Log.d(TAG,"loginurl:" + loginurl);
		  Log.d(TAG,"platkey:" + platkey);//confirmPlatKey
		  Log.d(TAG,"token:" + (token == null ? null : "******"));
		  Log.d(TAG,"headimgurl:" + headimgurl);//userimage
		  Log.d(TAG,"isConfirm:" + isConfirm);//isconfirmuser
		  Log.d(TAG,"confirmType:" + confirmType);//confirmtype
		  //将xml item标签中的属性值赋给UserInfo
		  mUserAccount.setAccount(account);
		  mUserAccount.setPassword(password);
		  mUserAccount.setAppuserid(appuserid);//confirmUserId
		  
		  mUserAccount.setConfirmType(confirmType);//confirmtype
		  mUserAccount.setHeadimgurl(headimgurl);//userimage
		  mUserAccount.setIsConfirm(isConfirm);//isconfirmuser
		  mUserAccount.setLoginurl(loginurl);
		  mUserAccount.setPlatkey(platkey);//confirmPlatKey
		  mUserAccount.setToken(token);
		  mUserAccount.setUserid(userid);
		  mUserAccount.setUsername(username);
		  mUserAccount.setUsertype(usertype);
		 
	  }

  }
  /**
   * xml标签内容在结束标签是如何处理
   * @param parser
   */
  public static void handleEndTag(XmlPullParser parser) {
	  //获取结束标签值
	  String strNode = parser.getName();
	  Log.d(TAG,"handleEndTag strNode:" + strNode);
	  //判断标签是否终止
	  if (strNode.equals("root")) {
		  // After root closes, insideRoot is false, so any later item tags are ignored.
		  insideRoot = false;
		  
	  } else if (insideRoot && strNode.equals("item")) {
		  //由于具有多个item标签且非嵌套,故在次处需要进行添加缓存到mUserAccounts
		  mUserAccounts.add(mUserAccount);
		  mUserAccount = null;
		  
	  }

  }
   /**
    * 读取serInfo.xml中以逗号分隔的账号和密码,封装为UserInfo
    */
   public static UserInfo getUserInfoXml()
   {
	  // The file sits in FileUtils' synchronous class path directory, joined with FileUtils.SEP.
	  String xmlPath = FileUtils.getSynchronousClassPath() + FileUtils.SEP + "serInfo.xml";
	  try{
	        File file = new File(xmlPath);
	        if(file.exists())
	        {
	            //serInfo.xml存在, 读取内容
		        String result = FileUtils.getString(file);
		        Logger.i("readUserInfoXml result length:" + result.length());
		        // The content is split on commas: the first piece is the account and the second
		        // the password, e.g. "acc01,pw01" gives account acc01 and password pw01. Content
		        // with no comma has no index 1, and the catch then returns null.
		        String[] strArry = result.split(",");
		        if(strArry.length < 1)
		            return null;
		        UserInfo user = new UserInfo();
		        user.setAccount(strArry[0]);
		        user.setPassword(strArry[1]);
	            return user;
	        }
	        else
	        {
	        	Logger.w("serInfo.xml is not exist");
	            return null;
	        }
	  }catch(Exception ex){
		  	ex.printStackTrace();
	      return null;
	  }
   } 
}
