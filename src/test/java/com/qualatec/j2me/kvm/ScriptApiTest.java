/*
 * Checks the core Api host calls end to end. Most assertions go through PackageBuilder.call(),
 * which loads a one-function package into KVM for each call. Callback and timer tests build their
 * own packages with recorder() and marker() and run them directly. Values pass between steps
 * through Api variables and SysApi handles, which stay valid across those reloads. A fresh
 * activity is created before every test, and tests that change static state (zip resources, data
 * sets) clear it.
 */
package com.qualatec.j2me.kvm;

import static com.qualatec.j2me.TestApp.zip;
import static com.qualatec.j2me.kvm.PackageBuilder.*;
import static org.junit.Assert.*;

import android.content.Intent;
import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.CallBack;
import com.qualatec.j2me.core.SysApi;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The core Api jobs (callbacks, files, records, resources, logs, tables, timers), each run as a script in a code.bin through KVM and ApiInvoker. */
@RunWith(RobolectricTestRunner.class)
public class ScriptApiTest {
	/**
	 * The prefix shared by Api host names; a full name adds the method, argument codes and return
	 * code, as in setVar_StringObject_V.
	 */
	static final String A = "com_qualatec_j2me_core_Api_";

	ActivityController<M_meishimeikediyiqi> app;

	@Before
	public void start() {
		// create() alone is enough here; tests that restart or inspect the app use this
		// controller.
		app = Robolectric.buildActivity(M_meishimeikediyiqi.class).create();
	}

	/** A package with f(Object[]) calling setVar(name, args): the callback/timer target. */
	static PackageBuilder recorder(String fn, String var) {
		// Local 0 is the Object[] argument. setVar gets the variable name and that array, so the
		// variable holds whatever arguments the caller passed.
		PackageBuilder p = new PackageBuilder();
		p.function(fn, "([Ljava/lang/Object;)V", 1, 2,
				p.code().ldc(p.str(var)).op(ALOAD_0).invokestatic(p.api(A + "setVar_StringObject_V")).op(RETURN));
		return p;
	}

	/** Adds fn()V that sets var to its own name. */
	static PackageBuilder marker(PackageBuilder p, String fn, String var) {
		int v = p.str(var);
		// The same pool entry is pushed twice, as name and as value, so after fn runs the variable
		// holds its own name. maxLocals is 0 because ()V takes no arguments.
		p.function(fn, "()V", 0, 2, p.code().ldc(v).ldc(v).invokestatic(p.api(A + "setVar_StringObject_V")).op(RETURN));
		return p;
	}

