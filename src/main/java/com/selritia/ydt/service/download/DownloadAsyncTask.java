/*
 * Downloads one HTTP resource on an AsyncTask background thread into a temporary file, then
 * renames it to targetDir/targetName. Callers set the fields through the chained setters before
 * execution, and doInBackground hands them to download. That method reports progress, completion,
 * failure or an already-present APK to the DownloadListener, and every callback runs on the
 * background thread. Whatever the outcome, download removes its own id from the DownloadManager
 * registry, so a lookup by id only finds the task until its download ends.
 */
package com.selritia.ydt.service.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载异步任务
 */
@SuppressWarnings("deprecation")
public class DownloadAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Key under which DownloadManager registers this task; download removes this id from that map
     * when it ends.
     */
    private int mDownloadId;
    private String mSourceUrl;
    private String mTargetDir;
    /**
     * May be left empty; download then derives a name from the URL or the response headers.
     */
    private String mTargetName;
    /**
     * Optional; every callback is skipped when this is null.
     */
    private DownloadListener mListener;

    public DownloadAsyncTask(int downloadId) {
        this.mDownloadId = downloadId;
    }

    public int getId() {
        return mDownloadId;
    }

    public DownloadAsyncTask setSourceUrl(String sourceUrl) {
        this.mSourceUrl = sourceUrl;
        return this;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public DownloadAsyncTask setTargetDir(String targetDir) {
        this.mTargetDir = targetDir;
        return this;
    }

    public String getTargetDir() {
        return mTargetDir;
    }

    public DownloadAsyncTask setTargetName(String targetName) {
        this.mTargetName = targetName;
        return this;
    }

    public String getTargetName() {
        return mTargetName;
    }

    public DownloadAsyncTask setDownloadListener(DownloadListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * These UI-thread hooks are final and only delegate to super, so subclasses cannot add
     * main-thread reporting.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected final void onCancelled(Boolean result) {
        super.onCancelled(result);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    /**
     * The outcome is delivered through the listener inside download, so the returned value carries
     * nothing and onPostExecute has no result to act on.
     */
    @Override
    protected final Boolean doInBackground(Void... params) {
        download(mSourceUrl, mTargetDir, mTargetName, mListener);
        return null;
    }

    /**
     * Steps run in order: connect, resolve the name, open the temp file and input stream, check
     * for an existing APK, copy, rename. The name must be resolved before the existing-file check
     * because that check builds the final path from it.
     */
    private void download(String sourceUrl, String targetDir, String targetName,
            DownloadListener listener) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File tempDest = null;
        int total = 0;
        boolean isSuccess = false;
        try {
            Logger.i("sourceUrl:" + sourceUrl + ",targetDir:" + targetDir + ",targetName:" + targetName);
            // 连接
            conn = (HttpURLConnection) new URL(sourceUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setDefaultUseCaches(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            Logger.i("responseCode:" + responseCode);
            // Only a 404 aborts here; any other status goes on to getInputStream, which in
            // HttpURLConnection throws for error statuses and so also ends in the catch.
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new IOException("" + responseCode + " " + conn.getResponseMessage());
            }
            // 文件名
            if (TextUtils.isEmpty(targetName)) {
                targetName = getFileName(sourceUrl, conn);
            }
            Logger.i("targetName:" + targetName);
            // 创建临时文件
            tempDest = FileUtils.createBlankFile("");
            fos = new FileOutputStream(tempDest);
            // 输入流
            is = conn.getInputStream();
            // Content-Length as an int; it is -1 when the server sends none, and that -1 then
            // reaches onProgress as total.
            total = conn.getContentLength();
            // Skips the copy only when the URL contains .apk and a regular file of exactly total
            // bytes already sits at the target path. Returning here still runs finally, so the
            // temp file is deleted and the id removed, but neither onFinish nor onFailure fires.
            if (isDownLoadBefore(total, new File(targetDir + FileUtils.SEP + targetName).getAbsolutePath())
                    &&  sourceUrl.contains(".apk")) {
                if (listener != null) {
                    listener.onExistApp(targetName);
                }
                return;
            }
            // 写入
            int count = 0;
            int current = 0;
            // Copies in 2048-byte chunks, reporting the running byte count after each write.
            byte[] buffer = new byte[2048];
            while ((count = is.read(buffer)) != -1) {
                // Cancelling stops the copy and skips the rename below; the isCancelled check after
                // finally then suppresses onFinish and onFailure.
                if (isCancelled()) {
                    break;
                }
                fos.write(buffer, 0, count);
                current += count;
                if (listener != null) {
                    listener.onProgress(current, total, targetName);
                }
            }

            // 重命名下载的文件
            isSuccess = !isCancelled() && FileUtils.renameFile(tempDest, targetDir + FileUtils.SEP + targetName);
        } catch (Exception e) {
            // Any exception, such as a connection error or the 404 above, leaves isSuccess false,
            // so onFailure follows unless the task was cancelled.
            Logger.w(e.getMessage(), e);
        } finally {
            // Cleanup runs on every exit: streams close, the temporary path is deleted, the
            // connection is released and the task leaves the registry.
            FileUtils.safeCloseStream(fos);
            FileUtils.safeCloseStream(is);
            FileUtils.deleteFile(tempDest, false);
            if (conn != null) {
                conn.disconnect();
            }
            // 移除任务
            DownloadManager.getDownloadTasks().remove(mDownloadId);
        }
        // onFinish needs both a full copy and a successful rename; otherwise onFailure gets
        // DownloadManager.DOWNLOAD_ERROR with the name in its msg parameter, which can still be
        // empty if the failure came before the name was resolved.
        if (!isCancelled()) {
            if (isSuccess) {
                if (listener != null) {
                    listener.onFinish(targetName);
                }
            } else {
                if (listener != null) {
                    listener.onFailure(DownloadManager.DOWNLOAD_ERROR, targetName);
                }
            }
        }
    }
    
    /**
     * 是否曾经下载过
     */
    private boolean isDownLoadBefore(int total, String path){
		// True only for an existing regular file whose length equals total; with total -1 no file
		// can match, so an unknown size never counts as downloaded.
		boolean isDownloaded = false;
    	try {
    		File file = new File(path);
    		if(file.isFile() && file.length() == total){
    			isDownloaded = true;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return isDownloaded;
    }

    private String getFileName(String sourceUrl, HttpURLConnection conn) {
        String fileName = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.length());
        if (fileName == null || "".equals(fileName.trim())) {
            String contentDisposition = null;
            // 获取header
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if ("content-disposition".equalsIgnoreCase(header.getKey())) {
                    contentDisposition = header.getValue().get(0);
                }
            }
            // 获取文件名
            try {
                // The greedy leading .* makes the group capture everything after the final
                // filename=, e.g. attachment; filename=r.pdf gives r.pdf. With no header,
                // contentDisposition is null, the matcher call throws and the catch picks a random
                // name; with no match the name stays blank and is replaced below.
                String regStr = ".*filename=(.*)";
                Pattern pattern = Pattern.compile(regStr);
                Matcher matcher = pattern.matcher(contentDisposition);
                if (matcher.find()) {
                    fileName = matcher.group(1);
                }
            } catch (Exception e) {
                // 使用随机名
                fileName = UUID.randomUUID().toString() + ".tmp";
            }
        }
        // 只保留文件名部分
        fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        // After the directory strip above, ../x\y.bin becomes y.bin; a result that trims to empty,
        // . or .. is replaced by a random UUID with a .tmp suffix.
        String trimmed = fileName.trim();
        if ("".equals(trimmed) || ".".equals(trimmed) || "..".equals(trimmed)) {
            fileName = UUID.randomUUID().toString() + ".tmp";
        }
        return fileName;
    }

}
