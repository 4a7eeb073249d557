package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for com.pocketdigi.utils.FLameUtils, an outside JNI wrapper of the LAME MP3 encoder
 * that no registry serves. raw2mp3 hands the encoding to de.sciss:jump3r, a Java port of LAME:
 * the raw file (16-bit little-endian PCM) really becomes an MP3 file.
 */
public class FLameUtils {

	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	public boolean raw2mp3(String rawPath, String mp3Path) {
		LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, numChannels, true, false),
				bitRate, numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
				LameEncoder.QUALITY_MIDDLE, false);
		try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int n;
			while ((n = in.read(pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			encoder.close();
		}
	}
}
