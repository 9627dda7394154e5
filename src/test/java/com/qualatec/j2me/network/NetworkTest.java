/*
 * Exercises the networking layer against a local JDK HttpServer started on a free port before each
 * test. Its paths echo posts, serve ranges of a fixed 25000-byte body, redirect, or answer late.
 * setUp then starts the activity and, through EMULATOR_MODE and changeNetWork, sends all traffic
 * to that server, with its address as the gateway as well. Tests fire requests through scripts,
 * Api, user commands or KNetworkClient, and watch Rec callbacks, polling with waitFor because
 * callbacks arrive on other threads. tearDown stops the server, the Worker and the UI so no work
 * outlives a test.
 */
package com.qualatec.j2me.network;

import static com.qualatec.j2me.TestApp.user;
import static com.qualatec.j2me.TestApp.userId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.CallBack;
import com.qualatec.j2me.core.SysApi;
import com.qualatec.j2me.kvm.KVM;
import com.qualatec.j2me.kvm.PackageBuilder;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.worker.ThreadUploadTask;
import com.qualatec.j2me.worker.Worker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import host.ApnProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** HTTP with callbacks, ranged download, chunked upload, network settings, APN and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private HttpServer server;
	private String host;
	private ActivityController<M_meishimeikediyiqi> controller;
	private MainMIDlet midlet;
	/**
	 * Filled with the bytes of i * 7, so a misplaced or repeated range shows up when the pieces
	 * are joined and compared.
	 */
	private final byte[] big = new byte[25000];
	/**
	 * Synchronized because the server handlers add to it on pool threads while the test reads it.
	 */
	private final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<byte[]>());

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 7);
		// Port 0 picks a free port, and host is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// The reply is "got " plus the body, with an X-Echo header, so each response can be
		// matched to its request.
		server.createContext("/post", ex -> { byte[] b = ex.getRequestBody().readAllBytes(); bodies.add(b); ex.getResponseHeaders().add("X-Echo", "yes"); reply(ex, 200, ("got " + new String(b)).getBytes()); });
		HttpHandler ranged = ex -> {
			// The header has the form "bytes=from-to", and substring(6) drops "bytes=". For
			// "bytes=20000-29999", to becomes min(29999, 24999) = 24999, so 5000 bytes are sent
			// with 206.
			String[] r = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
			int from = Integer.parseInt(r[0]), to = Math.min(Integer.parseInt(r[1]), big.length - 1);
			// A start at or past the end gets 416 and no body.
			if (from >= big.length) { reply(ex, 416, new byte[0]); return; }
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + big.length);
			reply(ex, 206, Arrays.copyOfRange(big, from, to + 1));
		};
		server.createContext("/big", ranged);
		// Each range first waits 1200 ms, most of a two-second timeout.
		server.createContext("/slowbig", ex -> { sleep(1200); ranged.handle(ex); });
		server.createContext("/old", ex -> { ex.getResponseHeaders().add("Location", "http://moved.test/new"); reply(ex, 308, new byte[0]); });
		// Answers with the X-Online-Host header it received, which shows the host a redirected
		// request was meant for.
		server.createContext("/new", ex -> reply(ex, 200, ("moved to " + ex.getRequestHeaders().getFirst("X-Online-Host")).getBytes()));
		// This is slower than the one-second timeout set in timeoutEndsWith504.
		server.createContext("/slow", ex -> { sleep(2500); reply(ex, 200, "late".getBytes()); });
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();

		controller = Robolectric.buildActivity(M_meishimeikediyiqi.class).setup();
		midlet = controller.get();
		// requests go straight to the local server or through it as the "gateway", never elsewhere
		MtdpConfig.setAttribute("EMULATOR_MODE", "true");
		user("SetNetWorkType", "wifi");
		// changeNetWork takes the APN name, the timeout in seconds (30 here, 1 and 2 in the
		// timeout tests) and the local server as the gateway.
		user("changeNetWork", "cmnet", "30", host, "false");
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Stops the worker so its threads do not carry tasks into the next test.
		Worker.instance.stop();
		Ui.cleanUp();
	}

	/** A script posts through Api.doPost and its callback function sees STATUS, ERRCODE, END with the content. */
	@Test
	public void scriptPostGetsCallbackWithStatusSizeAndContent() throws Exception {
		PackageBuilder p = new PackageBuilder();
		// Ids are bound first so the code below can use them. createCallBack, invokeApi, doPost,
		// getVar and setVar are called statically, while getParamType and append are called on
		// objects.
		int cb = p.api("com_qualatec_j2me_core_Api_createCallBack_StringStringAObject_Integer");
		int inv = p.api("com_qualatec_j2me_core_Api_invokeApi_StringAObject_Object");
		int post = p.api("com_qualatec_j2me_core_Api_doPost_StringABInteger_V");
		int getVar = p.api("com_qualatec_j2me_core_Api_getVar_String_Object");
		int setVar = p.api("com_qualatec_j2me_core_Api_setVar_StringObject_V");
		int type = p.api("com_qualatec_j2me_network_NetworkResponse_getParamType_I");
		int append = p.api("java_lang_StringBuffer_append_I_StringBuffer");
		// createCallBack("net", "onNet", null) is stored in local 0. invokeApi then runs the
		// user's string2Bytes on the array {"hello"}, built with raw opcodes, and doPost takes the
		// URL, those bytes and the handle.
		p.function("main", "()V", 1, 7, p.code().ldc(p.str("net")).ldc(p.str("onNet")).op(PackageBuilder.ACONST_NULL)
				.invokestatic(cb).astore(0).ldc(p.str("http://" + host + "/post"))
				.ldc(p.str(userId() + ".string2Bytes")).iconst(1).op(189).u2(0).op(PackageBuilder.DUP).iconst(0)
				.ldc(p.str("hello")).op(83).invokestatic(inv).aload(0).invokestatic(post).op(PackageBuilder.RETURN));
		// onNet appends args[0]'s param type to the "stages" StringBuffer and drops append's
		// return value. It then saves args[0] as "last".
		p.function("onNet", "([Ljava/lang/Object;)V", 1, 4, p.code().ldc(p.str("stages")).invokestatic(getVar)
				.aload(0).iconst(0).op(50).invokevirtual(type).invokevirtual(append).op(PackageBuilder.POP)
				.ldc(p.str("last")).aload(0).iconst(0).op(50).invokestatic(setVar).op(PackageBuilder.RETURN));
		p.load();
		StringBuffer stages = new StringBuffer();
		Api.setVar("stages", stages);
		KVM.executeVoidMethod("main", null);

		// Waits for the 4, then checks that the whole sequence was 1, 2, 4.
		waitFor(() -> stages.toString().endsWith("4"));
		assertEquals("124", stages.toString());
		NetworkResponse r = (NetworkResponse) Api.getVar("last");
		assertEquals(200, r.getResponseCode());
		// The total is the length of "got hello": 9.
		assertEquals(9, r.getParam(NetworkResponse.NETWORK_PARAM_TOTAL));
		assertEquals("got hello", new String(r.getContent()));
		assertEquals("hello", new String(bodies.get(0)));
		assertEquals("yes", r.getHeaderField("X-Echo"));
		assertTrue(Collections.list(r.getHeaderFieldEnumeration()).toString().toLowerCase().contains("x-echo"));
	}

	/** Posts that overlap (more than the pool has threads) share one network: each ends with the END stage and its own content. */
	@Test
	public void overlappingPostsEachEndWithTheirOwnContent() throws Exception {
		// 24 posts, each with its own handle and Rec, so a response delivered to the wrong
		// callback shows up as wrong content.
		Rec[] recs = new Rec[24];
		for (int i = 0; i < recs.length; i++) {
			recs[i] = new Rec();
			Api.doPost("http://" + host + "/post", ("n" + i).getBytes(), SysApi.mallocHandle(recs[i]));
		}
		for (int i = 0; i < recs.length; i++) {
			Rec rec = recs[i];
			waitFor(() -> rec.contents.size() > 0);
			// Each Rec must see its own number echoed: post 5 gets "got n5".
			assertEquals("got n" + i, new String(rec.contents.get(0)));
		}
	}

	/** HTTP error codes reach their branches: a 404 ends the request, a range past the end gives empty content. */
	@Test
	public void httpErrorCodesReachTheirBranches() {
		// A direct request: the response is returned rather than passed to a callback.
		NetworkResponse r = KNetworkClient.instance.doPost("http://" + host + "/missing");
		assertEquals(404, r.getResponseCode());
		assertEquals(NetworkResponse.NETWORK_PARAM_TYPE_END, r.getParamType());
		// Offset big.length makes the range start at 25000, past the last byte, so the server
		// answers 416.
		r = KNetworkClient.instance.doPost("http://" + host + "/big", null, big.length);
		assertEquals(416, r.getResponseCode());
		assertEquals(0, r.getContent().length);
	}

	/** doDownload fetches range after range (206) until the whole body has arrived. */
	@Test
	public void rangedDownloadArrivesInPiecesAndCompletes() throws Exception {
		Rec rec = new Rec();
		// "10000" is the range size: 25000 bytes arrive as pieces of 10000, 10000 and 5000.
		user("doDownload", "dl", "http://" + host + "/big", "0", "10000", "20", SysApi.mallocHandle(rec));
		waitFor(() -> rec.total() >= big.length);
		assertEquals(Arrays.asList(10000, 10000, 5000), rec.pieces());
		assertArrayEquals(big, rec.joined());
		// The last response reports the whole length, 25000.
		assertEquals(25000, rec.last.getParam(NetworkResponse.NETWORK_PARAM_TOTAL));
	}

	/** Ranges that each take most of the timeout: the first one's watchdog leaves the second one's request alone. */
	@Test
	public void slowRangesEachWithinTheTimeoutComplete() throws Exception {
		// A two-second timeout against ranges that each take 1200 ms.
		user("changeNetWork", "cmnet", "2", host, "false");
		Rec rec = new Rec();
		// 15000-byte ranges split the body into two requests, 0-14999 and 15000-24999.
		user("doDownload", "slow", "http://" + host + "/slowbig", "0", "15000", "20", SysApi.mallocHandle(rec));
		// A 504 also ends the wait, so a timed-out range fails at the assert below without waiting
		// out the full poll.
		waitFor(() -> rec.total() >= big.length || rec.ends.contains(504));
		// Both ranges must end with 206, and neither with a 504.
		assertEquals(Arrays.asList(206, 206), rec.ends);
		assertArrayEquals(big, rec.joined());
	}

	/** doUpload sends the file chunk by chunk; the callback gets total and sent so far. */
	@Test
	public void uploadReachesServerInChunks() throws Exception {
		File f = File.createTempFile("upload", ".bin");
		byte[] data = new byte[2500];
		Arrays.fill(data, (byte) 'x');
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
		Rec rec = new Rec();
		// The file's bytes go into the data table under "chunk" and are posted in pieces of 1000,
		// so 2500 bytes go out as three bodies.
		user("doUpload", "up", f.getPath(), "http://" + host + "/post", "srv", new Hashtable<Object, Object>(), "chunk",
				"0", "1000", "20", SysApi.mallocHandle(rec));
		waitFor(() -> rec.sent.contains(2500));
		// Each progress callback reports the bytes sent so far.
		assertEquals(Arrays.asList(1000, 2000, 2500), rec.sent);
		assertEquals(3, bodies.size());
	}

	/** A chunk whose send throws is sent again at the next run, the last chunk too. */
	@Test
	public void uploadSendsAgainTheChunkWhoseSendFailed() throws Exception {
		File f = File.createTempFile("upload", ".bin");
		byte[] body = Arrays.copyOf(big, 2500);
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(body); }
		Hashtable<Object, Object> data = new Hashtable<Object, Object>();
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		int[] sends = {0};
		// A proxy serves as the network: every send appends the current "chunk" from data, except
		// the third, which throws.
		Network net = (Network) Proxy.newProxyInstance(Network.class.getClassLoader(), new Class<?>[] {Network.class}, (p, m, a) -> {
			// The chunks are 1000, 1000 and 500 bytes, so the third send carries the last chunk;
			// the fourth send repeats it.
			if (++sends[0] == 3) throw new IOException("connection reset");
			sent.write((byte[]) data.get("chunk"));
			return new NetworkResponse();
		});
		ThreadUploadTask task = new ThreadUploadTask("up", net, f.getPath(), "http://" + host + "/post", "srv", data, "chunk", 0, 1000, 1, new Rec());
		// run() is called until it returns zero, for at most ten rounds; the loop body is empty.
		for (int i = 0; i < 10 && task.run() > 0; i++);
		// The sent bytes must be the file in order, with no chunk doubled or lost.
		assertArrayEquals(body, sent.toByteArray());
	}

	/**
	 * Through the gateway (here the local server), a redirect the JDK does not follow itself (308)
	 * is followed through its Location header, to the host it names; in debug mode a toast names
	 * the route.
	 */
	@Test
	public void redirectIsFollowed() throws Exception {
		// The APN provider and SIM make cmwap available; the toast appears only in debug mode.
		apnHost();
		MtdpConfig.setAttribute("DEBUG_MODE", "true");
		user("SetNetWorkType", "cmwap");
		// cmwap sends requests through the gateway, which here is the local server.
		user("changeNetWork", "cmwap", "30", host, "true");
		Rec rec = new Rec();
		Api.doPost("http://" + host + "/old", SysApi.mallocHandle(rec));
		// Waits for the END response that carries content, skipping earlier stages.
		waitFor(() -> rec.last != null && rec.last.getParamType() == NetworkResponse.NETWORK_PARAM_TYPE_END && rec.last.getContent() != null);
		// Debug mode is reset before the asserts so that a failure does not leave it on.
		MtdpConfig.setAttribute("DEBUG_MODE", "false");
		// /new echoes X-Online-Host, so this shows the request named moved.test, the host given in
		// Location.
		assertEquals("moved to moved.test", new String(rec.last.getContent()));
		// The toast is posted to the main looper, which Robolectric runs only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("联网类型： cmwap\nhttp://" + host + "/new", ShadowToast.getTextOfLatestToast());
	}

	/** Cancelling a download by its id stops it after the piece in hand. */
	@Test
	public void cancelStopsRunningDownload() throws Exception {
		Rec rec = new Rec();
		// Once the first 10000-byte piece arrives, the download is cancelled by its id "stop".
		user("doDownload", "stop", "http://" + host + "/big", "0", "10000", "300", SysApi.mallocHandle(rec));
		waitFor(() -> rec.pieces().size() == 1);
		Api.cancelNetworkRequest("stop", 1);
		// Long enough for a second piece to have arrived if the cancel had not stopped it.
		Thread.sleep(800);
		assertEquals(1, rec.pieces().size());
	}

	/** A request still open after NETWORK_TIMEOUT seconds ends with 504. */
	@Test
	public void timeoutEndsWith504() throws Exception {
		// A one-second timeout against a server that waits 2500 ms.
		user("changeNetWork", "cmnet", "1", host, "false");
		Rec rec = new Rec();
		Api.doPost("http://" + host + "/slow", SysApi.mallocHandle(rec));
		waitFor(() -> rec.ends.size() > 0);
		assertEquals(Integer.valueOf(504), rec.ends.get(0));
	}

	/** A socket network connects to its address and keeps the connection open, also when it connects anew. */
	@Test
	public void socketNetworkKeepsItsConnectionOpen() throws Throwable {
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// accept() gives up after five seconds instead of hanging when no connection comes.
			ss.setSoTimeout(5000);
			// getInstance must connect at once, because the first accept() expects a connection
			// before any send.
			Network n = SocketNetwork.getInstance("cmnet", "127.0.0.1:" + ss.getLocalPort(), 30, true);
			assertOpen(ss.accept());
			n.close();
			// After close, send connects again, and the accept below takes that second connection.
			n.send("http://" + host + "/", null, -1, 0);
			assertOpen(ss.accept());
			n.close();
		}
	}

	/** With a ready SIM the chooser appears; cmwap is recorded as the APN and Wi-Fi goes off. */
	@Test
	public void apnChooserRecordsCmwapAndTurnsWifiOff() {
		apnHost();
		WifiManager wifi = (WifiManager) midlet.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		user("SetIap");
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1, the second choice, is cmwap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("cmwap", midlet.userAPN);
		assertFalse(wifi.isWifiEnabled());
		assertEquals("cmwap", user("GetNetworkStau"));

		user("SetNetworkIapName", "cmnet");
		assertEquals("cmnet", user("GetNetworkStau"));
		assertEquals("cmnet", midlet.userAPN);
		// Each entry is a name, "@@@@", the APN, then "####".
		assertEquals("Lumen WAP@@@@cmwap####Lumen GPRS@@@@cmnet####", user("GetNetworkIapList"));
	}

	/** Reading the current APN closes the cursors it opens on the APN table. */
	@Test
	public void readingTheApnClosesItsCursors() {
		Robolectric.setupContentProvider(CountingApnProvider.class, "telephony");
		// A SIM operator is set so that reading the current APN goes to the provider.
		shadowOf((TelephonyManager) midlet.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		user("SetNetworkIapName", "cmnet");
		// Cleared after setting the name, so only the cursors opened by the read are counted.
		CountingApnProvider.cursors.clear();
		assertEquals("cmnet", user("GetNetworkStau"));
		// The read opens two cursors and must close both.
		assertEquals(2, CountingApnProvider.cursors.size());
		for (Cursor c : CountingApnProvider.cursors) assertTrue(c.isClosed());
	}

	/** The Wi-Fi calls report what the Wi-Fi manager holds. */
	@Test
	public void wifiCallsReportShadowedState() throws Exception {
		WifiManager wifi = (WifiManager) midlet.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		ScanResult a = new ScanResult(), b = new ScanResult();
		a.SSID = "home";
		b.SSID = "cafe";
		shadowOf(wifi).setScanResults(Arrays.asList(a, b));
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"cafe\"";
		// addNetwork returns the id that SetWLanHotspot is expected to enable.
		int cafe = wifi.addNetwork(saved);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals(1, user("WLanIsSupport"));
		// The power mode is 0 because Wi-Fi was switched off above.
		assertEquals(0, user("GetWLanPowerMode"));
		// Names come in scan order, joined with commas.
		assertEquals("home,cafe", user("ScanWLanHotSpot"));
		assertTrue(((String) user("GetWLanConnectionMode")).contains("home"));

		// the scanned name joins the saved network; the connected name follows the phone
		user("SetWLanHotspot", "cafe");
		// The quoted saved SSID matches the plain scanned name "cafe".
		assertEquals(cafe, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("cafe");
		shadowOf(wifi).setConnectionInfo(info);
		assertTrue(((String) user("GetWLanConnectionMode")).contains("cafe"));
	}

	// ---- helpers

	/** The host's APN table (a stand-in) and a ready SIM of operator 46000. */
	private void apnHost() {
		// ApnProvider serves the telephony authority, and operator 46000 makes the SIM ready.
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		shadowOf((TelephonyManager) midlet.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
	}

	/** The APN table stand-in, noting each cursor it hands out. */
	public static class CountingApnProvider extends ApnProvider {
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each cursor is kept so the test can check afterwards that all were closed.
			Cursor c = super.query(uri, projection, selection, args, sort);
			cursors.add(c);
			return c;
		}
	}

	/** Records what a callback sees, at the time it sees it. */
	static class Rec implements CallBack {
		final List<byte[]> contents = Collections.synchronizedList(new ArrayList<byte[]>());
		final List<Integer> ends = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> sent = Collections.synchronizedList(new ArrayList<Integer>());
		/**
		 * volatile because callback threads write it and the polling test thread reads it.
		 */
		volatile NetworkResponse last;

		public boolean call(Object[] p) {
			// The response is always the last argument.
			NetworkResponse r = (NetworkResponse) p[p.length - 1];
			// Three arguments mark an upload progress call, with the bytes sent so far at index 1.
			// For all other calls only END is recorded, with its code and any content.
			if (p.length == 3) {
				sent.add((Integer) p[1]);
			} else if (r.getParamType() == NetworkResponse.NETWORK_PARAM_TYPE_END) {
				ends.add(r.getResponseCode());
				if (r.getContent() != null) contents.add(r.getContent());
			}
			last = r;
			return true;
		}

		public String getCallBackId() {
			return "rec";
		}

		List<Integer> pieces() {
			List<Integer> l = new ArrayList<Integer>();
			// A synchronized list must be locked while it is iterated, or a callback adding a
			// piece could break the loop.
			synchronized (contents) { for (byte[] c : contents) l.add(c.length); }
			return l;
		}

		int total() {
			int n = 0;
			// Sums pieces(), so it counts only content from END responses.
			for (int i : pieces()) n += i;
			return n;
		}

		byte[] joined() {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			synchronized (contents) { for (byte[] c : contents) o.write(c, 0, c.length); }
			return o.toByteArray();
		}
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		// Polls every 20 ms for at most 500 rounds, about ten seconds, then checks once more so
		// that a miss fails with "timed out".
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue("timed out", c.getAsBoolean());
	}

	/** The peer has not closed: a read waits instead of seeing the end of the stream. */
	static void assertOpen(Socket s) throws IOException {
		// A read that times out after 300 ms means the peer still holds the connection, and the
		// catch accepts that. Any byte received also passes, while -1 fails.
		s.setSoTimeout(300);
		try {
			assertTrue("closed by peer", s.getInputStream().read() >= 0);
		} catch (SocketTimeoutException e) {
		} finally {
			s.close();
		}
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		// -1 tells HttpServer there is no body; otherwise the length is fixed in advance.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}

	static void sleep(long ms) {
		// The interrupt is swallowed so the handler lambdas need no throws clause.
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
	}
}
