/*
 * Holds one AsyncHttpClient shared by all callers, plus a blocking multipart upload. getClient
 * creates the client once and re-reads the JVM proxy properties on every call, applying a change
 * only when host and port differ from the last seen pair. UploadDataImage posts form fields and
 * images to XmConfig.addCommentIpAdr plus a method name, then decodes the Base64 reply as GBK XML
 * and pulls out its code element. readFile and readAll load the bytes it needs and close their
 * streams.
 */
package com.zenvivik.xmschool.net;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求工具：共用的异步客户端和同步的文件上传
 */
public class HttpUtil {
	private static AsyncHttpClient client;
	/**
	 * The last applied "host:port" pair. Starting empty forces the first getClient call to apply
	 * the settings.
	 */
	private static String proxy = "";

	/**
	 * 共用的异步客户端；设置了 http.proxyHost / http.proxyPort 时经该代理访问。
	 * URL 原样发出：不重新编码，参数值的 Base64 中的 '+' 不会变成空格
	 */
	public static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setURLEncodingEnabled(false);
		}
		String host = System.getProperty("http.proxyHost", "");
		String port = System.getProperty("http.proxyPort", "80");
		// With no properties set the pair is ":80", so the first call removes any default proxy.
		// Later calls skip this block until a property changes, for example to "h:8080", which
		// then sets that proxy.
		if (!proxy.equals(host + ":" + port)) {
			proxy = host + ":" + port;
			if (host.length() > 0) {
				client.setProxy(host, Integer.parseInt(port.trim()));
			} else {
				client.getHttpClient().getParams().removeParameter("http.route.default-proxy");
			}
		}
		return client;
	}

	/**
	 * 同步上传表单和图片（multipart/form-data），须在子线程调用
	 * @return {code, xml}，失败时为 {"", null}
	 */
	public static String[] UploadDataImage(String method, HashMap<String, String> params,
			Bitmap[] bitmaps, String[] names, String[] paths) {
		// The boundary includes the current time in milliseconds, so it changes with each upload.
		String boundary = "----xmschool" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(XmConfig.addCommentIpAdr + method).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A null value is sent as an empty field.
					String value = e.getValue() == null ? "" : e.getValue();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
				}
			}
			for (int i = 0; names != null && i < names.length; i++) {
				// A blank name skips that index entirely, including its path and bitmap.
				if (names[i] == null || names[i].length() == 0) {
					continue;
				}
				// paths and bitmaps are matched to names by index and may be shorter than names,
				// or null.
				String path = paths != null && i < paths.length ? paths[i] : null;
				byte[] data = readFile(path);
				String fileName = path == null ? names[i] + ".jpg" : new File(path).getName();
				// A readable file always wins over the bitmap at the same index. The bitmap is
				// sent as JPEG at quality 90 and named after the field.
				if (data == null && bitmaps != null && i < bitmaps.length && bitmaps[i] != null) {
					// 文件读不到时上传内存中的图片
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmaps[i].compress(Bitmap.CompressFormat.JPEG, 90, bos);
					data = bos.toByteArray();
					fileName = names[i] + ".jpg";
				}
				// With neither a file nor a bitmap, the field is left out.
				if (data == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names[i]
						+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				out.write(data);
				out.write("\r\n".getBytes());
			}
			out.write(("--" + boundary + "--\r\n").getBytes());
			out.close();
			// Any status other than 200 gives the same {"", null} result as an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new String[] { "", null };
			}
			// The body is read whole, trimmed, Base64-decoded and read as GBK text.
			String xml = new String(Base64.decode(new String(readAll(conn.getInputStream())).trim()), "GBK");
			// The code is the text between the first <code> and </code>, for example "1" from
			// "<code>1</code>". A reply without these tags makes substring throw, which the catch
			// turns into {"", null}.
			String code = xml.substring(xml.indexOf("<code>") + 6, xml.indexOf("</code>"));
			return new String[] { code, xml };
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] { "", null };
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readFile(String path) {
		// A null, empty or non-regular path gives null, and so does a read error.
		if (path == null || path.length() == 0 || !new File(path).isFile()) {
			return null;
		}
		try {
			return readAll(new FileInputStream(path));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
		return bos.toByteArray();
	}
}
