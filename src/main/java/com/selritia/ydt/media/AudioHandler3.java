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
 *
 * 录音工具类
 */
public class AudioHandler3 {
	
	public static final int RECORD_ERROR = -1;
    public static final int RECORD_ERROR_IO = -2;
    public static final int RECORD_ERROR_ARGUMENT = -3;
    
    private AudioRecord mAudioRecorder;

	// Audio source
	private int mAudioSource = MediaRecorder.AudioSource.MIC;

	// Audio format
	private int mSampleRateInHz = 16000;
	private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Field initializers run in declaration order, so mChannels and mBits must stay below the
	 * config fields they read; moved above them they would see 0.
	 */
	private int mChannels = mChannelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
	private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int mBits = mAudioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;

	// Audio buffer
	private byte[] mBuffer = null;
	/**
	 * Target read length in ms. With the defaults this is 1*16000*16*200/1000/8 = 6400 bytes,
	 * unless getMinBufferSize asks for more.
	 */
	private int mInterval = 200;
	/**
	 * Written by the caller's thread and polled by the recording thread, hence volatile.
	 */
	private volatile boolean mIsRecording;

    private OnRecordStatusListener mOnRecordStatusListener;

	/**
	 * Start record into a time-stamped file in the record directory
	 */
	public void startRecord() {
		// Any ':' in the timestamp becomes '-' so the file name stays valid on storage that
		// rejects colons.
		startRecord(FileUtils.getH5DataPath() + "/record/" 
				+ DateUtils.getDateTimeFromMillis(System.currentTimeMillis()).replace(":", "-") + ".wav");
	}

	/**
	 * Start record
	 */
	public boolean startRecord(String fileName) {
		Logger.i("");
		// Returns false while a recording runs, or when no initialized AudioRecord can be had.
		if (mIsRecording) {
			return false;
		}
		// Init audio recorder
		AudioRecord recorder = getAudioRecorder();
		if (recorder != null) {
			// Set before the thread starts so its loop does not exit on its first check.
			mIsRecording = true;
			mAudioRecorder = recorder;
			// Start record thread
			new AudioRecordingThread(fileName).start();
			return true;
		}
		return false;
	}

	/**
	 * Stop record
	 */
	public void stopRecord() {
		Logger.i("");
		if (mAudioRecorder != null) {
			mIsRecording = false;
			// AudioRecord.stop throws IllegalStateException on an uninitialized recorder; release
			// must run either way.
			try {
				mAudioRecorder.stop();
			} catch (Exception e) {
				
			}
			mAudioRecorder.release();
			mAudioRecorder = null;
		}
	}
	
	/**
	 * Set record status listener
	 * @param pOnRecordStatusListener
	 */
    public void setRecordStatusListener(OnRecordStatusListener pOnRecordStatusListener) {
    	mOnRecordStatusListener = pOnRecordStatusListener;
    }
    
    private class AudioRecordingThread extends Thread {
		private final String recordFilePath;

		private AudioRecordingThread(String recordFilePath) {
			this.recordFilePath = recordFilePath;
		}

		@Override
		public void run() {
			writeRecordDataToFile(recordFilePath);
		}
	}
	
