// Stands in for the app's content servers www.songhall.example, www.karaoke-app.example, www.midi-service.example, www.upload-host.example, cdn.example, www.51kara.com and Qiniu's upload hosts upload.qiniu.com / up.qiniu.com.
package com.belnolia.stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One HTTP/1.1 server for all the app's hosts (reached through the JVM's HTTP proxy setting), plus
 * {@link LocalDns} for the Qiniu SDK, which resolves names itself. State lives in {@link Api} and is
 * loaded from stubs/server-data.json at every start. It is a plain socket server rather than
 * com.sun.net.httpserver because the Qiniu SDK needs the reply header spelled exactly "X-Reqid",
 * which that server rewrites to "X-reqid".
 */
public final class ContentServer {
	/** Host names the app uses. */
	public static final String[] HOSTS = { "www.songhall.example", "www.karaoke-app.example", "www.midi-service.example",
			"www.upload-host.example", "cdn.example", "www.51kara.com", "upload.qiniu.com", "up.qiniu.com" };

	private static ServerSocket socket;
	private static final List<ServerSocket> extra = new ArrayList<ServerSocket>();
	private static ExecutorService pool;
	private static Api api;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private ContentServer() {
	}

	/** Starts on 127.0.0.1:port (the app needs 80) with stubs/server-data.json, or -Dstub.data. */
	public static void start(int port) throws IOException {
		start(port, new File(System.getProperty("stub.data", "stubs/server-data.json")), InetAddress.getLoopbackAddress());
	}

