/*
 * Prepares an offline speech-evaluation model on device storage and starts evaluation sessions.
 * initOfflineSDK reads a model version and part count from the asset usc/version. If the marker
 * file ver<N> is missing, it wipes the target folder, joins the assets usc/m0 to usc/m(parts-1)
 * into model.zip, unzips it and writes the marker. It then stores the folder in sdkDir and
 * initialises oralEdu with it. start checks its arguments and passes a copy of a StartConfig to
 * e.a; initServerAndPort sets static fields of e, and cleanupOfflineSDK calls oralEdu.release.
 */
package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.gardario.oralEdu;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class OralEvalSDKFactory {
    private static final String TAG = "OralEvalSDKFactory";
    /**
     * Set only after the model folder is ready, just before oralEdu.init; it is package-private,
     * so other classes in this package can read it.
     */
    static String sdkDir;
    public static final String SDK_VERSION = "2.0.0";

    /**
     * The context is not used; this only forwards to oralEdu.release.
     */
    public static void cleanupOfflineSDK(Context ctx) {
        oralEdu.release();
    }

    /**
     * Returns early with WRONG_MODEL when the version asset or a part can't be read or the archive
     * is malformed, and with CANNT_WRITE_DIR when model.zip or an extracted file can't be created
     * or written. Any other exception gives UNKNOWN; otherwise the result is whatever
     * oralEdu.getError maps the init result to.
     */
    public static IOralEvalSDK.OfflineSDKPreparationError 
        initOfflineSDK(Context ctx, String distFolder) 
    {
        IOralEvalSDK.OfflineSDKPreparationError result = null;

        try {
            // If getExternalFilesDir returns null, the exception from getAbsolutePath is caught by
            // the outer handler and reported as UNKNOWN.
            if (TextUtils.isEmpty(distFolder)) {
                distFolder = ctx.getExternalFilesDir(null).getAbsolutePath();
            }

            int ver = 0;

            File df = new File(distFolder);

            DataInputStream dis = null; 
            int parts = 0;
            try {
                // The asset holds two 32-bit big-endian ints, the model version and then the part
                // count. For example, 3 and 2 mean marker ver3 and the parts usc/m0 and usc/m1.
                dis = new DataInputStream(ctx.getAssets().open("usc/version"));
                ver = dis.readInt();
                parts = dis.readInt();
                dis.close();
            } catch (IOException e) {
                Log.e(TAG, "file not found", e);

                // dis is still null if open failed; the resulting exception is swallowed by the
                // empty catch.
                try {
                    dis.close();
                } catch (Exception e2) {}

                return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
            }

            // The marker is created only after extraction finishes, so an interrupted run leaves
            // no marker and the whole copy and extract is redone on the next call. A new version
            // number in the asset likewise forces re-extraction.
            if (!new File(distFolder + "/ver" + ver).exists()) {
                // Clearing the folder first also removes files and markers left by an older model
                // version.
                deleteRecursively(df);

                df.mkdirs();
                File zipFile = new File(df, "model.zip");
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(zipFile);
                } catch(FileNotFoundException e) {
                    Log.e(TAG, "creating model.zip", e);
                    return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
                }
                // This 10 KB buffer is reused for copying the parts and for extracting the
                // entries.
                byte[] buf = new byte[10240];

                // Parts are appended in index order into a single stream, so model.zip is the
                // bytes of m0 followed by m1 and so on; the archive is only valid if the parts are
                // joined in that order.
                for (int i = 0; i < parts; ++i) {
                    boolean copied = false;
                    try{
                        InputStream is = ctx.getAssets().open("usc/m" + i);
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            try {
                                fos.write(buf, 0, len);
                            } catch (IOException e) {
                                Log.e(TAG, "writing model.zip", e);
                                return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
                            }
                        }
                        is.close();
                        copied = true;
                    } catch (IOException e) {
                        Log.e(TAG, "reading assets", e);
                        return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
                    } finally {
                        // the output stays open for the next part unless this one failed
                        if (!copied) {
                            try {
                                fos.close();
                            } catch (Exception e) {}
                        }
                    }
                }

                // The stream must be closed before the file is opened as a ZipFile, so that every
                // written byte is on disk.
                try {
                    fos.close();
                } catch (Exception e) {}
                ZipFile zf = null;
                try {
                    zf = new ZipFile(zipFile);
                    Enumeration<? extends ZipEntry> entries = zf.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        // Entry names are resolved against df. File entries are written without
                        // creating their parent folders, so a folder's entry must come before the
                        // files inside it; otherwise opening the output fails and the result is
                        // CANNT_WRITE_DIR.
                        File dst = new File(df, entry.getName());

                        if (entry.isDirectory()) {
                            if (!dst.exists())
                                dst.mkdirs();
                        } else {
                            InputStream is = zf.getInputStream(entry);
                            FileOutputStream fo = new FileOutputStream(dst);
                            int len;
                            while ((len = is.read(buf)) != -1)
                                fo.write(buf, 0, len);
                            is.close();
                            fo.close();
                        }
                    }
                } catch (ZipException e) {
                    Log.e(TAG, "extract model", e);
                    return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
                } catch (IOException e) {
                    Log.e(TAG, "extract model", e);
                    return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
                } finally {
                    try {
                        // zf is null if the ZipFile constructor failed; the resulting exception is
                        // swallowed.
                        zf.close();
                    } catch (Exception e) {}
                }

                // model.zip stays in the folder next to the extracted files; only the marker is
                // added here.
                new File(distFolder + "/ver" + ver).createNewFile();
            }

            sdkDir = distFolder;

            // The folder and a short of 0 go to the native init, and its return value is turned
            // into the error enum by getError.
            result = oralEdu.getError(oralEdu.init(distFolder, (short) 0));
        } catch (Exception e) {
            Log.e(TAG, "preparing offline sdk", e);
            result = IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
        }

        return result;
    }

    private static void deleteRecursively(File f) {
        File[] files = f.listFiles();

        if (files != null)
            for (File ff : files) {
                if (ff.isDirectory())
                    deleteRecursively(ff);
                else
                    ff.delete();
            }

        f.delete();
    }

    /**
     * Mutable options for one session. start copies it with the package-private constructor, so
     * setter calls made on the caller's object after start don't reach a running session; the
     * audio stream object itself is shared between the two.
     */
    public static class StartConfig {
        private String uid;
        private boolean vadEnable;
		private int vadBeforeMs;
        private int vadAfterMs;
        private String oralText;
        private String serviceType;
        private int connectTimeout;
        private int autoStopTimeout;
        private InputStream audioStream;
        private boolean mp3Audio = false;
        private boolean useOfflineWhenFailedToConnectToServer;

        public boolean isVadEnable() {
            return vadEnable;
        }

        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Copies every field one by one, so any new field has to be added here as well or it is
         * lost when start copies the config.
         */
        StartConfig(StartConfig config) {
            uid = config.uid;
            vadEnable = config.vadEnable;
            vadBeforeMs = config.vadBeforeMs;
            vadAfterMs = config.vadAfterMs;
            oralText = config.oralText;
            serviceType = config.serviceType;
            connectTimeout = config.connectTimeout;
            autoStopTimeout = config.autoStopTimeout;
            audioStream = config.audioStream;
            mp3Audio = config.mp3Audio;
            useOfflineWhenFailedToConnectToServer = config.useOfflineWhenFailedToConnectToServer;
        }
		/**
		 * Defaults are service type "A", a connect timeout of 1000, VAD windows of 2000 ms each
		 * and no offline fallback. VAD stays disabled, autoStopTimeout is 0, and uid and the audio
		 * stream are null.
		 */
		public StartConfig(String text) {
				 serviceType = "A";
            connectTimeout = 1000;
            oralText = text;
            vadBeforeMs = 2000;
            vadAfterMs = 2000;
            useOfflineWhenFailedToConnectToServer = false;
		}

        /**
         * Opens the named file as the audio stream and throws if it can't be opened; nothing in
         * this class closes that stream.
         */
        public StartConfig(String text, String fullname) throws IOException {
            serviceType = "A";
            connectTimeout = 1000;
            oralText = text;
            vadBeforeMs = 2000;
            vadAfterMs = 2000;
            useOfflineWhenFailedToConnectToServer = false;
            audioStream = new FileInputStream(fullname);
        }

        /**
         * Unlike the shorter constructors, this one leaves vadBeforeMs and vadAfterMs at 0.
         */
        public StartConfig(String text,
                           String type,
                           int connTimeout,
                           int autoStopTimeout,
                           InputStream ais,
                           boolean isMp3,
                           boolean useOfflineIfFailed) {
            oralText = text;
            serviceType = type;
            connectTimeout = connTimeout;
            this.autoStopTimeout = autoStopTimeout;
            audioStream = ais;
            mp3Audio = isMp3;
            useOfflineWhenFailedToConnectToServer = useOfflineIfFailed;
        }

        public boolean isMp3Audio() {
            return mp3Audio;
        }

        public void setMp3Audio(boolean mp3Audio) {
            this.mp3Audio = mp3Audio;
        }

        public boolean is_useOfflineWhenFailedToConnectToServer() {
            return useOfflineWhenFailedToConnectToServer;
        }

        public void set_useOfflineWhenFailedToConnectToServer(boolean _useOfflineWhenFailedToConnectToServer) {
            this.useOfflineWhenFailedToConnectToServer = _useOfflineWhenFailedToConnectToServer;
        }

        public int getVadBeforeMs() {
            return vadBeforeMs;
        }

        public void setVadBeforeMs(int vadBeforeMs) {
            this.vadBeforeMs = vadBeforeMs;
        }

        public int getVadAfterMs() {
            return vadAfterMs;
        }

        public void setVadAfterMs(int vadAfterMs) {
            this.vadAfterMs = vadAfterMs;
        }

        public String getOralText() {
            return oralText;
        }

        public String getServiceType() {
            return serviceType;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getAutoStopTimeout() {
            return autoStopTimeout;
        }

        public InputStream getAudioStream() {
            return audioStream;
        }

		public void setOralText(String oralText) {
			this.oralText = oralText;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}

		public void setAutoStopTimeout(int autoStopTimeout) {
			this.autoStopTimeout = autoStopTimeout;
		}

		public void setAudioStream(InputStream audioStream) {
			this.audioStream = audioStream;
		}
    }

    /**
     * Checks config, callback, context and oral text in that order, throwing
     * IllegalArgumentException on the first that fails. Among the config's fields, only the oral
     * text is checked here.
     */
    public static IOralEvalSDK 
        start(Context ctx, StartConfig config, IOralEvalSDK.ICallback callback) 
    {
        if (config == null) {
            throw new IllegalArgumentException("config can not be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null");
        }

        if (ctx == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if (TextUtils.isEmpty(config.getOralText())) {
            throw new IllegalArgumentException("oral text can not be null or empty");
        }

        return e.a(ctx, new StartConfig(config), callback);
    }

    /**
     * Assigns the server and port to static fields of e; any exception is swallowed.
     */
    public static void initServerAndPort(String server, int port) {
        try{
            e.a=server;
            e.b_3=port;
        }catch (Exception ex){

        }
    }
}
