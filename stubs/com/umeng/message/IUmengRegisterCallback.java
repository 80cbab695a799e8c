package com.umeng.message;

/** Stand-in for the Umeng push register callback (old 1.x API). */
public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