	public static synchronized void start(int port, File dataFile, InetAddress bind) throws IOException {
		Api fresh;
		try {
			fresh = new Api(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
		} catch (org.json.JSONException e) {
			throw new IOException("bad data file " + dataFile, e);
		}
		requests.clear();
		if (socket != null && socket.getLocalPort() == port && socket.getInetAddress().equals(bind)) {
			api = fresh; // already listening there: a restart with new data
			return;
		}
		stop();
		api = fresh;
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ContentServer");
			t.setDaemon(true);
			return t;
		});
		socket = listen(port, bind);
		LocalDns.start(HOSTS);
	}

	/** Answers on a further port too, e.g. 80 for the Qiniu SDK, which connects directly, not through the proxy. */
	public static synchronized void alsoListen(int port) throws IOException {
		extra.add(listen(port, InetAddress.getLoopbackAddress()));
	}

	private static ServerSocket listen(int port, InetAddress bind) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(bind, port), 50);
		final ExecutorService workers = pool;
		workers.execute(() -> {
			while (!server.isClosed()) {
				try {
					final Socket s = server.accept();
					workers.execute(() -> serve(s));
				} catch (IOException e) {
					if (!server.isClosed())
						e.printStackTrace();
				}
			}
		});
		return server;
	}

	public static synchronized void stop() {
		LocalDns.stop();
		for (ServerSocket s : extra)
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		extra.clear();
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
			pool.shutdownNow();
			socket = null;
		}
		ContentServer.class.notifyAll();
	}

	/** Test hook: billing state. The server answers unpaid until a test sets it. */
	public static void setPaid(boolean paid) {
		api.setPaid(paid);
	}

	/** "METHOD host path?query" of every request since start, oldest first. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Standalone: ContentServer [port=80] [data file=stubs/server-data.json] [bind address=127.0.0.1]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File data = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
		start(port, data, args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress());
		System.out.println("content server on port " + port + " with " + data);
		synchronized (ContentServer.class) {
			while (socket != null)
				try {
					ContentServer.class.wait();
				} catch (InterruptedException e) {
					return;
				}
		}
	}

	// ------------------------------------------------------------------ HTTP

	/** One request per connection: read it, answer, close. */
	private static void serve(Socket s) {
		// Unlike an HTTP/1.1 server's default of keeping connections open, this stub handles one
		// request per connection and sends Connection: close, so each client request needs a new
		// connection.
		try (Socket conn = s) {
			conn.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(conn.getInputStream());
			OutputStream out = conn.getOutputStream();
			String[] line = readLine(in).split(" ");
			if (line.length < 3)
				return;
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
				if (h.indexOf(':') > 0)
					headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			if ("100-continue".equalsIgnoreCase(headers.get("expect")))
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? readChunked(in)
					: readN(in, Integer.parseInt(headers.getOrDefault("content-length", "0").trim()));
			Api.Reply r;
			try {
				URI uri = new URI(line[1]); // absolute when it comes through the proxy setting
				String host = String.valueOf(headers.getOrDefault("host", uri.getHost())).replaceFirst(":\\d+$", "").toLowerCase();
				String path = uri.getRawPath(), query = uri.getRawQuery();
				requests.add(line[0] + " " + host + " " + path + (query == null ? "" : "?" + query));
				Map<String, String> form = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				String type = String.valueOf(headers.get("content-type"));
				if (type.toLowerCase().startsWith("multipart/"))
					multipart(body, type, form, files);
				else
					form.putAll(form(new String(body, StandardCharsets.UTF_8)));
				r = route(line[0], host, path, form(query == null ? "" : query), form, files);
			} catch (Exception e) {
				e.printStackTrace();
				r = new Api.Reply(500, "text/plain", new byte[0]);
			}
			// Any status other than 200, 404 or 401 gets the reason text "Error" here, rather than
			// the phrase the HTTP standard gives for that code.
			String reason = r.code == 200 ? "OK" : r.code == 404 ? "Not Found" : r.code == 401 ? "Unauthorized" : "Error";
			out.write(("HTTP/1.1 " + r.code + " " + reason + "\r\nContent-Type: " + r.type + "\r\nContent-Length: "
					+ r.body.length + "\r\nX-Reqid: " + Long.toHexString(System.nanoTime()) + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			if (!line[0].equals("HEAD"))
				out.write(r.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
			if (c != '\r')
				b.write(c);
		return b.toString("ISO-8859-1");
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int got = 0, r; got < n; got += r)
			if ((r = in.read(b, got, n - got)) < 0)
				throw new IOException("body ended early");
		return b;
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
			b.write(readN(in, n));
		while (!readLine(in).isEmpty()) // trailers
			;
		return b.toByteArray();
	}

	private static Api.Reply route(String method, String host, String path, Map<String, String> q,
			Map<String, String> form, Map<String, byte[]> files) throws Exception {
		String m = String.valueOf(q.get("m")), a = String.valueOf(q.get("a"));
		if (method.equals("POST")) {
			if (path.equals("/songhall_app/index.php"))
				return api.call(m, a, form, files);
			if (path.equals("/songhall/client/kketv/appUpdatePermit.php"))
				return api.appUpdate();
			if (path.equals("/app/index.php") && m.equals("Qiniu") && a.equals("getUploadToken"))
				return api.uploadToken(form);
			if (path.equals("/app/index.php") && m.equals("Common"))
				return api.common(a);
			if (path.equals("/") && form.containsKey("token"))
				return api.qiniuUpload(form, files);
		}
		if (method.equals("GET") || method.equals("HEAD")) {
			byte[] b = api.file(URLDecoder.decode(path, "UTF-8"));
			if (b != null)
				return new Api.Reply(200, contentType(path), b);
		}
		return new Api.Reply(404, "text/plain; charset=utf-8", ("no " + path + " on " + host).getBytes(StandardCharsets.UTF_8));
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		// A .jpg path is served as image/png in this stub, not as the image/jpeg type for JPEG
		// files.
		if (p.endsWith(".png") || p.endsWith(".jpg"))
			return "image/png";
		if (p.endsWith(".mp3"))
			return "audio/mpeg";
		if (p.endsWith(".txt"))
			return "text/plain; charset=utf-8";
		if (p.endsWith(".html"))
			return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	/** Text parts go to form (UTF-8), parts with a filename go to files. */
	private static void multipart(byte[] body, String type, Map<String, String> form, Map<String, byte[]> files) {
		String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = headers.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
			if (name.equals(headers))
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.matches("(?is).*\\bfilename=.*"))
				files.put(name, bytes);
			else
				form.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
