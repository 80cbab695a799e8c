/*
 * Collects client, device, login and location values and turns them into a JSONObject for sending.
 * getJsonInfo puts each field under a capitalized key. getPostHistory starts from that object and
 * puts PostExceptionLog again, from the same field getJsonInfo already used, so both return the
 * same content. Some fields have defaults, so a fresh instance already yields keys such as
 * AppUserID "0", ClientSystem 300 and PlatformKey "0"; the other fields are sent only once they
 * are set.
 */
package com.selritia.ydt.data.html;

import org.json.JSONObject;

public class ClientInfo
{
	/**
	 * Empty-string defaults, as on remark, loginTime and loginTimeed, keep these keys in the JSON
	 * even when never set, unlike the fields that start as null.
	 */
	private String remark = "";
	/**
	 * The user ids start as "0" rather than null, so AppUserID and UserID are present with that
	 * value until set.
	 */
	private String appUserID = "0";
	private String userID = "0";
	private String clientNo;
	private String openTime;
	private String packageVersion;
	private String loginTime = "";
	private String loginTimeed = "";
	private int loginStatus = 0;
	private int clientWidth = 0;
	private int clientHeight = 0;
	/**
	 * The default ClientSystem value; getJsonInfo sends 300 unless setClientSystem changes it.
	 */
	private int clientSystem = 300;
	private String packageName;
	private String packageID;
	/**
	 * Starts at "0", the normal-module value listed on getPlatformKey.
	 */
	private String platformKey = "0";
	private String clientOpenKey;
	private String area;
	private String latitudeLongitude;
	private String networkOperator;
	private String netMode;
	private String umengDeviceToken;
	private String protocol;
	private String loginUserInfo;
	private String clientModel;
	private String clientVersion;
	private int userType = 0;
	private String loginName;
	private String postExceptionLog;
	
	/**
	 * The address fields start as null and appear in the JSON only after their setters are called.
	 */
	private String addressCountry;
	private String addressCountrycode;
	private String addressProvince;
	private String addressCity;
	private String addressDistrict;
	private String addressAdcode;
	private String addressStreet;
	private String addressStreetNumber;
	private String addressDirection;
	private String addressDistance;
	private String sematicDescription;
	private String cityCode;
	
