/*
 * Performs a blocking GET and returns the whole body decoded as UTF-8. Connect and read each time
 * out after ten seconds, and any failure, including an error status from getInputStream, reaches
 * the caller as an IOException.
 */
package db.op.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求
 */
public final class HttpUtil {

	/**
	 * 阻塞的GET请求, 返回响应内容; 失败时抛出异常
	 */
	public static String request(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The body is buffered whole before decoding, so a multi-byte character split across
			// two reads is not broken.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
