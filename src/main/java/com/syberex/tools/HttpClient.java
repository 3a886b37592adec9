/*
 * Blocking HTTP helpers on HttpURLConnection. get and postCompressed both pass the connection to
 * read, which collects the whole response body into memory and disconnects even when reading
 * fails. On Android they have to run off the main thread.
 */
package com.syberex.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * 与广告服务器通信.
 */
public class HttpClient {

	/**
	 * 以 gzip 压缩方式 POST 数据，返回应答文本.
	 */
	public String postCompressed(String url, String data) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Encoding", "gzip");
		// The body is gzip-compressed and the header tells the server. Closing the gzip stream
		// writes its trailer, so that has to happen before the response is read.
		OutputStream out = new GZIPOutputStream(connection.getOutputStream());
		out.write(data.getBytes("UTF-8"));
		out.close();
		return new String(read(connection), "UTF-8");
	}

	/**
	 * GET 请求，返回应答内容.
	 */
	public byte[] get(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		try {
			// getInputStream throws for error statuses such as 404, so callers get an IOException
			// rather than an error page.
			return readStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 读完并关闭输入流.
	 */
	static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4096-byte chunks until the end of the stream, then closes it.
		for (int count; (count = in.read(buffer)) != -1;) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