	public JSONObject getPostHistory()
	{
		// If adding PostExceptionLog fails, the error is printed and the object is still returned
		// with what getJsonInfo built.
		JSONObject jObj = getJsonInfo();
		
		try
		{
			jObj.put("PostExceptionLog", postExceptionLog);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return jObj;		
	}
	
	public JSONObject getJsonInfo()
	{
		// org.json's put removes the key when the value is null, so an unset clientNo, for
		// example, leaves ClientNo out of the result instead of sending a null. For a fresh
		// instance the result holds Remark "", AppUserID "0", UserID "0", LoginTime "",
		// LoginTimeed "", LoginStatus 0, ClientWidth 0, ClientHeight 0, ClientSystem 300,
		// PlatformKey "0" and UserType 0.
		JSONObject jObj = new JSONObject();
		// If a put throws, the empty catch swallows it and the object is returned holding only the
		// keys added before the failure.
		try
		{
			// Keys are written exactly as spelled here, e.g. LoginTimeed and SematicDescription.
			// Renaming a Java field leaves its key unchanged, and editing a key string changes
			// what the receiver gets.
			jObj.put("Remark", remark);
			jObj.put("AppUserID", appUserID);
			jObj.put("UserID", userID);
			jObj.put("ClientNo", clientNo);
			jObj.put("OpenTime", openTime);
			jObj.put("PackageVersion", packageVersion);
			jObj.put("LoginTime", loginTime);
			jObj.put("LoginTimeed", loginTimeed);
			// The int fields go out as JSON numbers, while the ids and PlatformKey go out as
			// strings.
			jObj.put("LoginStatus", loginStatus);
			jObj.put("ClientWidth", clientWidth);
			jObj.put("ClientHeight", clientHeight);
			jObj.put("ClientSystem", clientSystem);
			jObj.put("PackageName", packageName);
			jObj.put("PackageID", packageID);
			jObj.put("PlatformKey", platformKey);
			jObj.put("ClientOpenKey", clientOpenKey);
			jObj.put("LatitudeLongitude", latitudeLongitude);
			jObj.put("Area", area);
			jObj.put("NetworkOperator", networkOperator);
			jObj.put("NetMode", netMode);
			jObj.put("Protocol", protocol);
			jObj.put("UmengDeviceToken", umengDeviceToken);	
			jObj.put("LoginUserInfo", loginUserInfo);	
			jObj.put("ClientModel", clientModel);
			jObj.put("ClientVersion", clientVersion);
			jObj.put("UserType", userType);
			jObj.put("LoginName", loginName);
			
			jObj.put("AddressCountry", addressCountry);
			jObj.put("AddressCountrycode", addressCountrycode);
			jObj.put("AddressProvince", addressProvince);
			jObj.put("AddressCity", addressCity);
			jObj.put("AddressDistrict", addressDistrict);
			jObj.put("AddressAdcode", addressAdcode);
			jObj.put("AddressStreet", addressStreet);
			jObj.put("AddressStreetNumber", addressStreetNumber);
			jObj.put("AddressDirection", addressDirection);
			jObj.put("AddressDistance", addressDistance);
			jObj.put("SematicDescription", sematicDescription);
			jObj.put("CityCode", cityCode);

			// getJsonInfo sends this key itself, so every JSON built here carries the exception
			// log once it is set.
			jObj.put("PostExceptionLog", postExceptionLog);
		}
		catch(Exception ex){}
		return jObj; 
	}

	/**
	 * 客户端版本
	 */
	public String getClientVersion()
	{
		return clientVersion;
	}

	public void setClientVersion(String clientVersion)
	{
		this.clientVersion = clientVersion;
	}	
	
	/**
	 * 备注
	 */
	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	/**
	 * 移动端用户编码
	 */
	public String getAppUserID()
	{
		// Returns "0" until setAppUserID is called.
		return appUserID;
	}

	public void setAppUserID(String appUserID)
	{
		this.appUserID = appUserID;
	}
	
	/**
	 *对应用户或孩子编码
	 */
	public String getUserID()
	{
		return userID;
	}
	public void setUserID(String userID)
	{
		this.userID = userID;
	}
	
	/**
	 * 设备唯一标识
	 */
	public String getClientNo()
	{
		return clientNo;
	}

	public void setClientNo(String clientNo)
	{
		this.clientNo = clientNo;
	}

	/**
	 * 移动端最后一次打开时间
	 */
	public String getOpenTime()
	{
		return openTime;
	}

	public void setOpenTime(String openTime)
	{
		this.openTime = openTime;
	}

	/**
	 * 应用版本号
	 */
	public String getPackageVersion()
	{
		return packageVersion;
	}

	public void setPackageVersion(String packageVersion)
	{
		this.packageVersion = packageVersion;
	}
	
	/**
	 * 系统登录时间（最后一次）
	 */
	public String getLoginTime()
	{
		return loginTime;
	}

	public void setLoginTime(String loginTime)
	{
		this.loginTime = loginTime;
	}
	
	public String getLoginTimeed()
	{
		// Starts as an empty string, like loginTime, and is sent as LoginTimeed.
		return loginTimeed;
	}
	
	public void setLoginTimeed(String loginTimeed)
	{
		this.loginTimeed = loginTimeed;
	}

	/**
	 * 当前登录状态
	 */
	public int getLoginStatus()
	{
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus)
	{
		this.loginStatus = loginStatus;
	}

	/**
	 * 当前设备屏幕宽度
	 */
	public int getClientWidth()
	{
		// Starts at 0. The class never fills in the screen size itself, so ClientWidth and
		// ClientHeight stay 0 until set.
		return clientWidth;
	}
	
	public void setClientWidth(int value)
	{
		this.clientWidth = value;
	}
	
	/**
	 * 当前设备屏幕高度
	 */
	public int getClientHeight()
	{
		return clientHeight;
	}
	
	public void setClientHeight(int value)
	{
		this.clientHeight = value;
	}
	
	/**
	 * 当前打开模块的类型
	 */
	public int getClientSystem()
	{
		return clientSystem;
	}
	
	public void setClientSystem(int value)
	{
		this.clientSystem = value;
	}
	
	/**
	 * 客户端包名
	 */
	public String getPackageName()
	{
		return packageName;
	}
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	/**
	 * 移动端应用程序标识
	 */
	public String getPackageID()
	{
		return packageID;
	}
	public void setPackageID(String packageID)
	{
		this.packageID = packageID;
	}
	
	/**
	 * 1、移动端用户正常使用的模块，platformKey=0
	 * 2、移动端用户用于查看内部模块的，platformKey=1
	 */
	public String getPlatformKey()
	{
		// Returns "0" until setPlatformKey is called.
		return platformKey;
	}
	public void setPlatformKey(String platformKey)
	{
		this.platformKey = platformKey;
	}
	
	/**
	 * 当前打开的模块Key
	 */
	public String getClientOpenKey()
	{
		return clientOpenKey;
	}
	public void setClientOpenKey(String clientOpenKey)
	{
		this.clientOpenKey = clientOpenKey;
	}
	
	/**
	 * 设置经纬度区域
	 */
	public void setArea(String area)
	{
		// Sent as Area, next to LatitudeLongitude, in getJsonInfo.
		this.area = area;
	}
	
	/**
	 * 获取经纬度区域
	 */
	public String getArea()
	{
		return area;
	}
	
	/**
	 * 获取经纬度坐标
	 */
	public String getLatitudeLongitude()
	{
		return latitudeLongitude;
	}
	
	/**
	 * 设置经纬度坐标
	 */
	public void setLatitudeLongitude(String latitudeLongitude)
	{
		this.latitudeLongitude = latitudeLongitude;
	}
	
	/**
	 * 运营商
	 */
	public String getNetworkOperator()
	{
		return networkOperator;
	}
	
	/**
	 * 运营商
	 */
	public void setNetworkOperator(String networkOperator)
	{
		this.networkOperator = networkOperator;
	}
	
	/**
	 * 网络类型(wifi 2G 3G)
	 */
	public String getNetMode()
	{
		return netMode;
	}
	
	/**
	 * 网络类型(wifi 2G 3G)
	 */
	public void setNetMode(String netMode)
	{
		this.netMode = netMode;
	}
	
	/**
	 * 友盟推送device_token
	 */
	public String getUmengDeviceToken()
	{
		return umengDeviceToken;
	}
	
	/**
	 * 友盟推送device_token
	 */
	public void setUmengDeviceToken(String umengDeviceToken)
	{
		this.umengDeviceToken = umengDeviceToken;
	}
	
	public String getProtocol()
	{
		// Sent as Protocol; it starts as null, so the key is absent until set.
		return protocol;
	}
	
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}
	
