/*
 * Thin wrapper over java.util.Base64 that encodes with the basic single-line encoder and decodes
 * with the lenient MIME decoder.
 */
package com.zenvivik.xmschool.utils;

/**
 * Base64 编码和解码（标准字母表，带补位，编码结果为一行）
 */
public class Base64 {

	/**
	 * 编码，结果不含换行
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解码，忽略换行等字母表以外的字符
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