	/**
	 * Runs on the recording thread. Any exception ends the recording and is reported as ONERROR
	 * with RECORD_ERROR; the file is closed in every case.
	 */
	private void writeRecordDataToFile(String file) {
		// This recording's own recorder and buffer: stopRecord clears the fields, and a new start
		// replaces them, while this thread may still be in its loop.
		AudioRecord recorder = mAudioRecorder;
		byte[] buffer = mBuffer;
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = createWavHeaderFile(file);

			recorder.startRecording();
			// Discard the first 80 ms of audio
			int skipSum = mChannels * mSampleRateInHz * mBits * 80 / 1000 / 8;
			while (skipSum > 0) {
				int readSize = buffer.length < skipSum ? buffer.length : skipSum;
				int read = recorder.read(buffer, 0, readSize);
				if (read <= 0) {
					break;
				}
				skipSum -= read;
			}
			while (mIsRecording) {
				// Also ends the loop when the recorder was stopped from another thread, as
				// stopRecord does.
				boolean isStopped = recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;
				if (isStopped) {
					// Throws once stopRecord has released it as well.
					try {
						recorder.stop();
					} catch (Exception e) {
					}
					break;
				}
				int read = recorder.read(buffer, 0, buffer.length);
				if (read > 0) {
					sendRecordStatus(State.RUNNING, (int)calculateVolume(buffer));
					writeWavBody(randomAccessFile, buffer, read);
				}
			}
			// Header sizes are patched only here; if an exception skips this, both size fields
			// stay 0.
			writeWavFooter(randomAccessFile);
			Logger.d("wav size: " + randomAccessFile.length());
		} catch(Exception e) {
			Logger.e(e.getMessage(), e);
			sendRecordStatus(State.ONERROR, RECORD_ERROR);
		} finally {
            if(randomAccessFile != null) {
            	try {
					randomAccessFile.close();
				} catch (IOException e) {
				}
            }
        }
	}
	
	private double calculateVolume(byte[] data, int read) {
		double result = 0;
		if (read > 0) {
			int sum = 0;
			for (byte sample : data) {
				sum += sample * sample;
			}
			double amplitude = (double) sum / read;
			result = 10 * Math.log10(amplitude);
		}
		Logger.d("result:" + result);
		return result;
	}

	/**
	 * Reads the buffer as little-endian 16-bit samples, so data.length must be even. Negative
	 * samples fold to 0xFFFF - v, so -1 gives 0. The 1 + keeps silence at 0 instead of negative
	 * infinity; a full-scale buffer gives about 10*log10(1 + 32767/4) ≈ 39.
	 */
	private double calculateVolume(byte[] data) {
		int v;
		double sum = 0;
		int length = data.length;
		for (int i=0; i<length; i+=2) {
			v = (data[i] & 0xFF) + ((data[i+1] & 0xFF) << 8);
			v = v >= 0x8000 ? 0xFFFF - v: v;
			sum += Math.abs(v);
		}
		double amplitude = sum / length / 2;
		sum = 10 * Math.log10(1 + amplitude);
		Logger.d("result:" + sum);
		return sum;
	}

	/**
	 * Writes the 44-byte PCM WAV header. RandomAccessFile writes big-endian, so numeric fields go
	 * through reverseBytes to land little-endian as RIFF requires. Defaults give byte rate 32000
	 * and block align 2.
	 */
	private RandomAccessFile createWavHeaderFile(String filePath) throws IOException {
		File file = FileUtils.createNewFile(filePath);
		if(file == null){
			throw new IOException("audio file can not be created");
		}
		RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
		randomFile.writeBytes("RIFF");
		randomFile.writeInt(0); // Final file size not known yet, write 0 
		randomFile.writeBytes("WAVE");
		randomFile.writeBytes("fmt ");
		randomFile.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for PCM
		randomFile.writeShort(Short.reverseBytes((short) 1)); // AudioFormat, 1 for PCM
		randomFile.writeShort(Short.reverseBytes((short) mChannels));// Number of channels, 1 for mono, 2 for stereo
		randomFile.writeInt(Integer.reverseBytes(mSampleRateInHz)); // Sample rate
		randomFile.writeInt(Integer.reverseBytes(mChannels * mSampleRateInHz * mBits / 8)); // Byte rate, SampleRate*NumberOfChannels*BitsPerSample/8
		randomFile.writeShort(Short.reverseBytes((short) (mChannels * mBits / 8))); // Block align, NumberOfChannels*BitsPerSample/8
		randomFile.writeShort(Short.reverseBytes((short) (mChannels * mBits))); // Bits per sample
		randomFile.writeBytes("data");
		randomFile.writeInt(0); // Data chunk size not known yet, write 0
		return randomFile;
	}
	
	private void writeWavBody(RandomAccessFile randomFile, byte[] data, int sizeInBytes) throws IOException {
		randomFile.write(data, 0, sizeInBytes);
	}
	
	/**
	 * Offsets 4 and 40 are the RIFF size and data size fields. Ten seconds at the defaults is
	 * 320000 data bytes: file 320044, RIFF size 320036. The int casts hold only below 2 GiB.
	 */
	private void writeWavFooter(RandomAccessFile randomFile) throws IOException {
		// Set file size to 'ChunkSize' (RandomFile size - 8) in WAVE header
		randomFile.seek(4); 
		randomFile.writeInt(Integer.reverseBytes((int)(randomFile.length() - 8)));
		
		// Set data size to 'Subchunk2Size' (data chunk size) in WAVE header
		randomFile.seek(40); 
		randomFile.writeInt(Integer.reverseBytes((int)(randomFile.length() - 44)));
	}
	
	private void sendRecordStatus(State state, int recordVolume) {
		if (mOnRecordStatusListener != null) {
			mOnRecordStatusListener.onStatus(state, recordVolume);
		}
	}

	/**
	 * Get audio record
	 * @return {@link AudioRecord}
	 */
	private AudioRecord getAudioRecorder() {
		int bufferSize = initBufferSize();
		mBuffer = new byte[bufferSize];

		// Audio Record
		AudioRecord audioRecorder = null;
		try{
			audioRecorder = new AudioRecord(mAudioSource, mSampleRateInHz, mChannelConfig,
				mAudioFormat, bufferSize);
			if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecorder = null;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			return null;
		}
		return audioRecorder;
	}
	
	private int initBufferSize() {
		int bufferSize = mChannels * mSampleRateInHz * mBits * mInterval / 1000 / 8;
		// Calculate minimum buffer size required for the successful creation of an AudioRecord
		// instance. Returned value may be larger than the requested buffer size
		int miniBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
		Logger.d("bufferSize:" + bufferSize + ",minBufferSize:" + miniBufferSize);
		// getMinBufferSize returns a negative error code for unsupported parameters, which the max
		// passes over in favour of the 200 ms size.
		return miniBufferSize > bufferSize ? miniBufferSize : bufferSize;
	}
	
	public enum State{STARTING, RUNNING, STOPPED, ONERROR};
    
    public interface OnRecordStatusListener {
        /**
         * value is the volume for RUNNING and an error code for ONERROR.
         */
        void onStatus(State state, int value);
    }
}
