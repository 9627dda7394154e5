/*
 * Holds shared helpers for tests that run the app. start builds the activity through setup and
 * then gives the canvas its surface size directly. userId finds the name config.xml binds to
 * UserApiImpl. user calls a method on that API as "name.method" through Api.invokeApi. zip builds
 * an archive in memory.
 */
package com.qualatec.j2me;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.UserApiImpl;
import com.qualatec.j2me.ui.core.Ui;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The started app, shared by the tests that drive it. */
public final class TestApp {

	private TestApp() {
	}

	/** Starts the activity and gives its canvas a 480x800 surface. */
	public static ActivityController<M_meishimeikediyiqi> start() {
		ActivityController<M_meishimeikediyiqi> ctl = Robolectric.buildActivity(M_meishimeikediyiqi.class).setup();
		// Calls surfaceChanged on the activity with the canvas's fake holder and format 1, so the
		// desktop is sized 480x800 without any surfaceCreated call.
		ctl.get().surfaceChanged(((ShadowSurfaceView) Shadow.extract(Ui.getCanvas())).getFakeSurfaceHolder(), 1, 480, 800);
		return ctl;
	}

	/** The name config.xml gives the user API (UserApiImpl). */
	public static String userId() {
		// Returns the key whose value is UserApiImpl's class name; when "user" maps to it, "user"
		// comes back. Without such an entry, the AssertionError fails the caller.
		for (Object k : MtdpConfig.getUserApi().keySet())
			if (UserApiImpl.class.getName().equals(MtdpConfig.getUserApi().get(k))) return (String) k;
		throw new AssertionError("no user api in config.xml");
	}

	/** Calls a user API method by name, as a script does. */
	public static Object user(String method, Object... args) {
		// With the id "user", user("getMD5Digest", "hello") becomes
		// Api.invokeApi("user.getMD5Digest", ["hello"]).
		return Api.invokeApi(userId() + "." + method, args);
	}

	/** A zip archive holding the entries, name to content. */
	public static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		// Entries are written in the map's iteration order.
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			z.putNextEntry(new ZipEntry(e.getKey()));
			z.write(e.getValue());
		}
		// close finishes the last entry and writes the archive's central directory, so the bytes
		// are taken only after it.
		z.close();
		return out.toByteArray();
	}
}
