/*
 * Installs itself as the process-wide handler for uncaught exceptions, reports the error to
 * analytics, gathers app, network and Build fields into a map, and writes them with the stack
 * trace to a per-day log file in a crash folder. The shared static mCrashTime is set while
 * collecting device info and read when the file header is written, so collection has to come
 * first. init also schedules a background purge of old log files, guarded by a static flag so only
 * one purge is pending at a time. When the crash is handled or no earlier handler exists, the
 * process exits; otherwise the earlier handler takes over.
 */
package com.selritia.ydt.utils;

import android.os.Build;

import com.selritia.ydt.thirdparty.umeng.UmengAnalytics;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * CrashHandler实例
     */
    private static CrashHandler                mCrashHandler         = new CrashHandler();

    /**
     * 系统默认的UncaughtException处理类
     */
    private static Thread.UncaughtExceptionHandler    mDefaultHandler       = null;

    /**
     * 文件存放的文件夹
     */
    private static String                      mFileFolder           = null;

    /**
     * 发生异常的时间
     */
    private static String                      mCrashTime            = null;

    /**
     * 是否正在删除日志文件
     */
    private static boolean                     mIsDeleteLogFileRunning = false;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 初始化
     */
    public static synchronized void init() {
        // The previous default handler is captured only on the first call; a repeated call would
        // otherwise record this handler as its own fallback.
        if (mDefaultHandler == null) {
            // OK 获取系统默认的UncaughtException处理器
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // OK 设置该CrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
        }
        // OK 删除过期的日志文件
        deleteLogFile(3, 60 * 1000);
    }

    /**
     * 删除日志文件
     * 
     * @param deleteDay 删除多少天以前的日志文件
     * @param delayMillis 延迟多少毫秒去执行删除，此参数可为0（0时使用默认延迟时间，即30秒）
     */
    public static synchronized void deleteLogFile(final int deleteDay, final long delayMillis) {
        // A purge that is already queued or running makes later calls return without scheduling
        // another; the flag is cleared only at the end of the task.
        if (mIsDeleteLogFileRunning) {
            return;
        }
        mIsDeleteLogFileRunning = true;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // A delay of zero or below falls back to 30 seconds; init passes 60 * 1000, so
                    // its purge starts one minute later.
                    Thread.sleep(delayMillis > 0 ? delayMillis : 30 * 1000);
                    FileUtils.deleteFileFilter(getFileFolder(), new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            String fileName = FileUtils.getFileNameWithoutExtension(filename, ".log");
                            // The day count is forced negative, so 3 and -3 both ask getOtherDay
                            // for three days back; a file is selected when that string plus ".log"
                            // sorts at or after the file's name with its extension stripped.
                            return (DateUtils.getOtherDay(deleteDay < 0 ? deleteDay : -1 * deleteDay) + ".log")
                                    .compareTo(fileName) >= 0;
                        }
                    }, false);
                } catch (Exception e) {
                    Logger.e(e.getMessage(), e);
                }
                // Reached after success or after a caught failure, so a failed purge still lets
                // the next call schedule a new one.
                mIsDeleteLogFileRunning = false;
            }
        };
        Utils.getThreadPool().execute(task);

    }

    /**
     * 获取文件夹
     * 
     * @return 文件夹全路径
     */
    private static String getFileFolder() {
        if (mFileFolder == null) {
            // The path is resolved once and cached for both the purge and the crash writes.
            mFileFolder = FileUtils.getH5DataPath() + "/crash";
        }
        return mFileFolder;
    }

    /**
     * 自定义错误处理,收集错误信息.发送错误报告等操作均在此完成.
     * 
     * @param ex 异常对象
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // A null throwable counts as unhandled, which sends it on to the previous handler when one
        // exists.
        if (ex == null) {
            return false;
        }
        // 处理异常信息
        UmengAnalytics.reportError(ex);
        UmengAnalytics.onKillProcess(AppUtils.getInstance().getAppContext());
        // Collection sets mCrashTime, which writeCrashInfoToFile reads for its header line, so
        // this call must precede the write.
        Map<String, String> deviceInfoMap = collectDeviceInfo();
        // 写入本地文件
        return writeCrashInfoToFile(ex, deviceInfoMap);
    }

    /**
     * 收集设备参数信息
     * 
     * @return 设备信息Map
     */
    private Map<String, String> collectDeviceInfo() {
        Map<String, String> deviceInfoMap = new HashMap<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // OK 发生异常的时间
            mCrashTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            deviceInfoMap.put("CrashTime", mCrashTime);
            // OK 应用标示
            deviceInfoMap.put("AppBuildTime", Utils.getAppBuildTime());
            deviceInfoMap.put("AppName", Utils.getAppName());
            deviceInfoMap.put("AppVersion", Utils.getAppVersionName());
            deviceInfoMap.put("AppPackageName", Utils.getAppPackageName());
            // OK 添加设备id和网络状态信息
            deviceInfoMap.put("DeviceId", Utils.getDeviceId());
            deviceInfoMap.put("NetworkConnectedType", NetworkUtils.getConnectedType());
            deviceInfoMap.put("MobilePhoneProvider", NetworkUtils.getMobilePhoneProvider());
            Logger.e("" + deviceInfoMap);
            // OK 使用反射来收集设备信息.在Build类中包含各种设备信息,例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
            Field[] fields = Build.class.getDeclaredFields();
            // Every declared field of Build is read statically; the first field whose value is
            // null or unreadable throws, ending the loop but keeping the entries already gathered,
            // since the catch below still returns the map.
            for (Field field : fields) {
                field.setAccessible(true);
                deviceInfoMap.put(field.getName(), field.get(null).toString());
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        return deviceInfoMap;
    }

    /**
     * 保存错误信息到文件中
     * 
     * @param ex 异常对象
     * @param infoMap 设备信息Map
     * @return 是否写入成功
     */
    private boolean writeCrashInfoToFile(Throwable ex, Map<String, String> infoMap) {
        if (infoMap == null) {
            return false;
        }
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("*********************华丽的分割线 CrashTime " + mCrashTime + "*********************\r\n");
            // Copying the map into a TreeMap yields its keys in ascending string order, so lines
            // appear alphabetically, for example AppName before CrashTime.
            Set<String> keySet;
            // OK 按键排序后的Map
            keySet = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            }) {
                private static final long serialVersionUID = 2757719065108555842L;
                {
                    putAll(infoMap);
                }
            }.keySet();
            for (String key : keySet) {
                sb.append(key).append("=").append(infoMap.get(key)).append("\r\n");
            }
            // OK 得到异常堆栈的信息
            String stackTraceString = getStackTraceString(ex);
            // An UnknownHostException anywhere in the cause chain yields an empty trace, so only
            // the header and device lines are written.
            Logger.e("\n" + stackTraceString);
            sb.append(stackTraceString).append("\r\n");
            // OK 开始写文件
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The file is named by the current day, so all crashes of one day go into a single
            // yyyy-MM-dd.log file that the purge later selects by name.
            String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            String fileName = getFileFolder() + FileUtils.SEP + time + ".log";
            // This result becomes handleException's, and through it decides whether the process
            // exits or the previous handler runs.
            return FileUtils.writeFile(sb.toString(), fileName, true, true);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 获取异常的StackTrace信息
     * 
     * @param tr 异常对象
     * @return 异常的堆栈信息；tr为null或由UnknownHostException引起时返回空字符串
     */
    public String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // This is to reduce the amount of log spew that apps do in the non-error
        // condition of the network being unavailable.
        Throwable t = tr;
        // The whole cause chain is walked, not only the top-level throwable.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegation happens only when writing failed and an earlier handler exists; a successful
        // write, or no earlier handler, leads to exiting with status 1.
        if (!handleException(ex) && mDefaultHandler != null) {
            // OK 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // OK 退出程序
            try {
                // The hook is registered just before System.exit, so its message is printed during
                // that same shutdown.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        System.out.println("非正常退出");
                    }
                });
                System.exit(1);
            } catch (Exception e1) {
            }
        }
    }

}
