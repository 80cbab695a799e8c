/*
 * Records mono 16 kHz 16-bit PCM from the microphone into a WAV file on a background thread.
 * startRecord builds an AudioRecord and a shared buffer, sets the volatile recording flag, and
 * starts a thread. That thread writes a header with zero sizes, drops the first 80 ms, and then
 * appends reads while the flag stays set, reporting volume to a listener. When the loop ends it
 * patches the size fields. stopRecord clears the flag and stops and releases the recorder, which
 * ends that loop. Failures on the thread go to the error listener as one of two codes.
 */
package com.selritia.ydt.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.selritia.ydt.utils.DateUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 音频处理类
 */
public class AudioHandler {
	/**
	 * Passed to OnErrorListener when the recording thread fails: -2 if the exception is an
	 * IOException, -1 otherwise.
	 */
	public static final int RECORD_ERROR = -1;
	public static final int RECORD_ERROR_IO = -2;

	/**
	 * Volatile because the caller's thread writes it and the recording thread polls it in its
	 * loop.
	 */
	private volatile boolean mIsRecording;

	private OnVolumeListener mOnVolumeListener;
	private OnErrorListener mOnErrorListener;

	private int mAudioSource = MediaRecorder.AudioSource.MIC;
	private int mSampleRateInHz = 16000;
	private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Computed once from the initializer above, so mono gives 1. It is not recalculated if
	 * mChannelConfig changes later.
	 */
	private int mChannels = mChannelConfig == AudioFormat.CHANNEL_IN_MONO ? 1
			: 2;
	private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int mBits = mAudioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
	/**
	 * Target buffer length in milliseconds: 1 × 16000 × 16 × 200 / 1000 / 8 = 6400 bytes.
	 */
	private int mInterval = 200;

	private AudioRecord mRecorder;
	private String mRecordFileDir;
	private String mRecordFilePath;
	/**
	 * The recording thread fills this array while getCurrentVolume reads it from the caller's
	 * thread.
	 */
	private byte[] mBuffer;

	/*
	 * @Description: 开始录音(使用当前时间来生成录音文件名)
	 * 
	 * @param: void
	 * 
	 * @return: boolean 返回录音是否成功开启
	 */
	public boolean startRecord() {
		// The colons in the date-time string are replaced with dashes, so the file name contains
		// no ':' characters.
		String fileName = DateUtils.getDateTimeFromMillis(
				System.currentTimeMillis()).replace(":", "-");
		fileName += ".wav";
		return startRecord(fileName);
	}

	/*
	 * @Description: 开始录音
	 * 
	 * @param: fileName 录音文件名
	 * 
	 * @return: boolean 返回录音是否成功开启
	 */
	public boolean startRecord(String fileName) {
		Logger.i("");
		// Returns false, leaving the current recording untouched, if one is already running or if
		// the recorder cannot be initialized.
		if (!mIsRecording) {
			AudioRecord recorder = getAudioRecorder();
			if (recorder != null) {
				// The flag is set before the thread starts so that its loop runs rather than
				// ending at once.
				mIsRecording = true;
				mRecorder = recorder;
				mRecordFilePath = getRecordFileDir() + "/" + fileName;
				AudioRecordingThread thread = new AudioRecordingThread();
				thread.setRecordFilePath(mRecordFilePath);
				thread.start();
				return true;
			}
		}
		return false;
	}

