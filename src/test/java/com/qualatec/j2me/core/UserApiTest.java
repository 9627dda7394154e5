/*
 * Calls the user API by name through TestApp.user, as scripts do, against an activity started
 * fresh for each test. Results are compared with standard encodings and with Android services that
 * Robolectric shadows: Base64, MD5 and the AES cipher, a contacts provider, SMS, the media player,
 * network transfers that fail before connecting, decimal arithmetic on strings, and the wait bar
 * view. The sound player is read by reflection from UserApiList's static playSound field, and
 * tearDown resets the static Worker and Ui.
 */
package com.qualatec.j2me.core;

import static com.qualatec.j2me.TestApp.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.R;
import com.qualatec.j2me.network.NetworkResponse;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.worker.Worker;

import host.ContactsProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSmsManager;

/** The user API by name (Api.invokeApi), as scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
	/**
	 * Kept as a MainMIDlet so the tests can reach its viewGroup and its content resolver.
	 */
	private MainMIDlet midlet;

	@Before
	public void setUp() {
		midlet = Robolectric.buildActivity(M_meishimeikediyiqi.class).setup().get();
	}

	@After
	public void tearDown() {
		Worker.instance.stop();
		Ui.cleanUp();
	}

	@Test
	public void cryptoAndTextGiveStandardResults() {
		byte[] text = (byte[]) user("string2Bytes", "hello");
		assertEquals("aGVsbG8=", new String((byte[]) user("encodeBase64", text)));
		assertEquals("hello", user("bytes2String", user("decodeBase64", "aGVsbG8=".getBytes())));
		// The MD5 of the String and of its bytes agree, so both argument forms hash the same five
		// bytes.
		assertEquals("5d41402abc4b2a76b9719d911017c592", user("getMD5Digest", "hello"));
		assertEquals("5d41402abc4b2a76b9719d911017c592", user("getMD5Digest", text));
	}

	/** The cipher round-trips with its key only. */
	@Test
	public void aesRoundTripsWithItsKeyOnly() {
		byte[] text = "secret text".getBytes();
		byte[] enc = (byte[]) user("AESEncrypt", text, "0123456789abcdef");
		// The 11 bytes of "secret text" pad up to one 16-byte AES block, so the ciphertext is 16
		// bytes long.
		assertEquals(16, enc.length);
		assertArrayEquals(text, (byte[]) user("AESDecrypt", enc, "0123456789abcdef"));
		byte[] wrong = (byte[]) user("AESDecrypt", enc, "fedcba9876543210");
		// A wrong key may give null or other bytes; only getting the plaintext back would fail the
		// check.
		assertFalse(wrong != null && new String(wrong).equals("secret text"));
	}

	/** An unknown method name, or a user api that is not registered, does nothing and gives null. */
	@Test
	public void unknownMethodGivesNull() {
		assertNull(user("noSuchMethod", "x"));
		// Document is not registered as a user api here, so the name does not resolve and the call
		// gives null; the direct call gives false.
		assertNull(Api.invokeApi("Document.OpenDocument", new Object[] {"a.pdf", "pdf"}));
		assertFalse(Api.OpenDocument("a.pdf", "pdf"));
	}

	/** Records come as a script builds them: Object[] of strings. */
	@Test
	public void contactsAreAddedListedUpdatedAndDeleted() {
		// Registers the host ContactsProvider under the contacts authority so the API's resolver
		// queries land in it.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// The cast to Object passes the array as one varargs argument instead of spreading it into
		// two.
		user("addContact", (Object) new Object[] {"Ann", "111:222"});
		String[] list = (String[]) user("getContactList");
		// A record is three strings: name, id and numbers. The numbers field holds two slots split
		// by a colon, and "111:222" fills both.
		assertEquals("Ann", list[0]);
		assertEquals("111:222", list[2]);
		String id = list[1];
		user("updateContact", (Object) new Object[] {"Bob", id, "111:333"});
		assertArrayEquals(new String[] {"Bob", id, "111:333"}, (String[]) user("getContactList"));
		user("deleteContact", (Object) new Object[] {id});
		// Once the only contact is deleted, the list is null, not an empty array.
		assertNull(user("getContactList"));
	}

	/** A contact made on the phone with a mobile number only: the update writes the mobile slot's field to it. */
	@Test
	public void contactUpdateWritesEachNumberFromItsSlot() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		ContentResolver r = midlet.getContentResolver();
		ContentValues v = new ContentValues();
		// A raw contact is inserted first so that its id can link the phone Data row. Only a
		// TYPE_MOBILE number is given, and it reads back as ":222", so the mobile is the second
		// slot.
		v.put(Data.RAW_CONTACT_ID, ContentUris.parseId(r.insert(RawContacts.CONTENT_URI, new ContentValues())));
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, "222");
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		r.insert(Data.CONTENT_URI, v);
		String[] list = (String[]) user("getContactList");
		assertEquals(":222", list[2]);
		// Only the second slot changes, from 222 to 333, and that change must reach the existing
		// mobile row.
		user("updateContact", (Object) new Object[] {"Cy", list[1], ":333"});
		assertEquals(":333", ((String[]) user("getContactList"))[2]);
	}

	@Test
	public void smsReachesTheSmsManager() {
		// sendSMS answers Boolean.TRUE, and the shadow records the last message's address and
		// text.
		assertEquals(Boolean.TRUE, user("sendSMS", "10086", "hi there"));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hi there", sms.getLastSentTextMessageParams().getText());
	}

	/** A sound from the assets plays (its volume on both channels), pauses, resumes, and plays the set count (3) before closing. */
	@Test
	public void soundPlaysPausesResumesAndLoopsSetCount() throws Exception {
		// Every data source reports a 100 ms duration with no preparation delay, so three plays
		// take about 300 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(100, 0));
		// The path into the assets, "false" and the count "3" are all passed as strings, as a
		// script passes them.
		user("startSound", "snd/tick.wav", "false", "3");
		MediaPlayer player = player();
		assertEquals(State.STARTED, shadowOf(player).getState());
		sound().setSoundVolume(1);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
		user("pauseSound");
		assertEquals(State.PAUSED, shadowOf(player).getState());
		// An empty path with count -1 starts the paused player again instead of loading another
		// one.
		user("startSound", "", "false", "-1");
		assertEquals(State.STARTED, shadowOf(player).getState());
		// At 250 ms, inside the third 100 ms play, the player is still going. By 350 ms all three
		// plays have ended, the player is released to END and the field is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(State.STARTED, shadowOf(player).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(State.END, shadowOf(player).getState());
		assertNull(player());
	}

	/** A "file://" sound is read from the app's files, without the prefix; a missing one loads no player. */
	@Test
	public void soundFromAFileIsLoaded() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(100, 0));
		Api.saveFile("tick.wav", Api.readResource("snd/tick.wav", null), false);
		user("initSound", "file://tick.wav");
		assertNotNull(player());
		user("stopSound");
		user("initSound", "file://none.wav");
		assertNull(player());
	}

	/**
	 * With the network name "auto" and no screen to ask for the APN, no network can be made: a
	 * download, an upload and a script post each tell their callback that the connection failed
	 * (stage END, flag 0).
	 */
	@Test
	public void transfersThatCannotStartTellTheirCallback() {
		// Clears the UI so that no screen exists to ask for an APN when "auto" is chosen.
		Ui.cleanUp();
		user("changeNetWork", "auto", "30", "", "false");
		List<NetworkResponse> ends = new ArrayList<>();
		// mallocHandle gives an Integer handle that the transfer calls take in place of the
		// callback; each call adds its NetworkResponse to ends.
		Integer cb = SysApi.mallocHandle(new CallBack() {
			public boolean call(Object[] params) {
				return ends.add((NetworkResponse) params[0]);
			}

			public String getCallBackId() {
				return "t";
			}
		});
		// Numeric arguments go as strings, and the callback handle comes last.
		user("doDownload", "dl", "http://127.0.0.1/x", "0", "100", "0", cb);
		user("doUpload", "up", "x.bin", "http://127.0.0.1/x", "srv", new Hashtable<Object, Object>(), "k", "0", "100", "0", cb);
		Api.doPost("http://127.0.0.1/x", cb);
		// All three report without any looper idling, so ends already holds three responses right
		// after the calls.
		assertEquals(3, ends.size());
		for (NetworkResponse r : ends) {
			assertEquals(NetworkResponse.NETWORK_PARAM_TYPE_END, r.getParamType());
			assertEquals(0, r.getParam(NetworkResponse.NETWORK_PARAM_FLAG));
		}
	}

	@Test
	public void decimalSumsComeOutAsTheCodeComputesThem() {
		assertEquals("3.30", user("floatOperation", "1.1", "+", "2.2"));
		// The last argument sets the decimals, so 1 / 3 to three places gives "0.333".
		assertEquals("0.333", user("floatOperationByDecimals", "1", "/", "3", "3"));
		// results the float formatter prints with an exponent (7.0E-5, 2.0E7)
		assertEquals("0.0001", user("floatOperationByDecimals", "0.00005", "+", "0.00002", "4"));
		// 0.00005 + 0.00002 = 0.00007, which rounds to 0.0001 at four places, and 5000000 * 4
		// prints as the whole number 20000000; neither result keeps an exponent.
		assertEquals("20000000", user("floatOperation", "5000000", "*", "4"));
		assertEquals(Boolean.TRUE, user("floatCompare", "1.5", ">", "1.25"));
	}

	@Test
	public void waitBarShowsAndGoes() {
		// Called twice, the wait bar still ends up as a view that one StopWaitBar removes
		// completely.
		user("StartWaitBar");
		user("StartWaitBar");
		// Idles the main looper so posted view changes are applied before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(midlet.viewGroup.findViewById(R.id.waitbar));
		user("StopWaitBar");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(midlet.viewGroup.findViewById(R.id.waitbar));
	}

	private static PlaySound sound() throws Exception {
		// Reads UserApiList's private static playSound by reflection; every sound call shares that
		// one holder.
		Field s = UserApiList.class.getDeclaredField("playSound");
		s.setAccessible(true);
		return (PlaySound) s.get(null);
	}

	private static MediaPlayer player() throws Exception {
		// m_player is null when no sound is loaded and after the player has ended.
		Field p = PlaySound.class.getDeclaredField("m_player");
		p.setAccessible(true);
		return (MediaPlayer) p.get(sound());
	}
}