	@Test
	public void callbackGetsFixedThenRuntimeArgsUntilHandleFreed() {
		PackageBuilder p = recorder("cb", "got");
		// make passes its own Object[] as the callback's fixed arguments and returns the Integer
		// handle from createCallBack.
		p.function("make", "([Ljava/lang/Object;)Ljava/lang/Object;", 1, 3, p.code().ldc(p.str("id")).ldc(p.str("cb"))
				.op(ALOAD_0).invokestatic(p.api(A + "createCallBack_StringStringAObject_Integer")).op(ARETURN));
		p.load();
		Integer h = (Integer) KVM.executeObjectMethod("make", new Object[] { "fixed" });
		// Calling with {"run"} must append the runtime argument after the fixed one.
		assertTrue(((CallBack) SysApi.getHandleObject(h)).call(new Object[] { "run" }));
		assertArrayEquals(new Object[] { "fixed", "run" }, (Object[]) Api.getVar("got"));
		// ref() makes the handle reach freeHandle as an Integer object; a bare Integer would be
		// pushed as an int constant.
		call(A + "freeHandle_Integer_V", ref(h));
		assertNull(SysApi.getHandleObject(h));
		// two empty tables share a hashCode: each keeps its own handle, and freeing one keeps the other
		Hashtable<Object, Object> t1 = new Hashtable<>(), t2 = new Hashtable<>();
		Integer h1 = SysApi.mallocHandle(t1), h2 = SysApi.mallocHandle(t2);
		assertSame(t1, SysApi.getHandleObject(h1));
		call(A + "freeHandle_Integer_V", ref(h2));
		assertSame(t1, SysApi.getHandleObject(h1));
		call(A + "freeHandle_Integer_V", ref(h1));
		assertEquals(String.class, call(A + "classForName_String_Class", "java.lang.String"));
		// An unknown target and method give null rather than an error.
		assertNull(call(A + "invoke_ObjectStringAObject_Object", "o", "m", new Object[0]));
		// invoke calls the object's method, or a class's static one, with handles resolved
		Vector<Object> v = new Vector<>();
		Integer hv = SysApi.mallocHandle("x");
		// The handle hv is resolved to "x" before addElement runs.
		assertNull(call(A + "invoke_ObjectStringAObject_Object", v, "addElement", new Object[] { hv }));
		assertEquals(Arrays.asList("x"), v);
		assertEquals(7, call(A + "invoke_ObjectStringAObject_Object", Integer.class, "parseInt", new Object[] { "7" }));
		// size is an instance method, so calling it on the class itself gives null.
		assertNull(call(A + "invoke_ObjectStringAObject_Object", Vector.class, "size", new Object[0]));
	}

	@Test
	public void runtimeParametersVarsAndPlatform() {
		call(A + "setRuntimeParameter_StringString_V", "NETWORK_TIMEOUT", "5");
		assertEquals("5", call(A + "getRuntimeParameter_String_String", "NETWORK_TIMEOUT"));
		call(A + "setVar_StringObject_V", "v", "x");
		assertEquals("x", call(A + "getVar_String_Object", "v"));
		assertEquals("ANDROID", call(A + "getPlatform_String"));
		// The app id is sampleco, and the file and record paths below are built under it.
		assertEquals("sampleco", call(A + "getUID_String"));
		assertEquals("android", call(A + "getBrandName_String"));
		assertEquals("2.0.0_Build_20101028", call(A + "getPlatformProperty_String_String", "CORE_VER"));
	}

	@Test
	public void filesAreWrittenAppendedReadAndDeleted() {
		// A leading slash makes no difference: "/d/a.txt" and "d/a.txt" name the same file, so the
		// second save, which appends, gives "abcd".
		assertEquals(true, call(A + "saveFile_StringStringZ_Z", "/d/a.txt", "ab", false));
		assertEquals(true, call(A + "saveFile_StringABZ_Z", "d/a.txt", "cd".getBytes(), true));
		assertEquals("abcd", new String((byte[]) call(A + "readFile_String_AB", "/d/a.txt")));
		assertEquals("abcd", call(A + "file2String_String_String", "d/a.txt"));
		// The returned path is the absolute one under the app's directory, and isFile and
		// listFiles take that form.
		String path = (String) call(A + "fixFilePath_String_String", "/d/a.txt");
		assertTrue(path.endsWith("/sampleco/d/a.txt"));
		assertTrue(((String[]) call(A + "getFileRoots_AString"))[0].endsWith("/sampleco/"));
		assertEquals(true, call(A + "isFile_String_Z", path));
		String dir = path.substring(0, path.lastIndexOf('/'));
		assertArrayEquals(new String[] { "a.txt" }, (String[]) call(A + "listFiles_String_AString", dir));
		assertEquals(true, call(A + "createDir_String_Z", dir + "/sub"));
		assertEquals(true, call(A + "deleFile_String_Z", path));
		assertEquals(false, call(A + "fileExists_String_Z", path));
	}

