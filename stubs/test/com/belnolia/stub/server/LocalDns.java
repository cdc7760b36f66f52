// Stands in for the device's DNS server (net.dns1), which the Qiniu SDK's happy-dns asks over UDP instead of using the JVM resolver.
package com.belnolia.stub.server;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Answers A queries for the stand-in host names on 127.0.0.1:53 with a CNAME and an A record to
 * 127.0.0.1 (happy-dns rejects an answer without CNAME as hijacked, and any TTL above 3600), and
 * NXDOMAIN for every other name. The app reaches it when a test sets the system property
 * net.dns1 to 127.0.0.1 (ShadowSystemProperties.override).
 */
final class LocalDns {
	private static DatagramSocket socket;

	private LocalDns() {
	}

	static synchronized void start(String[] hosts) {
		stop();
		final Set<String> names = new HashSet<String>(Arrays.asList(hosts));
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 53));
		} catch (SocketException e) {
			System.err.println("LocalDns: cannot bind 127.0.0.1:53 (" + e + "); Qiniu uploads will not reach the stand-in");
			return;
		}
		final DatagramSocket s = socket;
		Thread t = new Thread(() -> {
			byte[] buf = new byte[512];
			while (!s.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()), names);
					if (reply != null)
						s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				} catch (Exception e) {
					if (!s.isClosed())
						e.printStackTrace();
				}
			}
		}, "LocalDns");
		t.setDaemon(true);
		t.start();
	}

	static synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	static byte[] answer(byte[] q, Set<String> names) {
		if (q.length < 17)
			return null;
		StringBuilder name = new StringBuilder();
		int i = 12;
		while (i < q.length && q[i] != 0) {
			int len = q[i] & 0xff;
			if (len > 63 || i + 1 + len > q.length)
				return null;
			name.append(name.length() > 0 ? "." : "").append(new String(q, i + 1, len, java.nio.charset.StandardCharsets.US_ASCII));
			i += 1 + len;
		}
		int end = i + 5; // zero byte, qtype, qclass
		if (end > q.length)
			return null;
		int qtype = ((q[i + 1] & 0xff) << 8) | (q[i + 2] & 0xff);
		boolean known = names.contains(name.toString().toLowerCase());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(q[0]);
		out.write(q[1]);
		out.write(0x81); // response, recursion desired
		out.write(known ? 0x80 : 0x83); // recursion available; NXDOMAIN for names not served here
		out.write(0);
		out.write(1);
		out.write(0);
		out.write(known && qtype == 1 ? 2 : 0);
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(q, 12, end - 12);
		if (known && qtype == 1) {
			byte[] target = encodeName("content-server.stub.example");
			record(out, new byte[] { (byte) 0xC0, 12 }, 5, target);
			record(out, target, 1, new byte[] { 127, 0, 0, 1 });
		}
		return out.toByteArray();
	}

	private static void record(ByteArrayOutputStream out, byte[] name, int type, byte[] data) {
		out.write(name, 0, name.length);
		out.write(0);
		out.write(type);
		out.write(0);
		out.write(1); // class IN
		out.write(new byte[] { 0, 0, 0x02, 0x58 }, 0, 4); // TTL 600 s
		out.write(data.length >> 8);
		out.write(data.length);
		out.write(data, 0, data.length);
	}

	private static byte[] encodeName(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String label : name.split("\\.")) {
			out.write(label.length());
			out.write(label.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, label.length());
		}
		out.write(0);
		return out.toByteArray();
	}
}
