/*
 * Records microphone audio as 16-bit PCM into a WAV file on a background thread. startRecord calls
 * JavaAudioLib's deinit methods, configures and starts an AudioRecord, and launches
 * AudioRecordThread. That thread buffers samples in memory, dumps them to the raw file AudioName
 * and then copies them into the requested file behind a 44-byte WAV header. stopRecord clears
 * isRecord, releases the recorder and calls JavaAudioLib's init methods with 2 and 48000.
 * sampleRateInHz, channelConfig and NewAudioName are static, so every instance sees the last
 * startRecord's settings.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestAudioRecord {

	/*
	 * 
	 * 录制音频， 单双声道，16bit
	 */
	// 音频获取源
	private int audioSource = MediaRecorder.AudioSource.MIC;

	// 设置音频采样率
	private static int sampleRateInHz = 44100;
	// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	// 音频数据格式:PCM 16位每个样本
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	// 音频数据流读写缓冲区大小 = 最小缓冲区大小 * 10
	private int bufferSizeInBytes = 0;

	// 录音对象
	private AudioRecord audioRecord;
	// 为true时表示正在录音
	private volatile boolean isRecord = false;

	private static final String AudioName = Environment
			.getExternalStorageDirectory().getPath() + "/love.raw";
	private static String NewAudioName = Environment
			.getExternalStorageDirectory().getPath() + "/new.wav";

	public void startRecord(int nSampleRate, int nChannels, String file) {
		JavaAudioLib.deinitAudioTrack();
		JavaAudioLib.deinitAudioRecord();

		sampleRateInHz = nSampleRate;
		NewAudioName = file;
		if (nChannels == 1) {
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
		} else {
			channelConfig = AudioFormat.CHANNEL_IN_STEREO;
		}

		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);

		// Ten times the minimum buffer; this value is also the size of each read chunk and of each
		// copy chunk in copyWaveFile.
		bufferSizeInBytes *= 10;
		audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes);
		// 开始录音
		audioRecord.startRecording();
		// Set before the worker starts so its read loop runs from the first check.
		isRecord = true;
		new Thread(new AudioRecordThread()).start();
	}

	/**
	 * Returns without waiting for the worker, so the WAV file may still be being written
	 * afterwards.
	 */
	public void stopRecord() {
		close();
		JavaAudioLib.initAudioRecord(2, 48000);
		JavaAudioLib.initAudioTrack(2, 48000);
	}

	// 关闭
	private void close() {
		if (audioRecord != null) {
			System.out.println("stopRecord");
			// Cleared before stop() so the worker's loop condition ends the reads.
			isRecord = false;// 停止文件写入
			audioRecord.stop();
			audioRecord.release();// 释放资源
			audioRecord = null;
		}
	}

	// 将录音数据写入到文件
	private void writeDateToFile() {
		// Caps one recording at 4 MiB: at 44100 Hz stereo 16-bit (176400 bytes/s) that is about
		// 23.8 s.
		byte[] audiodata = new byte[4 * 1024 * 1024];// 定义byte数组,用来存放录音的数据
		AudioRecord record = audioRecord;
		FileOutputStream fos = null;
		int readsize = 0;
		int totalsize = 0;
		try {
			File file = new File(AudioName);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
		} catch (Exception e) {

			e.printStackTrace();
			return;
		}
		// 写数据

		while (isRecord
				&& ((bufferSizeInBytes + totalsize) < audiodata.length)) {
			// Appends at offset totalsize; the loop stops once another full chunk would no longer
			// fit in the array.
			readsize = record.read(audiodata, totalsize, bufferSizeInBytes);
			if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
				totalsize += readsize;
			}

		}

		try {
			fos.write(audiodata, 0, totalsize);
			fos.close();// 关闭写入流

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class AudioRecordThread implements Runnable {
		public void run() {
			writeDateToFile();// 往文件中写入裸数据
			copyWaveFile(AudioName, NewAudioName);// 给裸数据加上头文件
		}
	}

	/**
	 * 给AudioRecord获得的原始裸音频数据加上WAV头信息，写入输出文件，使其可以播放。
	 */
	private void copyWaveFile(String inFilename, String outFilename) {
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		// The RIFF chunk size is the file length minus 8, which is the audio length plus the other
		// 36 header bytes.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = sampleRateInHz;
		int channels = 2;
		byte[] data = new byte[bufferSizeInBytes];
		try {
			if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
				channels = 1;
			} else {
				channels = 2;
			}
			// Bytes per second for 16-bit samples, e.g. 48000 Hz stereo gives 16 * 48000 * 2 / 8 =
			// 192000.
			long byteRate = 16 * sampleRateInHz * channels / 8;
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			// Header sizes come from the raw file's length, so the header is written before any
			// audio is copied.
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;

			WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
					longSampleRate, channels, byteRate);
			int count;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 任何一种文件在头部添加相应的头文件才能够确定的表示这种文件的格式。
	 * 
	 * wave是RIFF文件结构，每一部分为一个chunk，其中有RIFF WAVE chunk，
	 * 
	 * FMT Chunk，Fact chunk,Data chunk,其中Fact chunk是可以选择的
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		// Every multi-byte field is written little-endian, least significant byte first.
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff);// 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// FMT Chunk
		header[12] = 'f'; // 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';// 过渡字节
		// 数据大小
		header[16] = 16; // 4 bytes: size of 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		// 编码方式 1为PCM编码格式
		header[20] = 1; // format = 1
		header[21] = 0;
		// 通道数
		header[22] = (byte) channels;
		header[23] = 0;
		// 采样率，每个通道的播放速度
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		// 音频数据传送速率,采样率*通道数*采样深度/8
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8
		header[32] = (byte) (channels * 16 / 8);
		header[33] = 0;
		// 每个样本的数据位数
		header[34] = 16;
		header[35] = 0;
		// Data chunk
		header[36] = 'd';// data
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		out.write(header, 0, 44);
	}
}
