/*
 * Checks three helpers directly, without starting the app: Json pulls values out of a reply by
 * key, AES encrypts and decrypts with a text key, and MD5 digests a string or a file's bytes to
 * lowercase hex.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The rules that the app's own helper classes carry: reading replies, the request cipher, digests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassRulesTest {

	@Test
	public void jsonGivesOneValuePerKeyInKeyOrder() {
		String reply = "{\"status\":\"1\",\"items\":[1,2],\"name\":\"a%20b\"}";
		// Values come back in the order the keys were asked for, a missing key gives an empty
		// string, and an array keeps its JSON text.
		assertArrayEquals(new String[] {"a%20b", "1", "", "[1,2]"},
				new Json().getJSON(reply, new String[] {"name", "status", "missing", "items"}));
		// The extra true argument URL-decodes each value, turning %20 into a space.
		assertEquals("a b", new Json().getJSON(reply, new String[] {"name"}, true)[0]);
	}

	@Test
	public void aesRoundTripsOnlyWithItsKey() {
		String cipher = AES.encrypt("{\"t\":\"好歌\"}", "token-1");
		assertNotEquals("{\"t\":\"好歌\"}", cipher);
		assertEquals("{\"t\":\"好歌\"}", AES.decrypt(cipher, "token-1"));
		// A wrong key gives null rather than an exception or garbled text.
		assertNull(AES.decrypt(cipher, "token-2"));
		// An empty key still round-trips.
		assertEquals("plain", AES.decrypt(AES.encrypt("plain", ""), ""));
	}

	@Test
	public void md5OfStringAndFileAgree() throws Exception {
		File file = File.createTempFile("md5", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5string("abc"));
		// The file holds the same three bytes, so the file digest must equal the string digest.
		assertEquals(MD5.md5string("abc"), MD5.md5sum(file.getPath()));
	}
}
