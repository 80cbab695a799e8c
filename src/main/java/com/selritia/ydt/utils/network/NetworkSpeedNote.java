/*
 * Watches this app's download rate and shows a toast when the average over a window falls below a
 * threshold. create starts a minimum-priority thread that, under the object lock, starts a
 * NetworkSpeed self listener and a checking Timer. The listener adds one download sample per
 * second to speeds, and every period ms the checking task averages count samples and clears the
 * list. cancel, under the same lock, stops both and empties the list. setTimeout can schedule
 * cancel later.
 */
package com.selritia.ydt.utils.network;

import android.os.Handler;

import com.selritia.ydt.ui.splashscreen.SplashScreenManager;
import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.GlobalConfig;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：统计本应用的平均网速，网速过低时提示
 * 
 */
public class NetworkSpeedNote {

	private Timer timer;
	private Thread thread;
	private NetworkSpeed networkSpeed;
	/**
	 * The NetworkSpeed timer thread fills this list and the checking timer thread drains it.
	 */
	private List<Long> speeds = new ArrayList<Long>();
	private boolean isRunning = false;// 是否运行
	/**
	 * The divisor sets both the formatting unit base and the threshold, so minSpeed is 20,000
	 * bytes per one-second sample.
	 */
	private int divisor = 1000;
	/** 最低网速 */
	private int minSpeed = divisor * 20;
	/** 网速提示频率:30秒，获取的网速平均值 */
	private int count = 30;
	/**
	 * 30 samples of one second each, checked every 30,000 ms.
	 */
	private int period = count * 1000;

	private final NetworkSpeed.OnSpeedListener onSpeedListener = new NetworkSpeed.OnSpeedListener() {
		@Override
		public void onResult(final int status, final long download_speed,
				final long upload_speed) {
			// No sample is recorded while offline, so offline gaps do not lower the average.
			if (status == -1)
				return;
			if (status == 1) {
				speeds.add(download_speed);
			}
		}
	};

	public void create() {
		// A second create while running is ignored.
		if (isRunning) {
			return;
		}
		isRunning = true;
		thread = new Thread() {
			@Override
			public void run() {
				TimerTask task = new TimerTask() {
					public void run() {
						if (!isRunning || speeds.isEmpty()
								|| !NetworkUtils.isNetworkConnected()) {
							return;
						}
						// The check needs at least count samples. With 45 samples it averages the
						// first 30 and then clears all 45.
						int index = speeds.size();
						if (index > count) {
							index = count;
						}
						if (index < count) {
							return;
						}
						try {
							long speedAll = 0;
							for (int i = 0; i < index; i++) {
								speedAll += speeds.get(i).longValue();
							}
							speeds.clear();

							String remindSpeed = getFormatSize(minSpeed, divisor);
							// For example, 30 samples summing 450,000 give 15,000, which is below
							// 20,000, so the toast shows "15.00k/s".
							long speed = speedAll / index;
							String avspeed = getFormatSize(speed, divisor);
							Logger.d(count + "秒内的平均网速:" + avspeed + " 提示最低的网速:"
									+ remindSpeed);

							// isRunning is checked again because cancel may have run during this
							// tick.
							if (isRunning && speed < minSpeed
									&& AppUtils.getInstance().isForeground()
									&& !SplashScreenManager.isShowing()
									&& GlobalConfig.isGuided()) {
								ToastUtils.showShort("您当前网络不稳定，平均网速是:"
										+ avspeed);
							}
						} catch (Exception e) {
							Logger.e(e.getMessage(), e);
						}

					}
				};
				// Set up under the same lock as cancel(), and not at all once cancel() has run, so a
				// page that finishes meanwhile leaves no timer or listener running.
				synchronized (NetworkSpeedNote.this) {
					// cancel sets thread to null, and a later create replaces it. In either case
					// this stale thread sets nothing up.
					if (thread != this) {
						return;
					}
					timer = new Timer();
					networkSpeed = new NetworkSpeed();
					networkSpeed.executeSelfListen(onSpeedListener, 1000,
							NetworkSpeed.SpeedType.ALL);
					timer.schedule(task, 0, period);
				}
			};
		};
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public synchronized void cancel() {
		// Clearing the flag first makes a tick that is already running return early.
		isRunning = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (networkSpeed != null) {
			networkSpeed.cancelSelfListen();
			networkSpeed = null;
		}
		if (thread != null) {
			thread = null;
		}
		speeds.clear();
	}

	public void setTimeout(final long delayTime) {
		if (delayTime <= 0) {
			return;
		}
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one. A delay of zero or less is ignored.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cancel();
			}
		}, delayTime);
	}

	/**
	 * 按divisor逐级换算网速，保留两位小数（四舍五入）。
	 * 
	 * @param size
	 *            网速（字节）
	 * @param divisor
	 *            1000(1kb=1000byte)\1024(1kb=1024byte)
	 * @return 带单位的网速字符串
	 */
	private String getFormatSize(double size, int divisor) {
		String strSize = "";
		// With divisor 1000, 12,345 becomes 12.345 and then "12.35k/s", while 950 gives
		// "950.0b/s".
		double kiloByte = size / divisor;
		if (kiloByte < 1) {
			strSize = size + "b/s";
			return strSize;
		}

		double megaByte = kiloByte / divisor;
		if (megaByte < 1) {
			strSize = new BigDecimal(java.lang.Double.toString(kiloByte))
					.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
			return strSize + "k/s";
		}

		double gigaByte = megaByte / divisor;
		if (gigaByte < 1) {
			strSize = new BigDecimal(java.lang.Double.toString(megaByte))
					.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
			return strSize + "m/s";
		}

		// Values of divisor³ bytes or more are reported in g, so a larger scale never gets its own
		// unit.
		strSize = new BigDecimal(java.lang.Double.toString(gigaByte)).setScale(
				2, BigDecimal.ROUND_HALF_UP).toPlainString();
		return strSize + "g/s";
	}

}