	@Test
	public void recordsSurviveARestart() {
		assertEquals(true, call(A + "saveFileToRMS_StringStringZ_Z", "/a", "ab", true));
		assertEquals(true, call(A + "saveFileToRMS_StringABZ_Z", "/a", "cd".getBytes(), true));
		// The activity is torn down and recreated, so the read below must come from storage rather
		// than memory.
		app.pause().stop().destroy();
		app = Robolectric.buildActivity(M_meishimeikediyiqi.class).create();
		assertEquals("abcd", new String((byte[]) call(A + "readFileFromRMS_String_AB", "/a")));
		// A missing record gives null rather than an empty array.
		assertNull(call(A + "readFileFromRMS_String_AB", "/none"));
	}

	@Test
	public void newStoreKeepsItsTableInRecordOne() {
		call(A + "saveFileToRMS_StringStringZ_Z", "/a", "x", false);
		// The names are sorted so the comparison does not depend on listing order; one saved file
		// leaves records 1 and 2.
		String[] records = new File(app.get().getFilesDir(), "rms/sampleco").list();
		Arrays.sort(records);
		assertArrayEquals(new String[] { "1", "2" }, records);
	}

	@Test
	public void zipResourcesComeBeforeAssets() throws Exception {
		assertNotNull(call(A + "getResource_String_AB", "/code/code.bin"));
		assertEquals(true, call(A + "makeZipResource_StringAB_Z", "ZIP_APP_LIB", zip(Map.of("img/a.txt", "zip".getBytes()))));
		// readResource takes the name and the directory separately: "a.txt" in "img" finds
		// img/a.txt in the zip.
		assertEquals("zip", new String((byte[]) call(A + "readResource_StringString_AB", "a.txt", "img")));
		call(A + "clearZipResource_V");
		// After clearing, the lookup returns null.
		assertNull(call(A + "readResource_StringString_AB", "a.txt", "i18n"));
	}

	@Test
	public void appLibraryInRecordStoreReplacesCodeBinAtNextStart() throws Exception {
		PackageBuilder lib = marker(new PackageBuilder(), "main", "started");
		// The library zip carries a code.bin whose main sets "started".
		byte[] zip = zip(Map.of("code/code.bin", lib.build()));
		assertEquals(true, call(A + "saveFileToRMS_StringABZ_Z", "/app/MtdpApp.dat", zip, false));
		// Starting the desktop content runs the stored library's main, which shows that it was
		// loaded in place of the shipped code.bin.
		app.get().initDesktopContent(null);
		assertNotNull(Api.getVar("started"));
		// Clears the library's zip resources so that later tests see the shipped assets.
		Api.clearZipResource();
	}

