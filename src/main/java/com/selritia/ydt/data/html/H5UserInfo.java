/*
 * Holds an account and password pair; toString prints only the account, so printing the object
 * does not show the password.
 */
package com.selritia.ydt.data.html;

/**
 * H5 保存的登录账号
 */
public class H5UserInfo {

	private String account;
	private String password;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return "H5UserInfo [account=" + account + "]";
	}
}
