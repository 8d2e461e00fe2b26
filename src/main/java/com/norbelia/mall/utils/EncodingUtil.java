/*
 * Computes MD5 digests as lowercase hex and URL-decodes strings, both over UTF-8.
 */
package com.norbelia.mall.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码工具
 */
public class EncodingUtil {

	/** UTF-8 字节的 MD5，小写十六进制 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte into 0-255 (-1 → 255 → "ff") and %02x keeps a
				// leading zero (10 → "0a"), so 16 digest bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** URL 解码 (UTF-8)；null 原样返回 */
	public static String urlDeocde(String str) {
		if (str == null)
			return null;
		try {
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
