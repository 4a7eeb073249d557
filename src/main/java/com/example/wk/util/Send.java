package com.example.wk.util;

/** Receives a finished recording: the raw file, whether it completed, and its length in seconds. */
public interface Send {

	void onFinish(String pathName, boolean finish, int voiceLen);
}
