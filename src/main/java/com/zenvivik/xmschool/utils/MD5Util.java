/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters. It returns an empty
 * string if the digest or the encoding is unavailable.
 */
package com.zenvivik.xmschool.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5Util {

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String string2MD5(String inStr) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A null inStr throws here, because neither catch clause handles that exception.
			byte[] md5Bytes = md5.digest(inStr.getBytes("UTF-8"));
			StringBuilder hexValue = new StringBuilder();
			for (byte b : md5Bytes) {
				// Masking gives the unsigned value 0–255, so negative bytes don't turn into long
				// ffffff.. strings.
				int val = b & 0xff;
				// A zero is padded in front of single-digit values so each byte gives exactly two
				// characters, for example 0x0a becomes "0a".
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