	/*
	 * @Description: 停止录音
	 * 
	 * @param: void
	 * 
	 * @return: void
	 */
	public void stopRecord() {
		Logger.i("");
		// Does nothing when no recorder exists. Clearing the flag first lets the worker leave its
		// loop. stop() can throw if recording never started, which is why release still runs after
		// it.
		if (mRecorder != null) {
			mIsRecording = false;
			try {
				mRecorder.stop();
			} catch (Exception e) {
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/*
	 * @Description: 返回当前录音文件存放路径
	 * 
	 * @param: void
	 * 
	 * @return: String 当前录音文件路径
	 */
	public String getRecordFilePath() {
		Logger.i("");
		// Null whenever no recording is running, even after a file has been written.
		return mIsRecording ? mRecordFilePath : null;

	}

	/*
	 * @Description: 返回当前录音音量
	 * 
	 * @param: void
	 * 
	 * @return: double 当前音量
	 */
	public double getCurrentVolume() {
		Logger.i("");
		// Computes the volume over the whole shared buffer as last filled, and returns 0 when
		// idle.
		return mIsRecording ? calculateVolume(mBuffer) : 0;
	}

	/*
	 * @Description: 返回当前录音状态
	 * 
	 * @param: void
	 * 
	 * @return: boolean 当前是否正在录音
	 */
	public boolean isRecording() {
		Logger.i("");
		return mIsRecording;
	}

	/*
	 * @Description: 设置音量监听
	 * 
	 * @param: listener
	 * 
	 * @return: void
	 */
	public void setOnVolumeListener(OnVolumeListener listener) {
		mOnVolumeListener = listener;
	}

	/*
	 * @Description: 设置错误监听
	 * 
	 * @param: listener
	 * 
	 * @return: void
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/**
	 * 录音线程类
	 */
	private class AudioRecordingThread extends Thread {
		/**
		 * The path is handed over before start, so the thread does not read mRecordFilePath after
		 * a later startRecord has changed it.
		 */
		private String recordFilePath;

		private void setRecordFilePath(String recordFilePath) {
			this.recordFilePath = recordFilePath;
		}

		private AudioRecordingThread() {
			super("AudioRecordingThread");
		}

		@Override
		public void run() {
			writeRecordDataToFile(recordFilePath);
		}

	}

	/**
	 * 把录音数据写入文件
	 *
	 * @param filePath
	 *            文件路径
	 */
	private void writeRecordDataToFile(String filePath) {
		// This recording's own recorder and buffer: stopRecord clears the fields, and a new start
		// replaces them, while this thread may still be in its loop.
		AudioRecord recorder = mRecorder;
		byte[] buffer = mBuffer;
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = createWavHeaderFile(filePath);
			recorder.startRecording();
			int buffSize = buffer.length;
			int bytesRead;
			// Amount of audio read and thrown away at the start: 1 × 16000 × 16 × 80 / 1000 / 8 =
			// 2560 bytes. Each read asks for the smaller of the buffer length and what remains,
			// and a non-positive read ends the skip early.
			int bytesNeed = mChannels * mSampleRateInHz * mBits * 80 / 1000 / 8;
			while (bytesNeed > 0) {
				buffSize = buffer.length < bytesNeed ? buffer.length
						: bytesNeed;
				bytesRead = recorder.read(buffer, 0, buffSize);
				bytesNeed -= bytesRead;
				if (bytesRead <= 0) {
					break;
				}
			}
			// Runs until stopRecord clears the flag. Each read appends only bytesRecord bytes to
			// the file.
			while (mIsRecording) {
				if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					// Throws once stopRecord has released it as well.
					try {
						recorder.stop();
					} catch (Exception e) {
					}
					break;
				}

				int bytesRecord = recorder.read(buffer, 0, buffer.length);
				if (bytesRecord > 0) {
					if (mOnVolumeListener != null) {
						mOnVolumeListener.onUpdate(calculateVolume(buffer));
					}
					writeWavBody(randomAccessFile, buffer, bytesRecord);
				}
			}
			// Reached only when the loop ends without an exception, so a failed recording keeps
			// zero sizes in its header.
			writeWavFooter(randomAccessFile);
			Logger.d("wav size: " + randomAccessFile.length());
		} catch (Exception e) {
			// Any failure, including from startRecording or header creation, is logged and mapped
			// to one of the two error codes.
			Logger.e(e.getMessage(), e);
			if (mOnErrorListener != null) {
				mOnErrorListener
						.onError(e instanceof IOException ? RECORD_ERROR_IO
								: RECORD_ERROR);
			}
		} finally {
			// Closing in finally releases the file whether the recording finished or failed.
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 计算录音音量
	 *
	 * @param buffer
	 *            数据数组
	 * @param len
	 *            数组的有效长度
	 * @return 音量值
	 */
	private double calculateVolume(byte[] buffer, int len) {
		// Sums the squares of the signed bytes in the whole array, divides by len, and returns ten
		// times log10 of that mean. Example: 4 bytes of value 10 with len 4 gives 400 / 4 = 100,
		// log10 of 2, result 20. A len of 0 returns 0.
		double result = 0;
		if (len > 0) {
			int sum = 0;
			for (byte data : buffer) {
				sum += data * data;
			}
			result = Math.log10(sum / (double) len) * 10;
		}
		Logger.d("result:" + result);
		return result;
	}

	/**
	 * Reads little-endian 16-bit samples and returns 10·log10(sum / length / 2 + 1). Example:
	 * samples 0x0064 (100) and 0xFF9C (65436, folded to 99) give 199 / 4 / 2 + 1 = 25.875, about
	 * 14.13. The +1 makes silence give 0.
	 */
	private double calculateVolume(byte[] byteSrc) {
		double result;
		double volume = 0;
		// Steps over byte pairs. An odd-length array would index past its end on the last pair.
		for (int i = 0; i < byteSrc.length; i += 2) {
			int value = (byteSrc[i] & 0xFF) + ((byteSrc[i + 1] & 0xFF) << 8);
			if (value >= 32768) {
				// Folds the negative half of the unsigned range back to a magnitude, for example
				// 65535 → 0 and 32768 → 32767.
				value = 65535 - value;
			}
			volume += Math.abs(value);
		}
		result = Math.log10(volume / byteSrc.length / 2 + 1.0) * 10;
		Logger.d("result:" + result);
		return result;
	}

	/**
	 * 获取录音文件存储目录
	 * 
	 * @return 录音文件存储目录
	 */
	private String getRecordFileDir() {
		// Built once and then reused for every recording.
		if (mRecordFileDir == null) {
			mRecordFileDir = FileUtils.getH5DataPath() + "/record";
		}
		return mRecordFileDir;
	}

	/**
	 * 自动创建RandomAccessFile
	 * 
	 * @param filePath
	 *            文件路径
	 * @return RandomAccessFile
	 * @throws IOException
	 *             文件创建异常
	 */
	private RandomAccessFile createWavHeaderFile(String filePath)
			throws IOException {
		// A null result becomes an IOException, which reaches the error listener as
		// RECORD_ERROR_IO.
		File file = FileUtils.createNewFile(filePath);
		if (file == null) {
			throw new IOException("audio file can not be created");
		}
		// Writes the 44-byte PCM WAV header. RandomAccessFile writes big-endian, so the numeric
		// fields are byte-reversed into the little-endian order WAV uses.
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
		// 设置文件长度
		randomAccessFile.writeBytes("RIFF");
		// Placeholder for the RIFF size, which writeWavFooter patches at offset 4.
		randomAccessFile.writeInt(0);
		randomAccessFile.writeBytes("WAVE");
		randomAccessFile.writeBytes("fmt ");
		randomAccessFile.writeInt(Integer.reverseBytes(16));
		// 编码方式 PCM
		randomAccessFile.writeShort(Short.reverseBytes((short) 1));
		// 声道数目
		randomAccessFile.writeShort(Short.reverseBytes((short) mChannels));
		// 采样频率
		randomAccessFile.writeInt(Integer.reverseBytes(mSampleRateInHz));
		// 每秒字节数
		randomAccessFile.writeInt(Integer.reverseBytes(mChannels
				* mSampleRateInHz * mBits / 8));
		// Block align: bytes per frame, which is 2 for mono 16-bit.
		randomAccessFile.writeShort(Short.reverseBytes((short) (mChannels
				* mBits / 8)));
		// Bits-per-sample field: for mono this writes 16.
		randomAccessFile.writeShort(Short.reverseBytes((short) (mChannels
				* mBits)));
		randomAccessFile.writeBytes("data");
		// 数据长度
		randomAccessFile.writeInt(0);
		return randomAccessFile;
	}

	/**
	 * 写入wav音频数据到文件
	 * 
	 * @param randomAccessFile
	 *            文件
	 * @param buffer
	 *            音频数据byte数组
	 * @param bytesRecord
	 *            缓冲数组的有效长度
	 * @throws IOException
	 *             文件存取异常
	 */
	private void writeWavBody(RandomAccessFile randomAccessFile, byte[] buffer,
			int bytesRecord) throws IOException {
		randomAccessFile.write(buffer, 0, bytesRecord);
	}

	/**
	 * 写入wav文件头部分
	 * 
	 * @param randomAccessFile
	 *            文件
	 * @throws IOException
	 *             文件存取异常
	 */
	private void writeWavFooter(RandomAccessFile randomAccessFile)
			throws IOException {
		// Patches the two size fields once the length is known. Example: 32000 data bytes give a
		// file of 32044, so offset 4 gets 32036 and offset 40 gets 32000.
		randomAccessFile.seek(4);
		randomAccessFile.writeInt(Integer
				.reverseBytes((int) (randomAccessFile.length() - 8)));
		randomAccessFile.seek(40);
		randomAccessFile.writeInt(Integer
				.reverseBytes((int) (randomAccessFile.length() - 44)));
	}


	/**
	 * 初始化录音机
	 * 
	 * @return 录音机实例
	 */
	private AudioRecord getAudioRecorder() {
		// mBuffer is replaced here even if the recorder then fails to initialize.
		int bufferSize = initBufferSize();
		mBuffer = new byte[bufferSize];
		try {
			AudioRecord recorder = new AudioRecord(mAudioSource,
					mSampleRateInHz, mChannelConfig, mAudioFormat, bufferSize);
			// An uninitialized recorder is dropped, so startRecord returns false without starting
			// a thread.
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				recorder = null;
			}
			return recorder;
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 初始化缓冲区
	 * 
	 * @return 缓冲区大小
	 */
	private int initBufferSize() {
		// Takes the larger of the 200 ms size (6400 bytes) and the platform minimum. A negative
		// error code from getMinBufferSize therefore leaves 6400.
		int bufferSize = mChannels * mSampleRateInHz * mBits * mInterval / 1000
				/ 8;
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz,
				mChannelConfig, mAudioFormat);
		Logger.d("bufferSize:" + bufferSize + ",minBufferSize:" + minBufferSize);
		return minBufferSize > bufferSize ? minBufferSize : bufferSize;
	}

	/**
	 * Called on the recording thread once for each positive read, with the volume of the whole
	 * buffer.
	 */
	public interface OnVolumeListener {
		/*
		 * @Description: 音量更新回调
		 * 
		 * @param: volume 更新后的音量
		 * 
		 * @return: void
		 */
		void onUpdate(double volume);
	}

	/**
	 * Called on the recording thread with RECORD_ERROR or RECORD_ERROR_IO.
	 */
	public interface OnErrorListener {
		/*
		 * @Description: 错误回调
		 * 
		 * @param: errorCode 错误码
		 * 
		 * @return: void
		 */
		void onError(int errorCode);
	}

}
