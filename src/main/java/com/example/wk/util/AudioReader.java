/*
 * Plays one file of raw 16-bit mono PCM at 8000 Hz through a streaming AudioTrack. init opens the
 * file and sizes the buffer to the whole file. start then plays it on a new thread with one read
 * and one write, stops the track and closes the stream. init must therefore run before every
 * start, and after release the track can no longer be used.
 */
package com.example.wk.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class AudioReader {

	protected int bufferSize;
	protected AudioTrack audioTrack;
	protected boolean isRunning;
	private DataInputStream dataInputStream;
	protected byte[] buffer;
	static AudioReader audioReader;
	private Socket socket;

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public AudioReader() {
		// This is the smallest buffer the device accepts for this rate and format, and it also
		// becomes the track's buffer. In stream mode, write blocks until the whole file has been
		// fed through it.
		bufferSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		Log.i("chapter6_5_w", "AudioTrack bufferSize=" + bufferSize);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
	}

	// 初始化
	public void init(String str) {
		try {
			File file = new File(str);
			InputStream fins = new FileInputStream(file);
			BufferedInputStream bins = new BufferedInputStream(fins);
			dataInputStream = new DataInputStream(bins);
			// The cast limits files to Integer.MAX_VALUE bytes. If opening fails, buffer and
			// dataInputStream keep their previous values.
			buffer = new byte[(int) file.length()];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		audioTrack.release();
		audioTrack = null;
	}

	// 开始播放
	public void start() {
		isRunning = true;
		// 播放音频任务
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				audioTrack.play();
				try {
					int l = dataInputStream.read(buffer);
					int m = audioTrack.write(buffer, 0, buffer.length);
					audioTrack.flush();
					Log.i("dataInputStream", l + "   " + m);
				} catch (Exception e) {
					e.printStackTrace();
				}

				audioTrack.stop();
				// isRunning is cleared only after stop, so it stays true for the whole playback.
				isRunning = false;

				try {
					if (dataInputStream != null) {
						dataInputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
}
