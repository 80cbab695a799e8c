/*
 * Checks whether a host answers by running the system ping command and parsing its text output.
 * once runs a single ping on a new thread, while create starts a thread that pings repeatedly as
 * long as the shared running flag is true, and cancel clears that flag. execPing pulls the
 * resolved address, loss percent and average round-trip time out of the output into a string map.
 * stringToInt and stringToFloat convert those values before they go to OnPingListener on the
 * background thread.
 */
package com.selritia.ydt.utils.network;

import android.text.TextUtils;

import com.selritia.ydt.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkPing {
	private Timer timer;
	private TimerTask timerTask;
	private Thread thread;
	/**
	 * Set by create and cancel on the caller's thread and read by the ping thread after each ping;
	 * isRunning reports it.
	 */
	private boolean running = false;
	
	public void once(final String ip, final OnPingListener onPingListener) {
		new Thread() {
			@Override
			public void run() {
				// A once call cannot be cancelled; its thread ends after a single four-packet
				// ping.
				HashMap<String, String> map = execPing(ip);
				if (onPingListener != null)
					onPingListener.onResult(stringToInt(map.get("code")), map.get("ip"), stringToFloat(map.get("loss")), stringToFloat(map.get("delay")));
			}
		}.start();
	}
	
	public void create(final String ip, final OnPingListener onPingListener) {
		running = true;
		thread = new Thread() {
			@Override
			public void run() {
				timer = new Timer();
				// The task is never scheduled on the timer; it runs directly on this thread and
				// pings again after each ping plus 500 ms until running is false.
				timerTask = new TimerTask() {
					@Override
					public void run() {
						while (true) {
							HashMap<String, String> map = execPing(ip);
							try {
								// running is checked only after execPing returns, so cancel takes
								// effect after the ping in flight, and that ping's result is
								// dropped. An exception from the listener or from sleep is logged
								// and also ends the loop.
								if (running) {
									if (onPingListener != null)
										onPingListener.onResult(stringToInt(map.get("code")), map.get("ip"), stringToFloat(map.get("loss")), stringToFloat(map.get("delay")));
									Thread.sleep(500);
									Logger.d("继续运行");
									continue;
								} else {
									Logger.d("取消运行");
									this.cancel();
								}
							} catch (Exception ex) {
								Logger.e(ex.getMessage(), ex);
							}
							return;
						}
					}
				};
				timerTask.run();
			}
		};
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}
	
	/**
	 * Does not interrupt the ping thread; the loop exits on its own after its current ping.
	 * timer.cancel ends the Timer's idle background thread.
	 */
	public void cancel() {
		running = false;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (thread != null) {
			thread = null;
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	
	private HashMap<String, String> execPing(String ip) {
		HashMap<String, String> map = new HashMap<>();
		String realIP = "";
		String loss = "";
		String delay = "";
		Process p = null;
		BufferedReader in = null;
		InputStream inputStream = null;
		try {
			// -c 4 sends four packets, so each call blocks for several seconds while the output is
			// read until the process closes its stdout.
			p = Runtime.getRuntime().exec("ping -c 4 " + ip);
			inputStream = p.getInputStream();
			// 读取ping的内容
			in = new BufferedReader(new InputStreamReader(inputStream));
			String content;
			StringBuffer stringBuffer = new StringBuffer();
			// Each value comes from the first line longer than 5 characters that yields a
			// non-empty result; later lines cannot overwrite it.
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
				Logger.d("content:" + content);
				if (content.length() > 5 && TextUtils.isEmpty(realIP))
					realIP = getRealIP(ip, content);
				if (content.length() > 5 && TextUtils.isEmpty(loss))
					loss = getLoss(content);
				if (content.length() > 5 && TextUtils.isEmpty(delay))
					delay = getDelayTime(content);
			}
			Logger.d("ip:" + realIP + ",loss:" + loss + ",delay:" + delay);
			// code is 0 when any address was parsed and -1 otherwise. Missing loss defaults to 100
			// and missing delay to 0, so an unanswered ping reads as full loss.
			int code = TextUtils.isEmpty(realIP) ? -1 : 0;
			loss = TextUtils.isEmpty(loss) ? "100" : loss;
			delay = TextUtils.isEmpty(delay) ? "0" : delay;
			map.put("code", code + "");
			map.put("ip", realIP);
			map.put("loss", loss);
			map.put("delay", delay);
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
			// On exception every field is "-1" except ip, which keeps whatever was parsed before
			// the failure.
			map.put("code", "-1");
			map.put("ip", realIP);
			map.put("loss", "-1");
			map.put("delay", "-1");
		} finally {
			try {
				if (in != null)
					in.close();
				if (inputStream != null)
					inputStream.close();
				if (p != null) {
					p.destroy();
					p = null;
				}
			} catch (Exception ex) {
				Logger.e(ex.getMessage(), ex);
			}
		}
		return map;
	}
	
	private String getRealIP(String targetIP, String content) {
		String ip = "";
		// For target host, a header such as "PING host (addr) 56(84) bytes of data." yields the
		// text between "host (" and the first ") ". Otherwise, a reply line such as "64 bytes from
		// addr: icmp_seq=1" yields the text between "bytes from " and the first ':'.
		final String searchStr = targetIP + " (";
		if (content.contains(searchStr)) {
			// 获得ping出结果来的实际IP地址
			ip = content.substring(content.indexOf(searchStr) + searchStr.length(), content.indexOf(") ")).trim();
		} else {
			final String endStr = ":";
			if (content.contains("bytes from ")) {
				// 获得ping出结果来的实际IP地址
				ip = content.substring(content.indexOf("bytes from ") + "bytes from ".length(), content.indexOf(endStr)).trim();
			}
		}
		return ip;
	}
	
	private String getLoss(String content) {
		String loss = null;
		if (content.contains("packets transmitted") && content.contains("received") && content.contains("packet loss") && content.contains("time")) {
			// 4 packets transmitted, 4 received, 0% packet loss, time 8006ms
			loss = content.substring(content.lastIndexOf(",", content.indexOf("%")) + 1, content.indexOf("%")).trim();
		}
		return loss;
	}
	
	private String getDelayTime(String content) {
		String delay = null;
		final String searchStr = "rtt min/avg/max/mdev = ";
		// For "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms", the slice before " ms" is split on '/'
		// and index 1, the average "3.4", is kept. A slice with no '/' gives null, so a later line
		// can still supply the delay.
		if (content.contains(searchStr)) {
			// 取平均延迟
			delay = content.substring(content.indexOf(searchStr) + searchStr.length(), content.indexOf(" ms")).trim();
			String[] delayArr = delay.split("/");
			if (delayArr.length > 1)
				delay = delayArr[1];
			else delay = null;
		}
		return delay;
	}
	
	private float stringToFloat(String text) {
		float num = 0;
		try {
			// 保留两位小数
			num = Math.round(Float.valueOf(text) * 100.0F) / 100.0F;
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		}
		return num;
	}
	
	private int stringToInt(String text) {
		// Defaults to -1 so a missing or unparseable code reads as failure.
		int num = -1;
		try {
			num = Integer.valueOf(text);
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		}
		return num;
	}
	
	public interface OnPingListener {
		/**
		 * code is 0 when an address was parsed from the ping output and -1 when none was; loss is
		 * a percent and delay the average round trip in ms. Both are -1 when execPing failed with
		 * an exception.
		 */
		void onResult(int code, String ip, float loss, float delay);
	}
	
}
