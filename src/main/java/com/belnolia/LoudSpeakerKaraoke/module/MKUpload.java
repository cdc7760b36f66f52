/*
 * Builds a multipart body by hand over HttpURLConnection: the text fields, then the file streamed
 * in 8 KB chunks, then the closing boundary. It returns the reply body as a string.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data POST: every param as a text field, then the file as the part "file".
 */
public class MKUpload {
	/**
	 * The boundary is fixed when the class loads and is shared by every post, so it must not
	 * appear in any field value or in the file data.
	 */
	private static final String BOUNDARY = "----MKUpload" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	/** Returns the reply body; throws on a transport error or a reply other than 200. */
	public static String post(String filePath, String url, Map<String, String> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connection gets 10 s to open and 30 s for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each part is a delimiter line, its headers, a blank line, the value and a
					// CRLF; parts follow the map's iteration order.
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			File file = new File(filePath);
			// Only the last path element is sent as the filename.
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The CRLF ends the file data, and the delimiter with a trailing "--" marks the last
			// part.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any code other than 200 throws, including other 2xx codes.
				throw new Exception("upload reply code " + code);
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = reply.read(buffer)) > 0) {
					body.write(buffer, 0, len);
				}
			} finally {
				reply.close();
			}
			// The reply is decoded as UTF-8 whatever its headers say.
			return body.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including thrown errors.
			conn.disconnect();
		}
	}
}
