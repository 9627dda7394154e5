/*
 * Drives ActPlayer and ActFullplayer under Robolectric with a clip handed over as a PlayItemInfo
 * bundle, clicking buttons and reading labels and the player status. Both activities work on the
 * player kept in MyEnvironment.mPlayer and the volume in Prefers. That state therefore outlives
 * each activity and carries from the normal screen to full screen and back. Every test ends in
 * stopPlayer, which stops that player.
 */
package com.qualatec.j2me.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.milavia.config.MyEnvironment;
import com.milavia.config.Prefers;
import com.milavia.player.IPlayer;
import com.milavia.player.PlayItemInfo;
import com.qualatec.j2me.R;

/** The player screens with the stand-in native player (stubs/funcore). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // fun_funcore loads in one sandbox only
public class ActPlayerTest {
	private Application app;
	private ActPlayer a;

	@Before
	public void startPlaying() {
		app = RuntimeEnvironment.getApplication();
		MyEnvironment.context = app;
		// Drops a player left by another test. The activity sets a new one during setup, which the
		// tests and stopPlayer then read.
		MyEnvironment.mPlayer = null;
		Prefers.getThis().setVol(50);
		Intent intent = new Intent(app, ActPlayer.class).putExtras(new PlayItemInfo("Clip", "rtsp://127.0.0.1/v.3gp").getBundle());
		a = Robolectric.buildActivity(ActPlayer.class, intent).setup().get();
		// Runs the work the activity posted to the main looper, so the screen is settled before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopPlayer() {
		MyEnvironment.mPlayer.fvi_stop(); // ends the feed thread
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Without this, label changes that the click posts would not yet show.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void controls() {
		assertEquals("Clip", text(a, R.id.tvTitle));
		assertEquals("播放", text(a, R.id.deviceName));
		assertEquals(View.GONE, a.findViewById(R.id.ivVideoBack).getVisibility());
		click(a, R.id.btnPlay);
		assertEquals("暂停", text(a, R.id.deviceName));
		click(a, R.id.btnPlay);
		assertEquals("播放", text(a, R.id.deviceName));
		click(a, R.id.btnAddVol);
		// Starting from the volume of 50 set in startPlaying, one step up shows 65% and two steps
		// down show 35%, so a step on this screen is 15.
		assertEquals("65%", text(a, R.id.tvVol));
		click(a, R.id.btnReduceVol);
		click(a, R.id.btnReduceVol);
		assertEquals("35%", text(a, R.id.tvVol));
		click(a, R.id.player_view);
		assertEquals(View.VISIBLE, a.findViewById(R.id.controlbar).getVisibility());
		click(a, R.id.btnStop);
		assertEquals("停止", text(a, R.id.deviceName));
		// The back image, hidden while a clip is loaded, comes back once playback stops.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivVideoBack).getVisibility());
		click(a, R.id.btnPlay);
		assertEquals("播放", text(a, R.id.deviceName));
		click(a, R.id.btnBack);
		assertEquals(IPlayer.FCCB_STATUS_STOP, MyEnvironment.mPlayer.getStatus());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fullScreenAndBack() {
		click(a, R.id.btnFull);
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(ActFullplayer.class.getName(), full.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(IPlayer.FCCB_STATUS_PLAY, MyEnvironment.mPlayer.getStatus()); // leaving for full screen keeps playing

		ActFullplayer f = Robolectric.buildActivity(ActFullplayer.class, full).setup().get();
		click(f, R.id.btn_play);
		assertEquals(IPlayer.FCCB_STATUS_PAUSE, MyEnvironment.mPlayer.getStatus());
		click(f, R.id.btn_play);
		assertEquals(IPlayer.FCCB_STATUS_PLAY, MyEnvironment.mPlayer.getStatus());
		click(f, R.id.btn_incresevol);
		click(f, R.id.btn_exitfull);
		assertEquals(ActPlayer.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		assertTrue(f.isFinishing());

		// This intent carries no extras, yet the title and a 70% volume are shown. One full-screen
		// volume step took 50% to 70%, and both values come from state kept outside the intent.
		a = Robolectric.buildActivity(ActPlayer.class, new Intent(app, ActPlayer.class)).setup().get();
		assertEquals("Clip", text(a, R.id.tvTitle));
		assertEquals("播放", text(a, R.id.deviceName));
		assertEquals("70%", text(a, R.id.tvVol));
	}
}
