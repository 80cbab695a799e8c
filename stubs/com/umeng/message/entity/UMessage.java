package com.umeng.message.entity;

/** Stand-in for a Umeng push message (old 1.x API). */
public class UMessage {
	public String title;
	public String text;
	public String custom;
	public int builder_id;
}