	@Test
	public void deviceActions() {
		call(A + "vibrate_I_V", 100);
		// The http open returns false, yet it still starts a view activity, which is checked
		// below.
		assertEquals(false, call(A + "OpenDocument_StringString_Z", "http://127.0.0.1/x", "http"));
		call(A + "OpenDocument_StringString_Z", "123", "tel");
		// The tel intent is taken first although it started last: here the most recent started
		// activity comes out first.
		Intent dial = Shadows.shadowOf(app.get()).getNextStartedActivity();
		Intent view = Shadows.shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/x", view.getDataString());
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel://123", dial.getDataString());
		call(A + "exit_V");
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void timeMemoryAndArrays() {
		long t = System.currentTimeMillis();
		assertTrue((Long) call(A + "currentTimeMillis_J") >= t);
		// now() returns seven ints.
		assertEquals(7, ((int[]) call(A + "now_AI")).length);
		call(A + "gc_V");
		assertTrue((Long) call(A + "getTotalMemory_J") >= (Long) call(A + "getFreeMemory_J"));
		int[] dst = new int[3];
		// Copies both ints into dst starting at index 1, leaving dst[0] at 0.
		call(A + "arraycopy_ObjectIObjectII_V", new int[] { 1, 2 }, 0, dst, 1, 2);
		assertArrayEquals(new int[] { 0, 1, 2 }, dst);
		// Empty fields between separators are kept as empty strings.
		assertArrayEquals(new String[] { "a", "", "b" }, (String[]) call(A + "split_StringString_AString", "a,,b", ","));
	}

	@Test
	public void logLinesFollowTheConfiguredLevelAndAreSaved() throws Exception {
		Api.setRuntimeParameter("ENABLELOG", "true");
		Api.setRuntimeParameter("LOGLEVEL", "INFO");
		// KLogger.init is private; it is run again after setting the parameters so the new level
		// applies.
		java.lang.reflect.Method init = com.qualatec.j2me.log.KLogger.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(com.qualatec.j2me.log.KLogger.getLogger());
		call(A + "clearLog_V");
		call(A + "info_String_V", "i1");
		call(A + "debug_String_V", "d1");
		call(A + "error_String_V", "e1");
		// At INFO the debug line is dropped, and each kept line ends with a newline.
		assertEquals("i1\ne1\n", call(A + "getLogText_String"));
		call(A + "forceSaveLog_V");
		// Saving empties the in-memory text and writes it to /app/MtdpJ2me.log.
		assertEquals("", call(A + "getLogText_String"));
		assertEquals("i1\ne1\n", Api.file2String("/app/MtdpJ2me.log"));
	}

	@Test
	public void binaryDataRoundTrips() throws Exception {
		Hashtable<Object, Object> h = new Hashtable<>();
		h.put("k", new Vector<>(Arrays.asList(1, 2L, "s")));
		// The table holds an Integer, a Long and a String, so the round trip checks that each type
		// survives.
		assertEquals(h, call(A + "readFromStream_AB_Object", call(A + "write2Bytes_Object_AB", h)));
		byte[] req = (byte[]) call(A + "encodeNetworkRequest_AObject_AB", (Object) new Object[] { "s" });
		assertArrayEquals(new byte[] { 0, 0, 3, 0, 1, 's' }, req);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream g = new GZIPOutputStream(gz);
		g.write("body".getBytes());
		g.close();
		// The reply is built field by field: two booleans, an int 0, the compressed length, then
		// the gzip bytes. Decoding it must yield the unzipped content.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(reply);
		d.writeBoolean(true);
		d.writeBoolean(false);
		d.writeInt(0);
		d.writeInt(gz.size());
		d.write(gz.toByteArray());
		assertEquals("body", new String((byte[]) call(A + "decodeNetworkRequest_AB_Object", reply.toByteArray())));
		// InflaterByte takes the gzip bytes with an offset and a length.
		assertEquals("body", new String((byte[]) call(A + "InflaterByte_ABII_AB", gz.toByteArray(), 0, gz.size())));
		Hashtable<Object, Object> x = new Hashtable<>();
		x.put("pay", new Hashtable<>(Map.of("id", "7", "item", new Vector<>(Arrays.asList("a<", "b")))));
		// One value contains '<' and must come back unchanged after encoding and decoding.
		byte[] xml = (byte[]) call(A + "encodeNetworkRequest_StringAObject_AB", "ws", (Object) new Object[] { x });
		assertEquals(x, call(A + "decodeNetworkRequest_StringAB_Object", "ws", xml));
	}

	@Test
	public void tablesRoundTripThroughBytes() {
		call(A + "clearDataSet_V");
		call(A + "addTable_String_V", "t");
		call(A + "addColumn_StringStringStringII_V", "t", "name", "Name", 10, Api.STRING_TYPE);
		call(A + "addColumn_StringStringStringII_V", "t", "n", "N", 4, Api.INT_TYPE);
		// Rows are numbered from 1: the first add returns 1, the second returns 2.
		assertEquals(1, call(A + "addTableRow_String_I", "t"));
		assertEquals(2, call(A + "addTableRow_String_I", "t"));
		call(A + "setTableColumnValue_StringIStringObject_V", "t", 2, "name", "bob");
		// ref(7) stores an Integer object in the INT_TYPE column; a bare 7 would be pushed as an
		// int constant.
		call(A + "setTableColumnValue_StringIStringObject_V", "t", 2, "n", ref(7));
		// The partial value "bo" finds row 2, which holds "bob".
		assertArrayEquals(new int[] { 2 }, (int[]) call(A + "findTableRow_StringStringStringI_AI", "t", "name", "bo", 2));
		// The bytes of t are read back as a new table t2 with the same rows and values.
		call(A + "appendTableFromStream_StringAB_V", "t2", call(A + "writeTable2Byte_String_AB", "t"));
		assertArrayEquals(new Object[] { "bob", 7 }, (Object[]) call(A + "getTableRowValue_StringI_AObject", "t2", 2));
		// a script's anewarray makes an Object[] of the table names
		byte[] all = (byte[]) call(A + "writeDataSet2Byte_AString_AB", (Object) new Object[] { "t" });
		call(A + "clearDataSet_V");
		call(A + "appendDataSetFromStream_AB_V", all);
		assertEquals(true, call(A + "existsTable_String_Z", "t"));
		// Deleting row 1 makes bob's row number 1, as the reads below expect.
		call(A + "deleteTableRow_StringI_V", "t", 1);
		call(A + "removeColumn_StringString_V", "t", "n");
		assertEquals(1, call(A + "getTableRowCount_String_I", "t"));
		assertEquals("bob", call(A + "getTableColumnValue_StringIString_Object", "t", 1, "name"));
		// a row that is not there: reads give null, writes and deletes change nothing
		assertNull(call(A + "getTableColumnValue_StringIString_Object", "t", 9, "name"));
		call(A + "setTableColumnValue_StringIStringObject_V", "t", 9, "name", "eve");
		call(A + "deleteTableRow_StringI_V", "t", 9);
		assertArrayEquals(new Object[] { "bob" }, (Object[]) call(A + "getTableRowValue_StringI_AObject", "t", 1));
		// Each column gives its name, label, type name and size; only name is left after n was
		// removed.
		assertArrayEquals(new String[][] { { "name", "Name", "String", "10" } },
				(String[][]) call(A + "getTableMeta_String_AAString", "t"));
	}

	static void await(String var) throws InterruptedException {
		// Polls every 10 ms for at most 200 rounds, about two seconds; the assert names the
		// variable if it never appears.
		for (int i = 0; i < 200 && Api.getVar(var) == null; i++)
			Thread.sleep(10);
		assertNotNull(var, Api.getVar(var));
	}

	@Test
	public void timersAndUserTasksRunScriptFunctions() throws Exception {
		// One package: task records its arguments into "task", and tick marks "ticked".
		PackageBuilder p = marker(recorder("task", "task"), "tick", "ticked");
		// The max stack is 5 because the second call takes a string, a string, the array and two
		// ints. The first call takes a string, null and a two-slot long.
		p.function("main", "([Ljava/lang/Object;)V", 1, 5, p.code()
				.ldc(p.str("tick")).op(ACONST_NULL).ldc2(p.longConst(20)).invokestatic(p.api(A + "setTimeout_StringAObjectJ_V"))
				.ldc(p.str("t1")).ldc(p.str("task")).op(ALOAD_0).op(ICONST_1, ICONST_0)
				.invokestatic(p.api(A + "proccUserTask_StringStringAObjectII_V")).op(RETURN));
		p.load();
		// "arg" reaches the user task through ALOAD_0, so the task variable holds this same array.
		KVM.executeVoidMethod("main", new Object[] { "arg" });
		await("ticked");
		await("task");
		assertArrayEquals(new Object[] { "arg" }, (Object[]) Api.getVar("task"));
		// The timeout that main set can be cancelled under the task name UserTaskSetTimeOut, and 1
		// is the expected result.
		assertEquals(1, call(A + "cancelUserTask_StringZ_I", "UserTaskSetTimeOut", true));
	}
}
