/*
 * Builds a request URL by appending to the base URL the service method name, every parameter name
 * joined with "@@", and every parameter value Base64-encoded and joined with "@@".
 */
package com.zenvivik.xmschool.net;

import com.zenvivik.xmschool.utils.Base64;

import java.util.HashMap;

/**
 * @TODO 获取网络 请求所需的参数
 * */
public class XmRequestParameter {
	/**
	 * @TODO 用于拼装成网络要的Url
	 * @param restParas
	 *            需要传入的服务类方法名
	 * @param urlMap
	 *            需要传入的参数
	 * @return 返回网络参数值类型的拼接URl
	 * */
	public static String getRequestParameter(String baseUrl,
			String restParas, HashMap<String, String> urlMap) {
		String strUrl = baseUrl;
		String strName = "";
		String strValues = "";
		if (urlMap != null && urlMap.size() > 0) {
			for (String paramsName : urlMap.keySet()) {
				strName += paramsName + "@@";
				String paramsValue = urlMap.get(paramsName);
				strValues += Base64.encode(paramsValue.getBytes()) + "@@";
			}
		}
		// Names and values are filled in the same keySet pass, so the i-th name matches the i-th
		// value. An empty or null map gives "method1=m&ver=q&val=q", and a null value throws
		// NullPointerException at getBytes.
		strUrl += "method1=" + restParas + "&ver=" + strName +"q&val="+ strValues +"q";
		return strUrl;
	}
}