	/**
	 * 用户登陆数据
	 */
	public String getLoginUserInfo()
	{
		return loginUserInfo;
	}
	
	/**
	 * 用户登陆数据
	 */
	public void setLoginUserInfo(String loginUserInfo)
	{
		this.loginUserInfo = loginUserInfo;
	}
	
	/**
	 * 设备型号
	 */
	public String getClientModel()
	{
		return clientModel;
	}
	
	/**
	 * 设备型号
	 */
	public void setClientModel(String clientModel)
	{
		this.clientModel = clientModel;
	}
	
	/**
	 * 登录用户名
	 */
	public String getLoginName()
	{
		return loginName;
	}
	
	/**
	 * 登录用户名
	 */
	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}
	
	public int getUserType()
	{
		// Sent as UserType, a JSON number starting at 0.
		return userType;
	}
	
	public void setUserType(int userType)
	{
		this.userType = userType;
	}
	
	
	/**
	 * 用户异常日志
	 */
	public String getPostExceptionLog()
	{
		// getJsonInfo and getPostHistory both send this value under PostExceptionLog.
		return postExceptionLog;
	}
	
	/**
	 * 用户异常日志
	 */
	public void setPostExceptionLog(String postExceptionLog)
	{
		this.postExceptionLog = postExceptionLog;
	}
	
	/**
	 * 国家
	 */
	public String getAddressCountry()
	{
		return addressCountry;
	}

	/**
	 * 国家
	 */
	public void setAddressCountry(String addressCountry)
	{
		this.addressCountry = addressCountry;
	}

	
	/**
	 * 国家代码
	 */
	public String getAddressCountrycode()
	{
		return addressCountrycode;
	}

	/**
	 * 国家代码
	 */
	public void setAddressCountrycode(String addressCountrycode)
	{
		this.addressCountrycode = addressCountrycode;
	}

	
	/**
	 * 省
	 */
	public String getAddressProvince()
	{
		return addressProvince;
	}

	/**
	 * 省
	 */
	public void setAddressProvince(String addressProvince)
	{
		this.addressProvince = addressProvince;
	}

	
	/**
	 * 城市
	 */
	public String getAddressCity()
	{
		return addressCity;
	}

	/**
	 * 城市
	 */
	public void setAddressCity(String addressCity)
	{
		this.addressCity = addressCity;
	}

	
	/**
	 * 城区
	 */
	public String getAddressDistrict()
	{
		return addressDistrict;
	}

	/**
	 * 城区
	 */
	public void setAddressDistrict(String addressDistrict)
	{
		this.addressDistrict = addressDistrict;
	}

	
	/**
	 * 行政编码
	 */
	public String getAddressAdcode()
	{
		return addressAdcode;
	}

	/**
	 * 行政编码
	 */
	public void setAddressAdcode(String addressAdcode)
	{
		this.addressAdcode = addressAdcode;
	}

	/**
	 * 街道
	 */
	public String getAddressStreet()
	{
		return addressStreet;
	}

	/**
	 * 街道
	 */
	public void setAddressStreet(String addressStreet)
	{
		this.addressStreet = addressStreet;
	}

	
	/**
	 * 门牌号
	 */
	public String getAddressStreetNumber()
	{
		return addressStreetNumber;
	}

	/**
	 * 门牌号
	 */
	public void setAddressStreetNumber(String addressStreetNumber)
	{
		this.addressStreetNumber = addressStreetNumber;
	}

	
	/**
	 * 方位
	 */
	public String getAddressDirection()
	{
		return addressDirection;
	}

	/**
	 * 方位
	 */
	public void setAddressDirection(String addressDirection)
	{
		this.addressDirection = addressDirection;
	}

	
	/**
	 * 距离(米)
	 */
	public String getAddressDistance()
	{
		return addressDistance;
	}

	/**
	 * 距离(米)
	 */
	public void setAddressDistance(String addressDistance)
	{
		this.addressDistance = addressDistance;
	}

	/**
	 * 所在地区的语义化表述
	 */
	public String getSematicDescription()
	{
		// Sent under the key SematicDescription, spelled as in getJsonInfo.
		return sematicDescription;
	}

	/**
	 * 所在地区的语义化表述
	 */
	public void setSematicDescription(String sematicDescription)
	{
		this.sematicDescription = sematicDescription;
	}

	/**
	 * 城市代码
	 */
	public String getCityCode()
	{
		return cityCode;
	}

	/**
	 * 城市代码
	 */
	public void setCityCode(String cityCode)
	{
		// Like the other address fields, this is sent as CityCode only once it is set.
		this.cityCode = cityCode;
	}

}
