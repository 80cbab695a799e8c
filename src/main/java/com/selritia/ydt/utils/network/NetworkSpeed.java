/*
 * Samples TrafficStats byte counters on Timer threads and reports transfer rates through
 * OnSpeedListener. There are three independent channels: the whole device, this app's uid, and a
 * uid looked up from a process name. Each channel has its own Timer, TimerTask and last-bytes and
 * last-time fields. An execute method first cancels its own channel, which zeroes that channel's
 * baselines, then schedules a task that runs at once and every perMillis. On each tick the
 * getCurrent* helpers compute rates against the stored baselines and update the byte baselines,
 * and only after that does the task store the new timestamp.
 */
package com.selritia.ydt.utils.network;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;

import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网速监听。
 * OnSpeedListener 回调的速度单位为：字节/每个统计周期(perMillis)。
 */
public class NetworkSpeed {
    private Timer totalTimer;
    private Timer selfTimer;
    private Timer customTimer;

    /**
     * The direction that is not selected is reported as 0 in the callback.
     */
    public enum SpeedType {
	ALL, DOWNLOAD, UPLOAD
    }

    private TimerTask totalTimerTask;
    private TimerTask selfTimerTask;
    private TimerTask customTimerTask;

    /**
     * These are per-channel baselines, and each cancel method resets them to 0.
     */
    private long lastTotalRxBytes = 0;
    private long lastTotalTxBytes = 0;
    private long lastTotalTimeStamp = 0;
    private long lastSelfRxBytes = 0;
    private long lastSelfTxBytes = 0;
    private long lastSelfTimeStamp = 0;
    private long lastCustomRxBytes = 0;
    private long lastCustomTxBytes = 0;
    private long lastCustomTimeStamp = 0;

    public interface OnSpeedListener {
	void onResult(int status, long download_speed, long upload_speed);
    }

    public void executeTotalListen(final OnSpeedListener listener,
	    final long perMillis, final SpeedType type) {
	// Cancelling first means a repeated call replaces the running timer instead of adding a second
	// one, and restarts from zeroed baselines.
	cancelTotalListen();
	try {
	    totalTimer = new Timer();
	    totalTimerTask = new TimerTask() {
		@Override
		public void run() {
		    if (NetworkUtils.isNetworkConnected()) {
			long rxSpeed = 0;
			long txSpeed = 0;
			long currentStamp = System.currentTimeMillis();
			if (type == SpeedType.DOWNLOAD) {
			    rxSpeed = getCurrentTotalRxSpeed(currentStamp,
				    perMillis);
			} else if (type == SpeedType.UPLOAD) {
			    txSpeed = getCurrentTotalTxSpeed(currentStamp,
				    perMillis);
			} else {
			    rxSpeed = getCurrentTotalRxSpeed(currentStamp,
				    perMillis);
			    txSpeed = getCurrentTotalTxSpeed(currentStamp,
				    perMillis);
			}
			// The timestamp is stored only after both helpers have run, because each helper
			// divides by currentStamp minus this field. Storing it earlier would make the second
			// helper divide by zero.
			lastTotalTimeStamp = currentStamp;
			if (listener != null) {
			    listener.onResult(1, rxSpeed, txSpeed);
			}
		    } else {
			if (listener != null) {
			    listener.onResult(-1, -1, -1);
			}
		    }
		}
	    };
	    // Timer.schedule throws IllegalArgumentException when perMillis is not positive. That
	    // exception is caught and logged, so no sampling happens.
	    totalTimer.schedule(totalTimerTask, 0, perMillis);
	} catch (Exception e) {
	    Logger.e(e.getMessage(), e);
	}
    }

    public void cancelTotalListen() {
	if (totalTimer != null) {
	    // Timer.cancel stops all future runs, but a run that is already in progress still
	    // finishes.
	    totalTimer.cancel();
	    totalTimer = null;
	}
	if (totalTimerTask != null) {
	    totalTimerTask.cancel();
	    totalTimerTask = null;
	}
	lastTotalRxBytes = 0;
	lastTotalTxBytes = 0;
	lastTotalTimeStamp = 0;
    }

