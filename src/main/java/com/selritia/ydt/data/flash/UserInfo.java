/*
 * Serializable holder for one user's login data: account, password, ids, user type, login URL,
 * platkey, token, avatar URL and two confirmation values, all stored as strings. Every field
 * starts as null and is set and read one by one through plain accessors. No method checks or
 * converts a value.
 */
package com.selritia.ydt.data.flash;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape,
 * and adding or removing a field changes it.
 */
public class UserInfo implements Serializable {
	private String username;
	private String account;
	private String password;
	private String userid;
	private String appuserid;// 移动端用户编码
	private String usertype;
	private String loginurl;
	private String platkey;
	private String token;
	private String headimgurl;
	private String isConfirm;
	private String confirmType;

	public String getUsername() {
		return username;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getUserid() {
		return userid;
	}

	public String getAppuserid() {
		return appuserid;
	}

	public String getUsertype() {
		return usertype;
	}

	public String getLoginurl() {
		return loginurl;
	}

	public String getPlatkey() {
		return platkey;
	}

	public String getToken() {
		return token;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getIsConfirm() {
		return isConfirm;
	}

	public String getConfirmType() {
		return confirmType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAppuserid(String appuserid) {
		this.appuserid = appuserid;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public void setLoginurl(String loginurl) {
		this.loginurl = loginurl;
	}

	public void setPlatkey(String platkey) {
		this.platkey = platkey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setIsConfirm(String isConfirm) {
		this.isConfirm = isConfirm;
	}

	public void setConfirmType(String confirmType) {
		this.confirmType = confirmType;
	}

	@Override
	public String toString() {
		// Joins every field as name:value pairs separated by commas with no spaces, and an unset
		// field prints as null, e.g. "account:null,password:null,...". The password and token
		// values appear in the output exactly as stored.
		return "account:" + account + ",password:" + password + ",username:"
				+ username + ",userid:" + userid + ",appuserid:" + appuserid
				+ ",usertype:" + usertype + ",loginurl:" + loginurl + ",platkey:" + platkey
				+ ",token:" + token + ",headimgurl:" + headimgurl + ",isConfirm:" + isConfirm
				+ ",confirmType:" + confirmType;
	}
}
