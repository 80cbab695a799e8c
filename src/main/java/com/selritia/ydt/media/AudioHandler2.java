/*
 * Records microphone audio as 16-bit PCM into a WAV file on a background thread, and plays such
 * files back through an AudioTrack. A recording session creates the recorder and a file with a
 * 44-byte header, then discards the first 80 ms of input. It then reads one buffer at a time,
 * sends a volume figure for each buffer to the listener and appends the bytes to the file, until
 * stopRecord clears mIsRecording. At the end it patches the header sizes and releases the
 * recorder. Recording and playback share mBuffer; each new recorder reallocates it.
 */
package com.selritia.ydt.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.selritia.ydt.utils.DateUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioHandler2 {
	/** 未知错误 */
	public static final int RECORD_ERROR = -1;
	/** IO错误 */
	public static final int RECORD_ERROR_IO = -2;
	/** 参数错误 */
	public static final int RECORD_ERROR_ARGUMENT = -3;
	/** 录音机状态 */
	public static enum State {
		/**
		 * Listener order for a session: STARTING once setup succeeds, then RUNNING for each buffer
		 * read, then STOPPED; ONERROR comes alone with RECORD_ERROR_ARGUMENT when setup fails, or
		 * with RECORD_ERROR when recording throws, and is then followed by STOPPED.
		 */
		STARTING, RUNNING, STOPPED, ONERROR
	}

	/** 音频播放器 */
	private AudioTrack mAudioTracker = null;
	/**
	 * Created lazily by getSingleThread; because it has one thread, recording sessions run one
	 * after another.
	 */
	private ExecutorService singleThread;

	/* 录音参数设置 */
	/** 音频来源 */
	private int mAudioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * 录音的采样频率
	 * <ul>
	 * <li>44100: 44.1KHz,目前为常用的采样频率，官方表示这个值可以兼容所有的设置；</li>
	 * <li>22050: 22.05KHz；</li>
	 * <li>16000: 16KHz；</li>
	 * <li>11025: 11.025KHz；</li>
	 * <li>8000: 8KHz；</li>
	 * <li>4000: 4KHz。</li>
	 * </ul>
	 */
	private int mSampleRateInHz = 16000;
	/**
	 * 录音的通道数<br>
	 * 一般设置为单通道，这样能够降低一半的码率。<br>
	 * 参数类型AudioFormat中常量，可选值有：
	 * <ul>
	 * <li>主要的：{@link AudioFormat#CHANNEL_IN_MONO}(单声道)；{@link AudioFormat#CHANNEL_IN_STEREO}(双声道)</li>
	 * <li>不常用的（不推荐）：
	 * <ul>
	 * <li>{@link AudioFormat#CHANNEL_IN_DEFAULT} = {@link AudioFormat#CHANNEL_IN_MONO}</li>
	 * <li>{@link AudioFormat#CHANNEL_IN_FRONT}(前方单声道) = {@link AudioFormat#CHANNEL_IN_MONO}</li>
	 * <li>{@link AudioFormat#CHANNEL_IN_BACK}(后方单声道) = {@link AudioFormat#CHANNEL_IN_MONO}</li>
	 * <li>{@link AudioFormat#CHANNEL_IN_FRONT_BACK}(前方和后方) = {@link AudioFormat#CHANNEL_IN_STEREO}</li>
	 * <li>{@link AudioFormat#CHANNEL_IN_PRESSURE}(压力输入) {@link AudioFormat#CHANNEL_IN_X_AXIS}(X轴输入)</li>
	 * <li>{@link AudioFormat#CHANNEL_IN_Y_AXIS}(Y轴输入) {@link AudioFormat#CHANNEL_IN_Z_AXIS}(Z轴输入)</li>
	 * <li>{@link AudioFormat#CHANNEL_IN_VOICE_DNLINK}(下行语音) {@link AudioFormat#CHANNEL_IN_VOICE_UPLINK}(上行语音)</li>
	 * <li>{@link AudioFormat#CHANNEL_IN_ALL}</li>
	 * </ul>
	 * </li>
	 * </ul>
	 */
	private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * 录音的通道数
	 */
	private int mChannels = (mChannelConfig == AudioFormat.CHANNEL_IN_MONO) ? 1 : 2;
	/**
	 * 量化的精度
	 * <ul>
	 * <li>{@link AudioFormat#ENCODING_PCM_8BIT} : 8位</li>
	 * <li>{@link AudioFormat#ENCODING_PCM_16BIT}: 16位</li>
	 * <li>{@link AudioFormat#ENCODING_DEFAULT}: 默认的为16位</li>
	 * </ul>
	 * 大部分的设备选择 {@link AudioFormat#ENCODING_PCM_16BIT}
	 */
	private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * 音频数据的位宽
	 */
	private int mBits = (mAudioFormat == AudioFormat.ENCODING_PCM_8BIT) ? 8 : 16;

	// ########变量###################
	/** 数据缓冲区 */
	private byte[] mBuffer = null;
	/** 录音间隔。16000的采样频率约1毫秒有32个16位的采样数(Byte)。此处设置200毫秒的间隔 */
	private int mInterval = 200;
	/** 是否正在录音 */
	private volatile boolean mIsRecording = false;

	/** 是否正在播放 */
	private volatile boolean mIsPlaying = false;

	/**
	 * Called on the recording thread, not on the thread that called startRecord.
	 */
	private OnRecordStatusListener mOnRecordStatusListener;

	/**
	 * The file name is the current date-time with colons replaced by hyphens, so a new file is
	 * made for each start.
	 */
	public void startRecord() {
		String filePath = FileUtils.getH5DataPath() + "/record/"
				+ DateUtils.getDateTimeFromMillis(System.currentTimeMillis()).replace(":", "-") + ".wav";
		startRecord(filePath);
	}

	public void startRecord(final String filePath) {
		// Clearing the flag ends any running session's read loop; the new runnable is queued
		// behind it on the single thread.
		stopRecord();
		Logger.i("");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AudioRecord record = getAudioRecorder();
				RandomAccessFile wav = createWavFile(filePath);
				if (record == null || wav == null) {
					// When setup fails, only ONERROR is sent, with no STARTING or STOPPED; the
					// recorder or the file that was had is let go.
					if (record != null)
						record.release();
					FileUtils.safeCloseStream(wav);
					sendRecordStatus(State.ONERROR, RECORD_ERROR_ARGUMENT);
					return;
				}
				mIsRecording = true;
				sendRecordStatus(State.STARTING, 0);
				try {
					record.startRecording();
					// The integer arithmetic multiplies before it divides, to keep precision; with
					// mono, 16000 Hz and 16 bits this is 1*16000*16*80/1000/8 = 2560 bytes.
					int discardBytes = mChannels * mSampleRateInHz * mBits * 80 / 1000 / 8;// 扔掉前80毫秒的数据
					Logger.d("discardBytes:" + discardBytes);
					while (discardBytes > 0 && record != null) {
						// Reads no more than the bytes still to discard, so no audio after the
						// first 80 ms is dropped; with the default 6400-byte buffer, one read is
						// enough.
						int readSize = mBuffer.length < discardBytes ? mBuffer.length : discardBytes;
						int readNum = record.read(mBuffer, 0, readSize);
						if (readNum > 0) {
							discardBytes -= readNum;
							Logger.d("discard: " + readNum);
						} else {
							// A zero or negative read, which is an error code, ends the discard
							// and recording goes on.
							break;
						}
					}

					// mIsRecording is volatile, so a stopRecord call from another thread is seen
					// on the next pass.
					while (mIsRecording && record != null) {
						// The loop ends if the recorder has stopped outside this loop.
						if (record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
							record.stop();
							break;
						}
						int readNum = record.read(mBuffer, 0, mBuffer.length);
						if (readNum > 0) {
							double volume = calculateVolume(mBuffer);
							// The volume is cast down to an int before it is sent as the RUNNING
							// value.
							sendRecordStatus(State.RUNNING, (int) volume);
							// Only the readNum bytes actually read are written, even though the
							// volume is taken over the whole buffer.
							writeWavFile(wav, mBuffer, 0, readNum);
						}
					}
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
					sendRecordStatus(State.ONERROR, RECORD_ERROR);
				} finally {
					// STOPPED is sent after a normal stop and after an exception alike.
					sendRecordStatus(State.STOPPED, 0);
					try {
						stopRecord();
						if (record != null) {
							if (record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)// 录音器不是已停止状态时才需要执行stop()
								record.stop();
							record.release();
						}
						// closeWavFile fills in the sizes in the header; any exception here is
						// swallowed.
						closeWavFile(wav);
					} catch (Exception e) {
					}
				}
			}
		};
		getSingleThread().execute(runnable);
	}

	public void stopRecord() {
		Logger.i("");
		mIsRecording = false;
	}

	/**
	 * 计算分贝
	 * 
	 * @param buffer
	 *            缓冲数据
	 * @param readSize
	 *            有效数量
	 */
	private double calculateVolume(byte[] buffer, int readSize) {
		double result = 0;
		if (readSize > 0) {
			int sumVolume = 0;
			for (byte b : buffer) {
				sumVolume += b * b;
			}
			result = 10 * Math.log10(sumVolume / (double) readSize);
		}
		Logger.d("result:" + result);
		return result;
	}

	/**
	 * Takes each byte pair as a little-endian 16-bit sample and folds negative values with 0xFFFF
	 * - v, so -1000 becomes 999. It sums these magnitudes and returns 10*log10(1 + sum/length/2),
	 * where the 1 keeps a silent buffer at 0 rather than minus infinity. With 3200 samples of 1000
	 * in 6400 bytes, the sum is 3.2e6 and 3.2e6/6400/2 = 250, which gives about 24.0. The buffer
	 * length must be even, since each step reads buffer[i + 1].
	 */
	private double calculateVolume(byte[] buffer) {
		double value = 0;
		for (int i = 0; i < buffer.length; i += 2) {
			int b0 = buffer[i] & 0xFF;
			int b1 = buffer[i + 1] & 0xFF;
			int v = b0 + (b1 << 8);
			if (v >= 0x8000) {
				v = 0xFFFF - v;
			}
			value += Math.abs(v);
		}
		double result = 10 * Math.log10(1.0 + value / buffer.length / 2);
		Logger.d("result:" + result);
		return result;
	}

	/**
	 * 创建wav音频文件。并写入文件头
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 录音文件描述器
	 */
	private RandomAccessFile createWavFile(String filePath) {
		// A null from FileUtils.createNewFile makes this method return null, which startRecord
		// reports as RECORD_ERROR_ARGUMENT.
		File file = FileUtils.createNewFile(filePath);
		if (file != null) {
			RandomAccessFile wav = null;
			try {
				// RandomAccessFile writes integers big-endian, so reverseBytes is used to store
				// the little-endian fields WAV needs. The header takes 44 bytes, with the two size
				// fields at offsets 4 and 40 left as 0 for now.
				wav = new RandomAccessFile(file, "rw");
				wav.writeBytes("RIFF");
				wav.writeInt(0); // 最后写入
				wav.writeBytes("WAVE");
				wav.writeBytes("fmt ");
				wav.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for PCM
				wav.writeShort(Short.reverseBytes((short) 1)); // AudioFormat, PCM = 1
				wav.writeShort(Short.reverseBytes((short) mChannels)); // Number of channels, 1 for mono, 2 for stereo
				wav.writeInt(Integer.reverseBytes(mSampleRateInHz)); // Sample rate
				// For mono 16-bit at 16000 Hz this is 1*16000*16/8 = 32000 bytes per second.
				wav.writeInt(Integer.reverseBytes(mChannels * mSampleRateInHz * mBits / 8)); // Byte rate, SampleRate*NumberOfChannels*BitsPerSample/8
				// Bytes per sample frame: 2 for mono 16-bit.
				wav.writeShort(Short.reverseBytes((short) (mChannels * mBits / 8))); // Block align, NumberOfChannels*BitsPerSample/8
				wav.writeShort(Short.reverseBytes((short) (mChannels * mBits))); // Bits per sample
				wav.writeBytes("data");
				wav.writeInt(0); // 最后写入
			} catch (Exception e) {
				return null;
			}
			return wav;
		}
		return null;
	}

	private void writeWavFile(RandomAccessFile wav, byte[] buffer, int offsetInBytes, int sizeInBytes) throws IOException {
		wav.write(buffer, offsetInBytes, sizeInBytes);
	}

	/**
	 * 写入wav文件头并：关闭创建的wav音频文件
	 */
	private void closeWavFile(RandomAccessFile randomAccessFile) throws IOException {
		try {
			// update RIFF chunk size
			randomAccessFile.seek(4); // Write size to RIFF header
			// The RIFF size counts everything after its own field, that is the length minus 8. For
			// 2 s of mono 16-bit audio at 16000 Hz, the file is 44 + 64000 = 64044 bytes, so this
			// writes 64036 and the data size below is 64000. The int cast limits sizes to below 2
			// GiB.
			randomAccessFile.writeInt(Integer.reverseBytes((int) (randomAccessFile.length() - 8)));

			// update Sub-chunk2 size
			randomAccessFile.seek(40); // Write size to Subchunk2Size field
			randomAccessFile.writeInt(Integer.reverseBytes((int) (randomAccessFile.length() - 44)));
			Logger.d("wav size: " + randomAccessFile.length());
		} finally {
			// The file is closed even if patching throws; the exception still reaches the caller.
			randomAccessFile.close();
		}
	}

	/**
	 * 播放音频文件。<br>
	 * 播放音频的参数 {@link #mSampleRateInHz}. {@link #mChannels}. {@link #mAudioFormat}
	 * 
	 */
	public void playback(final String filePath) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RandomAccessFile wav = null;
				try {
					try {
						// The tracker is made once and kept. If creation fails, the field stays
						// null and play() throws, which the catch below logs.
						if (mAudioTracker == null)
							mAudioTracker = getAudioTracker();
						wav = new RandomAccessFile(filePath, "r");
						// Audio starts right after the 44-byte header. The tracker uses this
						// class's rate, channel and encoding settings, not the file's header, so
						// only files in that format play correctly.
						wav.seek(44); // 跳过头文件,直接到数据
						mIsPlaying = true;
						mAudioTracker.play();
						int readNum = 0;
						// read returns -1 at end of file; a shorter last read is passed on with
						// its exact count.
						while (mIsPlaying && (readNum = wav.read(mBuffer, 0, mBuffer.length)) != -1) {
							mAudioTracker.write(mBuffer, 0, readNum);// 写音频数据到AudioTrack中
						}
						mAudioTracker.flush();// 清空缓冲
					} catch (Exception e) {
						Logger.e(e.getMessage(), e);
					}
				} finally {// 无论如何,都要停止和关闭可能正在运行的Tracker和File
					try {
						mIsPlaying = false;
						// The tracker is stopped but kept in mAudioTracker for the next playback.
						if (mAudioTracker.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)// Tracker不是已停止状态时才需要执行stop()
							mAudioTracker.stop();
						if (wav != null)
							wav.close();
					} catch (Exception e) {
					}
				}
			}
		};
		// Runs on the shared pool from Utils and not on the recording executor, so playback can
		// overlap with a recording while both use mBuffer.
		Utils.getThreadPool().execute(runnable);
	}

	private class AudioRecordingThread extends Thread {
		@Override
		public void run() {
			String savePath = "";
			writeRecordDataToFile(savePath);
		}
	};

	public void setRecordStatusListener(OnRecordStatusListener l) {
		mOnRecordStatusListener = l;
	}

	/**
	 * Runs the same session as startRecord's runnable, but on the calling thread and with the
	 * given path.
	 */
	private void writeRecordDataToFile(String filePath) {
		AudioRecord audioRecord = getAudioRecorder();
		RandomAccessFile randomAccessFile = createWavFile(filePath);
		if (audioRecord == null || randomAccessFile == null) {
			if (audioRecord != null)
				audioRecord.release();
			FileUtils.safeCloseStream(randomAccessFile);
			sendRecordStatus(State.ONERROR, RECORD_ERROR_ARGUMENT);
			return;
		}
		mIsRecording = true;
		sendRecordStatus(State.STARTING, 0);
		try {
			audioRecord.startRecording();
			int discardBytes = mChannels * mSampleRateInHz * mBits * 80 / 1000 / 8;// 扔掉前80毫秒的数据
			Logger.d("discardBytes:" + discardBytes);
			while (discardBytes > 0 && audioRecord != null) {
				int readSize = mBuffer.length < discardBytes ? mBuffer.length : discardBytes;
				int readNum = audioRecord.read(mBuffer, 0, readSize);
				if (readNum > 0) {
					discardBytes -= readNum;
					Logger.d("discard: " + readNum);
				} else {
					break;
				}
			}
			while (mIsRecording && audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					audioRecord.stop();
					break;
				}
				int read = audioRecord.read(mBuffer, 0, mBuffer.length);
				if (read > 0) {
					double volume = calculateVolume(mBuffer);
					sendRecordStatus(State.RUNNING, (int) volume);
					writeWavFile(randomAccessFile, mBuffer, 0, read);
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			sendRecordStatus(State.ONERROR, RECORD_ERROR);
		} finally {
			sendRecordStatus(State.STOPPED, 0);
			try {
				stopRecord();
				if (audioRecord != null) {
					if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)// 录音器不是已停止状态时才需要执行stop()
						audioRecord.stop();
					audioRecord.release();
				}
				closeWavFile(randomAccessFile);
			} catch (Exception e) {
			}
		}

	}

	// 通知录音状态
	private void sendRecordStatus(State state, int value) {
		// With no listener set, statuses are dropped.
		if (mOnRecordStatusListener != null) {
			mOnRecordStatusListener.onStatus(state, value);
		}
	}

	private AudioRecord getAudioRecorder() {
		int bufferSize = initBufferSize();
		// mBuffer is replaced before the recorder is built, so it has a size even if construction
		// fails.
		mBuffer = new byte[bufferSize];
		try {
			AudioRecord record = new AudioRecord(mAudioSource, mSampleRateInHz, mChannelConfig, mAudioFormat, bufferSize);
			// A recorder can be constructed and still be uninitialized; in that case null is
			// returned.
			if (record.getState() == AudioRecord.STATE_INITIALIZED) {
				return record;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return null;
	}

	private AudioTrack getAudioTracker() {
		if (mBuffer == null)
			mBuffer = new byte[initBufferSize()];
		try {
			// The track's buffer size is taken from mBuffer, whose size comes from initBufferSize.
			AudioTrack tracker = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, mChannelConfig, mAudioFormat, mBuffer.length, AudioTrack.MODE_STREAM);
			// A playback rate equal to the sample rate plays at normal speed.
			tracker.setPlaybackRate(mSampleRateInHz); // 设置回放速率
			if (tracker.getState() == AudioTrack.STATE_INITIALIZED) {
				return tracker;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return null;
	}

	private int initBufferSize() {
		// At the default 200 ms interval this is 1*16000*16*200/1000/8 = 6400 bytes; the larger of
		// this and the system minimum is returned.
		int bufferSize = mChannels * mSampleRateInHz * mBits * mInterval / 1000 / 8; // 按录音间隔计算的缓冲大小
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);// 系统要求的最小缓冲值，可能大于上面计算的值
		Logger.d("bufferSize:" + bufferSize + ",minBufferSize:" + minBufferSize);
		return minBufferSize > bufferSize ? minBufferSize : bufferSize;
	}

	private ExecutorService getSingleThread() {
		if (singleThread == null) {
			singleThread = Executors.newSingleThreadExecutor();
		}
		return singleThread;
	}

	/**
	 * Tries sample rates from highest to lowest, 16-bit before 8-bit, and the default, mono and
	 * stereo channel settings in that order. It returns the first recorder that initializes, using
	 * the default source and the minimum buffer size. It returns null if none works; the caller
	 * must release the recorder it gets back.
	 */
	public AudioRecord getAvailableAudioRecorder() {
		int sampleRates[] = { 44100, 22050, 16000, 11025, 8000, 4000 };
		short channelConfigs[] = { AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO };
		short sampleBits[] = { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT };
		for (int sampleRate : sampleRates) {
			for (short sampleBit : sampleBits) {
				for (short config : channelConfigs) {
					try {
						int size = AudioRecord.getMinBufferSize(sampleRate, config, sampleBit);
						if (size != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, config, sampleBit, size);
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
						}
					} catch (Exception e) {
						Logger.w(sampleRate + "Exception, keep trying. " + e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * value is the volume for RUNNING, an error code for ONERROR, and 0 for STARTING and STOPPED.
	 */
	public interface OnRecordStatusListener {
		void onStatus(State state, int value);
	}

}
