package com.qualatec.j2me.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.SmsManager;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.R;
import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.worker.Worker;

import host.ContactsProvider;

import java.lang.reflect.Field;
import java.time.Duration;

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

/** Issue 7: the user API by name (Api.invokeApi), as scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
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
		assertEquals("5d41402abc4b2a76b9719d911017c592", user("getMD5Digest", "hello"));
		assertEquals("5d41402abc4b2a76b9719d911017c592", user("getMD5Digest", text));
	}

	/** Rule: the cipher round-trips with its key only. */
	@Test
	public void aesRoundTripsWithItsKeyOnly() {
		byte[] text = "secret text".getBytes();
		byte[] enc = (byte[]) user("AESEncrypt", text, "0123456789abcdef");
		assertEquals(16, enc.length);
		assertArrayEquals(text, (byte[]) user("AESDecrypt", enc, "0123456789abcdef"));
		byte[] wrong = (byte[]) user("AESDecrypt", enc, "fedcba9876543210");
		assertFalse(wrong != null && new String(wrong).equals("secret text"));
	}

	/** Rule: an unknown method name does nothing and gives null. */
	@Test
	public void unknownMethodGivesNull() {
		assertNull(user("noSuchMethod", "x"));
	}

	/** Records come as a script builds them: Object[] of strings. */
	@Test
	public void contactsAreAddedListedUpdatedAndDeleted() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		user("addContact", (Object) new Object[] {"Ann", "111:222"});
		String[] list = (String[]) user("getContactList");
		assertEquals("Ann", list[0]);
		assertEquals("111:222", list[2]);
		String id = list[1];
		user("updateContact", (Object) new Object[] {"Bob", id, "111:333"});
		assertArrayEquals(new String[] {"Bob", id, "111:333"}, (String[]) user("getContactList"));
		user("deleteContact", (Object) new Object[] {id});
		assertNull(user("getContactList"));
	}

	@Test
	public void smsReachesTheSmsManager() {
		assertEquals(Boolean.TRUE, user("sendSMS", "10086", "hi there"));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hi there", sms.getLastSentTextMessageParams().getText());
	}

	/** A sound from the assets plays, pauses, resumes, and plays the set count (3) before closing. */
	@Test
	public void soundPlaysPausesResumesAndLoopsSetCount() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(100, 0));
		user("startSound", "snd/tick.wav", "false", "3");
		MediaPlayer player = player();
		assertEquals(State.STARTED, shadowOf(player).getState());
		user("pauseSound");
		assertEquals(State.PAUSED, shadowOf(player).getState());
		user("startSound", "", "false", "-1");
		assertEquals(State.STARTED, shadowOf(player).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(State.STARTED, shadowOf(player).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(State.END, shadowOf(player).getState());
		assertNull(player());
	}

	/** A "file://" sound is read from the app's files, without the prefix. */
	@Test
	public void soundFromAFileIsLoaded() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(100, 0));
		Api.saveFile("tick.wav", Api.readResource("snd/tick.wav", null), false);
		user("initSound", "file://tick.wav");
		assertNotNull(player());
		user("stopSound");
	}

	@Test
	public void decimalSumsComeOutAsTheCodeComputesThem() {
		assertEquals("3.30", user("floatOperation", "1.1", "+", "2.2"));
		assertEquals("0.333", user("floatOperationByDecimals", "1", "/", "3", "3"));
		assertEquals(Boolean.TRUE, user("floatCompare", "1.5", ">", "1.25"));
	}

	@Test
	public void waitBarShowsAndGoes() {
		user("StartWaitBar");
		user("StartWaitBar");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(midlet.viewGroup.findViewById(R.id.waitbar));
		user("StopWaitBar");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(midlet.viewGroup.findViewById(R.id.waitbar));
	}

	private static MediaPlayer player() throws Exception {
		Field s = UserApiList.class.getDeclaredField("playSound");
		s.setAccessible(true);
		Field p = PlaySound.class.getDeclaredField("m_player");
		p.setAccessible(true);
		return (MediaPlayer) p.get(s.get(null));
	}

	private static Object user(String method, Object... args) {
		for (Object k : MtdpConfig.getUserApi().keySet())
			if (UserApiImpl.class.getName().equals(MtdpConfig.getUserApi().get(k)))
				return Api.invokeApi(k + "." + method, args);
		throw new AssertionError("no user api in config.xml");
	}
}