    public void executeSelfListen(final OnSpeedListener listener,
	    final long perMillis, final SpeedType type) {
	cancelSelfListen();
	try {
	    selfTimer = new Timer();
	    selfTimerTask = new TimerTask() {
		@Override
		public void run() {
		    if (NetworkUtils.isNetworkConnected()) {
			long rxSpeed = 0;
			long txSpeed = 0;
			long currentStamp = System.currentTimeMillis();
			if (type == SpeedType.DOWNLOAD) {
			    rxSpeed = getCurrentSelfRxSpeed(currentStamp,
				    perMillis);
			} else if (type == SpeedType.UPLOAD) {
			    txSpeed = getCurrentSelfTxSpeed(currentStamp,
				    perMillis);
			} else {
			    rxSpeed = getCurrentSelfRxSpeed(currentStamp,
				    perMillis);
			    txSpeed = getCurrentSelfTxSpeed(currentStamp,
				    perMillis);
			}
			lastSelfTimeStamp = currentStamp;
			if (listener != null) {
			    listener.onResult(1, rxSpeed, txSpeed);
			}
		    } else {
			if (listener != null) {
			    listener.onResult(-1, -1, -1);
			}
		    }
		}
	    };
	    selfTimer.schedule(selfTimerTask, 0, perMillis);
	} catch (Exception e) {
	    Logger.e(e.getMessage(), e);
	}
    }

    public void cancelSelfListen() {
	if (selfTimer != null) {
	    selfTimer.cancel();
	    selfTimer = null;
	}
	if (selfTimerTask != null) {
	    selfTimerTask.cancel();
	    selfTimerTask = null;
	}
	lastSelfRxBytes = 0;
	lastSelfTxBytes = 0;
	lastSelfTimeStamp = 0;
    }

    /**
     * 不能实时监听指定应用的流量
     * @deprecated
     */
    @Deprecated
    public void executeCustomListen(final OnSpeedListener listener,
	    final long perMillis, final String packageName,
	    final SpeedType type) {
	// This uses the same tick scheme as the self channel, but every helper call resolves the uid
	// from packageName again through getProcessUid.
	cancelCustomListen();
	try {
	    customTimer = new Timer();
	    customTimerTask = new TimerTask() {
		@Override
		public void run() {
		    if (NetworkUtils.isNetworkConnected()) {
			long rxSpeed = 0;
			long txSpeed = 0;
			long currentStamp = System.currentTimeMillis();
			if (type == SpeedType.DOWNLOAD) {
			    rxSpeed = getCurrentCustomRxSpeed(packageName,
				    currentStamp, perMillis);
			} else if (type == SpeedType.UPLOAD) {
			    txSpeed = getCurrentCustomTxSpeed(packageName,
				    currentStamp, perMillis);
			} else {
			    rxSpeed = getCurrentCustomRxSpeed(packageName,
				    currentStamp, perMillis);
			    txSpeed = getCurrentCustomTxSpeed(packageName,
				    currentStamp, perMillis);
			}
			lastCustomTimeStamp = currentStamp;
			if (listener != null) {
			    listener.onResult(-1, rxSpeed, txSpeed);
			}
		    } else {
			if (listener != null) {
			    listener.onResult(-1, -1, -1);
			}
		    }
		}

	    };
	    customTimer.schedule(customTimerTask, 0, perMillis);
	} catch (Exception e) {
	    Logger.e(e.getMessage(), e);
	}
    }

    public void cancelCustomListen() {
	if (customTimer != null) {
	    customTimer.cancel();
	    customTimer = null;
	}
	if (customTimerTask != null) {
	    customTimerTask.cancel();
	    customTimerTask = null;
	}
	lastCustomRxBytes = 0;
	lastCustomTxBytes = 0;
	lastCustomTimeStamp = 0;
    }

