/*
 * Base for archivers: subclasses implement unpacking into a directory and packing files, and share
 * a log tag plus a Handler, bound to the creating thread's looper, for posting listener callbacks.
 */
package com.selritia.ydt.utils.zip4j;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 用于zip和unzip
 */
public abstract  class BaseArchiver {
	public abstract void doUnArchiver(String zipFile,
			String destDirectory,String password, IArchiverListener listener);
	public abstract void doArchiver(File[] inputes,String destDirectory);
	protected String TAG =getClass().getSimpleName();
	protected Handler mHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

}
