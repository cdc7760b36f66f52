/*
 * Acts as one or more phones on loopback addresses that talk to the running TV app. Each Phone
 * sends UDP messages to the TV's receiver, either as Tools.toByteArray output or as JSON when it
 * plays an iOS phone; it collects the TV's UDP replies in an inbox and accepts files the TV pushes
 * to it over TCP. Tests start the home screen and connect a phone, then wait for reply types with
 * await to check ordering, the queue and history lists, playback controls, graffiti upload,
 * account sync, the silence timeout and bad input. closePhones closes every phone's sockets after
 * each test and removes it from the static PhoneLineService.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.Services;
import com.belnolia.LoudSpeakerKaraoke.module.NativePath;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.service.PhoneLineService;
import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.tool.JsonParser;
import com.belnolia.servercase.tool.Tools;
import com.belnolia.servercase.udp.UdpReceive;
import com.belnolia.servercase.udp.domain.UdpMessage;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The phone remote control: a phone on the loopback speaks the TV's UDP/TCP protocol. */
public class PhoneRemoteTest extends SongsTestBase {
	/**
	 * Every phone a test creates is kept here so that all of them are closed after the test.
	 */
	private final List<Phone> phones = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		// Test JVMs running side by side on this machine scan the same low ports, so the TV sends
		// from a port the kernel hands out (its own scan would have picked any free port).
		if (Constant.UDP_SEND_PORT == 0) {
			// Runs only while the field is zero: the chosen port stays in the static field for
			// later tests in this JVM, and the socket is closed at once so the TV can bind that
			// port.
			try (DatagramSocket s = new DatagramSocket(0)) {
				Constant.UDP_SEND_PORT = s.getLocalPort();
			}
		}
		// animation frames follow the test's clock (the flowers animate without end while shown)
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void closePhones() {
		for (Phone p : phones) {
			p.close();
			// PhoneLineService is static, so without this removal the phone would still count as
			// connected in the next test.
			PhoneLineService.removePhone(p.address.getHostAddress());
		}
	}

	@Test
	public void phoneDiscoversConnectsAndReceivesSongDb() throws Exception {
		ActivityMain home = startHome();
		// the TV's song list merged with local songs, as after an import from a USB drive
		File db = new File(IMKSystem.ResFilePath, "skymBig.db");
		Files.copy(new File(IMKSystem.ResFilePath, "skym.db").toPath(), db.toPath());
		Phone phone = phone("127.0.0.1", false);
		phone.send(UdpMessage.MSG_TYPE_ASK_ONLINE, null);
		// The online reply, type 52, carries the TV's user id as a string.
		assertEquals(UserUtil.m_UserId + "", JsonParser.parseOnLineResult(phone.await(52).getBody()).get("userid"));
		// connect returns the queue count, which is 0 while nothing is ordered.
		assertEquals("0", phone.connect());
		// The TV pushes its song DB to the phone's TCP receiver; the test waits up to 20 s for the
		// whole file, which must match the merged skymBig.db.
		assertArrayEquals(Files.readAllBytes(db.toPath()), phone.files.poll(20, TimeUnit.SECONDS));
		// an iOS phone speaks JSON and is answered in JSON
		phone("127.0.0.2", true).connect();
		TextView count = home.findViewById(R.id.main_icon_phone_view);
		// The phone counter shows both phones.
		assertEquals("2", count.getText().toString());

		phone.send(UdpMessage.MSG_TYPE_DISCONNECT, null);
		// After the disconnect and 500 ms, the counter drops to 1.
		run(500);
		assertEquals("1", count.getText().toString());
	}

	@Test
	public void phoneOrdersReadsAndDeletesQueue() throws Exception {
		startHome();
		Phone phone = phone("127.0.0.1", false);
		phone.connect();
		phone.order("10001");
		phone.order("10002");
		List<Map<String, String>> queue = phone.queue();
		assertEquals("[10001, 10002]", ids(queue));

		// Deletes by sending the first queue entry back as a one-element JSON array; a type 44
		// message follows.
		phone.send(UdpMessage.MSG_TYPE_DELETE_ORDER_SONG, JsonParser.parseToJsonArray(queue.subList(0, 1)));
		phone.await(44);
		assertEquals("[10002]", ids(phone.queue()));
		phone.send(UdpMessage.MSG_TYPE_GET_ORDER_SONG_COUNT, null);
		// Type 46 holds the count, which is now 1.
		assertEquals("1", JsonParser.parseOrderCountResult(phone.await(46).getBody()).get("count"));
	}

