package com.example.wk.util;

import java.security.MessageDigest;

/** MD5 of a string as 32 lower-case hex digits (names the cached voice files). */
public class Md5Encode {

	public static String MD5Encode(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
