/*
 * Records microphone audio as raw 16 kHz mono PCM to a file on a worker thread, through one shared
 * instance from getins. startBufferedWrite ends any recording in progress, reuses or creates the
 * AudioRecord, and starts a thread that copies buffers to the file while recording is true. stop
 * clears the flag, waits for that thread to close the file, then stops the recorder. release also
 * frees the recorder, so the next start builds a new one.
 */
package com.example.wk.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The microphone recorder: raw PCM, 16 kHz mono 16-bit (what FLameUtils(1,16000,96) encodes),
 * written to a file by a worker thread until stop().
 */
public class AudioWriter {

	private static final int SAMPLE_RATE = 16000;
	private static AudioWriter ins;

	private AudioRecord recorder;
	private Thread writer;
	private volatile boolean recording;

	public static AudioWriter getins() {
		if (ins == null) {
			ins = new AudioWriter();
		}
		return ins;
	}

	public synchronized void startBufferedWrite(final File file) {
		stop();
		// The minimum buffer size serves both as the recorder's buffer and as the chunk of each
		// read.
		final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (recorder == null) {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		}
		recorder.startRecording();
		recording = true;
		final AudioRecord source = recorder;
		writer = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[size];
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						while (recording) {
							int n = source.read(buffer, 0, buffer.length);
							if (n > 0) {
								out.write(buffer, 0, n);
							}
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		writer.start();
	}

	/** Ends the recording and waits until the file is complete; a second call does nothing. */
	public synchronized void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			// Joining before recorder.stop lets the loop finish its last read on a live recorder,
			// and means the file is closed by the time stop returns.
			writer.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recorder.stop();
	}

	public synchronized void release() {
		stop();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