	@Test
	public void phoneIsToldWhenTheTvQueueChanges() throws Exception {
		ActivityMain home = startHome();
		Phone phone = phone("127.0.0.1", false);
		phone.connect();
		ActivitySongSearch search = menu(home, R.id.menu_song_search, ActivitySongSearch.class);
		run(500);
		// Drains the socket and clears the inbox, so the next type 44 can only come from the add
		// made on the TV below.
		phone.drain();
		phone.inbox.clear();
		// Adds the first row of the search list with its ADD icon on the TV itself.
		icon((MKSpecialList) search.findViewById(R.id.specialListAllSong), 1, ADD);
		phone.await(44);
		assertEquals(1, phone.queue().size());
	}

	@Test
	public void phoneDrivesTheSongBeingSung() throws Exception {
		ActivityMain home = startHome();
		Phone phone = phone("127.0.0.1", false);
		phone.connect();
		phone.order("10001");
		phone.order("10002");
		Map<String, String> second = phone.queue().get(1);
		// Sends the song id together with the random value of the queued entry.
		phone.send(UdpMessage.MSG_TYPE_PLAY_SONG, json("songid", "10002", "songname", "", "singer", "", "url", "", "random", second.get("random")));
		// Waits up to 5 s for the player screen to be started.
		for (int i = 0; i < 50 && shadowOf(home).peekNextStartedActivity() == null; i++) {
			run(100);
		}
		ActivityPlayer player = next(home, ActivityPlayer.class);
		phone.await(93);
		phone.send(UdpMessage.MSG_TYPE_GET_HISTORY_SONG_LIST, json("page", "0", "pagesize", "10"));
		// Playing moves 10002 from the queue into the history list (type 92) and leaves 10001
		// queued.
		assertEquals("[10002]", ids(songs(phone.await(92))));
		assertEquals("[10001]", ids(phone.queue()));

		View flowers = player.findViewById(R.id.activity_player_flower);
		assertEquals(View.INVISIBLE, flowers.getVisibility());
		phone.send(UdpMessage.MSG_TYPE_CHANGE_MIC_VOL, json("vol", "80"));
		phone.send(UdpMessage.MSG_TYPE_APPLAUSE, null);
		phone.send(UdpMessage.MSG_TYPE_FLOWER, null);
		run(500);
		// The player engine registered under "player" records the mic volume and the effect
		// played.
		PlayerEngine engine = Services.find("player");
		assertEquals("80", engine.vol("mic1"));
		assertEquals(NativePath.getApplauseFilePath(player), engine.effect());
		// The effect file played matches the applause asset byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/Res/guzhang.mp3").toPath()), Files.readAllBytes(new File(engine.effect()).toPath()));
		assertEquals(View.VISIBLE, flowers.getVisibility());

		ImageView picture = player.findViewById(R.id.player_tuya);
		Drawable before = picture.getDrawable();
		// Uploads a 64 by 48 PNG over TCP, then waits up to 5 s for the graffiti view to show a
		// new drawable, which must be 64 pixels wide.
		phone.upload(png());
		for (int i = 0; i < 100 && (picture.getDrawable() == before || picture.getDrawable() == null); i++) {
			run(50);
		}
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void phoneSyncsItsAccountToTheTv() throws Exception {
		ActivityMain home = startHome();
		Phone phone = phone("127.0.0.1", false);
		phone.connect();
		// Sync sends account 10002 with the MD5 of its password as lower-case hex.
		phone.send(UdpMessage.MSG_TYPE_ASK_SYNC, json("userid", "10002", "pwd", md5("bob-pwd"), "devinfo", "phone"));
		phone.await(12);
		TextView nick = home.findViewById(R.id.main_nickname_view);
		// Waits up to 10 s for the status bar nickname to become the synced account's name.
		for (int i = 0; i < 100 && !"阿杰".equals(nick.getText().toString()); i++) {
			run(100);
		}
		assertEquals(10002, UserUtil.m_UserId);
		assertEquals("阿杰", nick.getText().toString());
	}

	@Test
	public void silentPhoneIsDroppedAfterFiveMinutes() throws Exception {
		ActivityMain home = startHome();
		Phone alive = phone("127.0.0.1", false);
		alive.connect();
		phone("127.0.0.2", false).connect();
		TextView count = home.findViewById(R.id.main_icon_phone_view);
		assertEquals("2", count.getText().toString());
		// both last heard from six minutes ago (the phones' times are wall-clock times, which do
		// not follow the looper's clock here)
		for (PhoneInfo p : PhoneLineService.getPhoneList()) {
			// 6 × 60 × 1000 = 360000 ms ago, more than the five minutes (300000 ms) allowed.
			p.setTime(System.currentTimeMillis() - 6 * 60 * 1000);
		}
		// Only the alive phone reports in, which refreshes its time; the other phone stays six
		// minutes old.
		alive.send(UdpMessage.MSG_TYPE_UPDATE_OBLINE, null);
		// Advances the looper's clock by two minutes so the TV's timeout check runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		alive.await(53);
		assertEquals("1", count.getText().toString());
		assertNotNull(PhoneLineService.getPhone("127.0.0.1"));
	}

	@Test
	public void malformedDatagramIsIgnored() throws Exception {
		startHome();
		Phone phone = phone("127.0.0.1", false);
		phone.connect();
		// Sends an unterminated JSON fragment; the count query after it must still be answered,
		// with 0.
		phone.sendRaw("{\"msgType\":".getBytes());
		phone.send(UdpMessage.MSG_TYPE_GET_ORDER_SONG_COUNT, null);
		assertEquals("0", JsonParser.parseOrderCountResult(phone.await(46).getBody()).get("count"));
	}

	private Phone phone(String ip, boolean apple) throws IOException {
		Phone p = new Phone(ip, apple);
		phones.add(p);
		return p;
	}

	private static String json(String... keysAndValues) {
		// Pairs the arguments as key, value, key, value, so json("vol", "80") gives keys {vol} and
		// values {80}; the integer halving drops an odd last argument.
		String[] keys = new String[keysAndValues.length / 2];
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keysAndValues[2 * i];
			values[i] = keysAndValues[2 * i + 1];
		}
		return JsonParser.parseToJsonObject(keys, values);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> songs(UdpMessage list) {
		// Reads the data list from a song-list reply; a missing list becomes an empty one.
		Object data = JsonParser.parseOrderSongListResult(list.getBody()).get("data");
		return data == null ? new ArrayList<>() : (List<Map<String, String>>) data;
	}

	private static String ids(List<Map<String, String>> songs) {
		// Song ids in order, in the form "[10001, 10002]".
		List<String> ids = new ArrayList<>();
		for (Map<String, String> s : songs) {
			ids.add(s.get("songid"));
		}
		return ids.toString();
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			// Two lower-case hex digits per byte, so the 16-byte digest gives 32 characters.
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	private static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 64 by 48 RGB image, encoded as PNG.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The TV's UDP port, once its receiver has opened it (the next free port when 2425 is taken). */
	private int tvUdpPort() {
		Object receive = ReflectionHelpers.getStaticField(UdpReceive.class, "m_Instance");
		// Polls the receiver singleton's m_Socket for up to 10 s before reading the port.
		for (int i = 0; i < 100 && ReflectionHelpers.getField(receive, "m_Socket") == null; i++) {
			run(100);
		}
		return Constant.UDP_SERVER_PORT;
	}

	/** A phone: a UDP socket and a TCP file receiver on a loopback address. */
	class Phone {
		final InetAddress address;
		final boolean apple;
		final DatagramSocket udp;
		final ServerSocket tcp;
		final List<UdpMessage> inbox = new ArrayList<>();
		final LinkedBlockingQueue<byte[]> files = new LinkedBlockingQueue<>();

		Phone(String ip, boolean apple) throws IOException {
			this.address = InetAddress.getByName(ip);
			this.apple = apple;
			// Bound to a free port on this phone's own loopback address, so its datagrams leave
			// from that address; the 5 ms timeout lets drain stop as soon as nothing is waiting.
			udp = new DatagramSocket(0, address);
			udp.setSoTimeout(5);
			// A backlog of 5 on the same address; the TV pushes its files here.
			tcp = new ServerSocket(0, 5, address);
			// Accepts one connection at a time and queues its whole content, with a 10 s read
			// timeout; once close shuts the server socket, accept throws and the loop ends on
			// isClosed.
			Thread t = new Thread(() -> {
				while (!tcp.isClosed()) {
					try (Socket s = tcp.accept()) {
						s.setSoTimeout(10000);
						files.add(s.getInputStream().readAllBytes());
					} catch (IOException e) {
						// closed
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}

		void send(int type, String body) throws IOException {
			// The sender fields are this phone's address and its UDP and TCP ports; the receive
			// address is 127.0.0.1.
			UdpMessage m = new UdpMessage(address.getHostAddress(), "127.0.0.1", type, body, udp.getLocalPort(),
					tcp.getLocalPort());
			byte[] data;
			// An iOS phone sends the same six fields as one JSON object.
			if (apple) {
				String[] keys = {"sendIp", "udpPort", "tcpPort", "receiveIp", "msgType", "body"};
				String[] values = {m.getSendIp(), m.getUdpPort() + "", m.getTcpPort() + "", m.getReceiveIp(),
						type + "", body};
				data = JsonParser.parseToJsonObject(keys, values).getBytes();
			} else {
				// Other phones send Tools.toByteArray of the message; drain reads the replies to
				// them with ObjectInputStream.
				data = Tools.toByteArray(m);
			}
			sendRaw(data);
		}

		void sendRaw(byte[] data) throws IOException {
			// Each datagram goes to the loopback address at the TV's receive port, whatever the
			// phone's own address.
			udp.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), tvUdpPort()));
			run(100); // the TV opens its socket anew for each datagram
		}

		/** Connects; the TV answers with the number of ordered songs. */
		String connect() throws Exception {
			send(UdpMessage.MSG_TYPE_ASK_CONNECT, json("devinfo", "phone " + address.getHostAddress()));
			// Connect is answered with type 2 and then type 46, whose count is returned.
			await(2);
			return JsonParser.parseOrderCountResult(await(46).getBody()).get("count");
		}

		void order(String songId) throws Exception {
			send(UdpMessage.MSG_TYPE_ORDER_SONG, json("songid", songId, "songname", "", "singer", ""));
			// Each order is acknowledged with type 44 before the next one is sent.
			await(44);
		}

		List<Map<String, String>> queue() throws Exception {
			send(UdpMessage.MSG_TYPE_GET_ORDER_SONG_LIST, json("page", "0", "pagesize", "10"));
			// Asks for the first queue page of up to 10 entries, answered as type 43.
			return songs(await(43));
		}

		/** A picture over TCP, as the phone's graffiti. */
		void upload(byte[] picture) throws IOException {
			// Writes straight to the TV's TCP port on loopback; closing the socket ends the
			// picture.
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Constant.TCP_SERVER_PORT)) {
				s.getOutputStream().write(picture);
			}
		}

		/** Lets the TV run until it has sent this phone a message of the type. */
		UdpMessage await(int type) throws Exception {
			// Up to 100 rounds of drain and run(100), about 10 s in all; messages of other types
			// stay in the inbox for later calls.
			for (int i = 0; i < 100; i++) {
				drain();
				for (UdpMessage m : inbox) {
					if (m.getMsgType() == type) {
						// The method returns right after the removal, so the for-each never goes
						// on over the changed list.
						inbox.remove(m);
						return m;
					}
				}
				run(100);
			}
			throw new AssertionError("no message " + type + " from the TV");
		}

		private void drain() throws Exception {
			// 64 KiB holds any UDP payload; the buffer is reused, and each packet is parsed before
			// the next receive overwrites it.
			byte[] buf = new byte[65536];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					udp.receive(p);
				} catch (SocketTimeoutException e) {
					// The 5 ms socket timeout means nothing more is waiting.
					return;
				}
				if (apple) {
					inbox.add(JsonParser.parseApple(new String(p.getData(), 0, p.getLength())));
				} else {
					try (ObjectInputStream in = new ObjectInputStream(
							new ByteArrayInputStream(p.getData(), 0, p.getLength()))) {
						inbox.add((UdpMessage) in.readObject());
					}
				}
			}
		}

		void close() {
			udp.close();
			try {
				// Closing the server socket also ends the file receiver thread.
				tcp.close();
			} catch (IOException e) {
				// closed
			}
		}
	}
}
