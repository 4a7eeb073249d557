/*
 * Plays voice clips given by URL, caching each as an mp3 file under
 * FileUtil.APP_ROOT_PATH/mp3Voice named by Md5Encode.MD5Encode(url). start asks getMp3Path for a
 * cached copy. A hit is played at once; a miss starts a background thread that fetches the clip
 * through downFile and FileUtils, then posts play to the handler. play resets, loads and starts
 * the single shared MediaPlayer on another new thread. Completion and errors reach the caller's
 * OnCompletionListeneri through handler.post.
 */
package com.example.wk.util;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MediaReader {
	int position = -1;// 设置一个播放的位置，用来控制播放暂停后再开始播放的位置
	/**
	 * Created with the constructing thread's Looper, so every listener call posted through it runs
	 * on that thread. MediaReader must therefore be built on a thread that has a Looper, such as
	 * the main thread.
	 */
	Handler handler = new Handler();
	MediaPlayer iMediaPlayer = new MediaPlayer();
	OnCompletionListeneri completionListeneri;

	public MediaReader(OnCompletionListeneri completionListeneri) {
		this.completionListeneri = completionListeneri;
		iMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.post(new Runnable() {

					public void run() {
						completionListeneri.onerror();
					}
				});
				// Returning false makes MediaPlayer call the completion listener too, so an error
				// reaches the caller as onerror followed by onfinishi.
				return false;
			}
		});
		iMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						handler.post(new Runnable() {

							public void run() {
								completionListeneri.onfinishi();
							}
						});
					}
				});
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public interface OnCompletionListeneri {
		public void onfinishi();
		public void onerror();
	}

	public String getMp3Path(String url) {
		//首先判断缓存文件中有没有这个语音
		File file = new File(FileUtil.APP_ROOT_PATH + "/mp3Voice/"
				+ Md5Encode.MD5Encode(url) + ".mp3");
		// On a miss, the null return means the download is in progress rather than failed. If the
		// download succeeds the clip plays by itself, so start needs no second call.
		if (file.exists()) {
			return file.getAbsolutePath();
		} else {
			donewLoadMp3(url);
			return null;
		}
	}

	/**
	 * 通过URL地址获取网络上的文件流
	 * 
	 * @param urlstr
	 * @return
	 */
	public InputStream getInputStreamFormUrl(String urlstr) {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// Any failure yields null, including an HTTP error status, which makes getInputStream
			// throw.
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 下载文件
	 * 
	 * @param urlstr
	 * @return 下载后文件的File对象
	 */
	public File downFile(String urlstr, String path, String fileName) {
		InputStream inputStream = null;
		FileUtils fileUtils = new FileUtils();
		inputStream = getInputStreamFormUrl(urlstr);
		if (inputStream == null) {

			return null;
		} else {
			// A write error deletes the partly written file and returns null.
			try {
				File resultFile = fileUtils.writeToSDfromInput(path, fileName,
						inputStream);
				return resultFile;
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 下载mp3文件
	 * 
	 * @param url
	 */

	private void donewLoadMp3(final String url) {
		new Thread(new Runnable() {

			public void run() {
				// Directory and name must match getMp3Path exactly, so the next request for this
				// URL finds the cached file.
				final File resultFile = downFile(
						url,

						FileUtil.APP_ROOT_PATH + "/mp3Voice/",

						Md5Encode.MD5Encode(url) + ".mp3");
				if (null != resultFile) {// 如果不为空就是下载成功了。
					handler.post(new Runnable() {

						public void run() {
							// release may have run during the download; this check then skips
							// playback.
							if (iMediaPlayer != null) {
								play(resultFile.getAbsolutePath());
							}
						}
					});

				}

			}
		}).start();

	}

	/**
	 * 播放音频文件
	 * 
	 * @param path
	 */

	public void play(final String path) {
		new Thread(new Runnable() {

			public void run() {

				try {
					// reset returns the player to its idle state, which setDataSource requires
					// once a clip has already played. prepare blocks until the clip is loaded, so
					// this runs on a separate thread.
					iMediaPlayer.reset();
					iMediaPlayer.setDataSource(path);
					iMediaPlayer.prepare();
					iMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					handler.post(new Runnable() {

						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				} catch (SecurityException e) {
					handler.post(new Runnable() {

						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				} catch (IllegalStateException e) {
					handler.post(new Runnable() {

						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				} catch (IOException e) {
					handler.post(new Runnable() {

						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void start(String url) {
		String path = getMp3Path(url);
		if (path != null) {
			play(path);
		}
	}

	public void release() {
		if (iMediaPlayer.isPlaying()) {
			iMediaPlayer.stop();
		}
		iMediaPlayer.release();
		// Every other method uses iMediaPlayer, so release must be the last call on this reader.
		iMediaPlayer = null;
	}

	public boolean getisRuning() {
		return iMediaPlayer.isPlaying();
	}

	public void stop() {
		if (iMediaPlayer.isPlaying()) {
			iMediaPlayer.stop();
		}
		// onfinishi fires even when nothing was playing. It runs at once, so it resets the row that
		// was playing, not the one a caller starts next.
		completionListeneri.onfinishi();
	}
}
