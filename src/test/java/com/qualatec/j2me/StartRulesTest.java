/*
 * Starts the activity under Robolectric and checks what the start takes from the configuration:
 * the user API class bound to the name "user", the loading message and background colour, and the
 * widget class for the "video" tag. It also checks that a Frame class named by APP_LAUNCHER_CLASS
 * is the one initDesktopContent installs and that it receives messages.
 */
package com.qualatec.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatec.j2me.M_meishimeikediyiqi.M_meishimeikediyiqi;
import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.UiConverter;
import com.qualatec.j2me.ui.frame.Frame;
import com.qualatec.j2me.video.video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** config.xml as the start reads it, and APP_LAUNCHER_CLASS replacing the app package. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	/**
	 * Public and static so that code outside the test can create it from its class name alone.
	 */
	public static class LauncherFrame implements Frame {
		/**
		 * Counts onAdded calls. It is static, so the test can read the count without holding the
		 * instance the start creates.
		 */
		static int added;
		public boolean onMessage(Object identifier, Object[] arguments) {
			// Accepts only the identifier "ping", so a true answer from processMessage shows the
			// message reached this frame.
			return "ping".equals(identifier);
		}
		public void onAdded() {
			added++;
		}
		public void onRemoved() {
		}
	}

	@Test
	public void configKeysApisAndWidgetTags() {
		M_meishimeikediyiqi activity = Robolectric.buildActivity(M_meishimeikediyiqi.class).create().get();
		MtdpConfig.initConfig();
		assertEquals("com.qualatec.j2me.core.UserApiImpl", MtdpConfig.getUserApi().get("user"));
		assertEquals("Loading", activity.getInitializationMessage());
		assertEquals(0xFFFFFF, activity.getInitializationBackgroundColor());
		assertTrue(new UiConverter().convertWidgetTag("video") instanceof video);
	}

	@Test
	public void launcherClassReplacesAppPackage() {
		M_meishimeikediyiqi activity = Robolectric.buildActivity(M_meishimeikediyiqi.class).create().get();
		MtdpConfig.initConfig();
		// Set after initConfig and before initDesktopContent, so the launcher class is in place
		// when the desktop content is built.
		MtdpConfig.setAttribute(Constants.APP_LAUNCHER_CLASS, LauncherFrame.class.getName());
		activity.initDesktopContent(null);
		assertEquals(1, LauncherFrame.added);
		assertTrue(Ui.getFrameHandler().processMessage("ping", null));
		// Takes the frame out of the shared frame handler so it does not stay there for later
		// tests.
		Ui.getFrameHandler().removeAllFrames();
	}
}