    /**
     * 根据进程名获取进程uid
     * @deprecated
     */
    @Deprecated
    private int getProcessUid(String packageName) {
	Context context = AppUtils.getInstance().getAppContext();
	ActivityManager activityManager = (ActivityManager) context
		.getSystemService(Context.ACTIVITY_SERVICE);
	List<ActivityManager.RunningAppProcessInfo> processes = activityManager
		.getRunningAppProcesses();
	// Returns -1 when the process list is null or when no process name exactly equals packageName.
	// Otherwise it returns the uid of the first match.
	if (processes == null) {
	    return -1;
	}
	for (ActivityManager.RunningAppProcessInfo process : processes) {
	    if (process.processName.equals(packageName)) {
		return process.uid;
	    }
	}
	return -1;
    }

    private long getCurrentTotalTxSpeed(long currentStamp, long perMillis) {
	long totalTxBytes = getTotalTxBytes();
	// Scales the byte delta to the nominal period. For example, 40,000 new bytes with perMillis
	// 1000 and 1250 ms elapsed gives 40,000 × 1000 / 1250 = 32,000. Multiplying before dividing
	// keeps integer precision.
	long result = ((totalTxBytes - lastTotalTxBytes) * perMillis)
		/ (currentStamp - lastTotalTimeStamp);
	lastTotalTxBytes = totalTxBytes;
	return result;
    }

    private long getCurrentTotalRxSpeed(long currentStamp, long perMillis) {
	long totalRxBytes = getTotalRxBytes();
	long result = ((totalRxBytes - lastTotalRxBytes) * perMillis)
		/ (currentStamp - lastTotalTimeStamp);
	lastTotalRxBytes = totalRxBytes;
	return result;
    }

    private long getCurrentSelfTxSpeed(long currentStamp, long perMillis) {
	// Uses this process's own uid, so the value counts only this app's traffic.
	long txBytes = getTxBytes(android.os.Process.myUid());
	long result = ((txBytes - lastSelfTxBytes) * perMillis)
		/ (currentStamp - lastSelfTimeStamp);
	lastSelfTxBytes = txBytes;
	return result;
    }

    private long getCurrentSelfRxSpeed(long currentStamp, long perMillis) {
	long rxBytes = getRxBytes(android.os.Process.myUid());
	long result = ((rxBytes - lastSelfRxBytes) * perMillis)
		/ (currentStamp - lastSelfTimeStamp);
	lastSelfRxBytes = rxBytes;
	return result;
    }

    private long getCurrentCustomTxSpeed(String packageName,
	    long currentStamp, long perMillis) {
	long txBytes = getTxBytes(getProcessUid(packageName));
	long result = ((txBytes - lastCustomTxBytes) * perMillis)
		/ (currentStamp - lastCustomTimeStamp);
	lastCustomTxBytes = txBytes;
	return result;
    }

    private long getCurrentCustomRxSpeed(String packageName,
	    long currentStamp, long perMillis) {
	long rxBytes = getRxBytes(getProcessUid(packageName));
	long result = ((rxBytes - lastCustomRxBytes) * perMillis)
		/ (currentStamp - lastCustomTimeStamp);
	lastCustomRxBytes = rxBytes;
	return result;
    }

    private long getTotalRxBytes() {
	return TrafficStats.getTotalRxBytes();
    }

    private long getTotalTxBytes() {
	return TrafficStats.getTotalTxBytes();
    }

    private long getRxBytes(int uid) {
	return TrafficStats.getUidRxBytes(uid);
    }

    private long getTxBytes(int uid) {
	return TrafficStats.getUidTxBytes(uid);
    }

    private long getMobileRxBytes() {
	return TrafficStats.getMobileRxBytes();
    }

}
