/*
 * Exercises the player engine under Robolectric. It checks the renderers' viewport arithmetic
 * through a GL10 proxy that records calls, and which player WzPlayerManager ends up using. It also
 * covers the system player's state changes, the time strings and the local server's port choice;
 * the seek result only shows after the main looper runs.
 */
package com.bramelia.wzplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.zallanor.mediaplayer.MediaPlayerActivityTest;
import com.zallanor.mediaplayer.SparkleMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class WzPlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final int[] viewport = new int[4];
	private int cleared = 0;
	/**
	 * A GL10 built as a dynamic proxy. It records glViewport and glClear and returns null for
	 * every call, so the renderers can draw without a GL context.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glViewport")) {
					for (int i = 0; i < 4; i++)
						viewport[i] = (Integer) args[i];
				}
				if (method.getName().equals("glClear"))
					cleared = (Integer) args[0];
				return null;
			});

	/**
	 * Copies the viewport so a later frame cannot change a result already taken.
	 */
	private int[] drawn(Consumer<GL10> frame) {
		frame.accept(gl);
		return viewport.clone();
	}

	@Test
	public void windowAspectAndCleanScreenSetTheRenderersFrame() {
		SparkleMediaPlayer player = new SparkleMediaPlayer(RuntimeEnvironment.getApplication(), 1280, 720);
		WzPlayerSurface surface = (WzPlayerSurface) player.createView();
		WzPlayerRender render = ReflectionHelpers.getField(surface, "m_renderer");

		player.setWindowPos(0, 0, 1600, 900);
		assertArrayEquals(new int[] { 0, 0, 1600, 900 }, drawn(render::onDrawFrame));
		surface.setVideo(WzPlayerRender.VIDEO_16_9_SCREEN, 1920, 1200, 0, 0);
		// Fits 16:9 into 1920x1200: the full width gives 1920*9/16 = 1080 rows, centred with
		// (1200-1080)/2 = 60 above.
		assertArrayEquals(new int[] { 0, 60, 1920, 1080 }, drawn(render::onDrawFrame));
		surface.setVideo(WzPlayerRender.VIDEO_4_3_SCREEN, 1600, 900, 0, 0);
		// Fits 4:3 into 1600x900: the full height gives 900*4/3 = 1200 columns, with (1600-1200)/2
		// = 200 on the left.
		assertArrayEquals(new int[] { 200, 0, 1200, 900 }, drawn(render::onDrawFrame));
		surface.setVideo(WzPlayerRender.VIDEO_SCREEN_DEFAULT, 1000, 1000, 640, 480);
		// The default mode uses the 640x480 video's own 4:3: a width of 1000 gives 750 rows and
		// (1000-750)/2 = 125 above.
		assertArrayEquals(new int[] { 0, 125, 1000, 750 }, drawn(render::onDrawFrame));
		assertEquals(0, WzPlayerSurface.refreshVideo());
		surface.setVideo(10, 20, 640, 480);
		assertArrayEquals(new int[] { 10, 20, 640, 480 }, drawn(render::onDrawFrame));
		surface.cleanScreen();
		render.onDrawFrame(gl);
		assertEquals(GL10.GL_COLOR_BUFFER_BIT, cleared);

		WzPlayerRender2 render2 = new WzPlayerRender2(new WzPlayerV1(), 0, 0);
		render2.setVideoMode(WzPlayerRender2.VIDEO_16_9_SCREEN, 1920, 1200, 0, 0);
		assertArrayEquals(new int[] { 0, 60, 1920, 1080 }, drawn(render2::onDrawFrame));
		render2.setVideoMode(10, 20, 640, 480);
		assertArrayEquals(new int[] { 10, 20, 640, 480 }, drawn(render2::onDrawFrame));
		// Resets the record so the assert below proves WzPlayerRender2 cleared, not the earlier
		// renderer.
		cleared = 0;
		render2.CleanScreen();
		render2.onDrawFrame(gl);
		assertEquals(GL10.GL_COLOR_BUFFER_BIT, cleared);
	}

	@Test
	public void managerFallsBackToWzPlayerV1WhenTheSystemPlayerCannotOpen() throws Exception {
		File wav = MediaPlayerActivityTest.wav(folder.getRoot(), "lesson.wav", 2);
		WzPlayerManager manager = new WzPlayerManager(true);
		// For this WAV, the manager reports WzPlayerV1 as the current player, not the system
		// player.
		assertEquals(0, manager.openFile(wav.getPath(), 640, 480, 0));
		assertEquals(WzPlayerManager.MANAGER_WZPLAYER, manager.GetCurrentPlayer());
		manager.playFile();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, manager.getState());
		assertEquals(2.0, manager.duration(), 1e-9);
		manager.close();
		// close drops the current player, and a missing file then fails with -1.
		assertEquals(WzPlayerManager.MANAGER_UNKNOWN, manager.GetCurrentPlayer());
		assertEquals(-1, manager.openFile(new File(folder.getRoot(), "missing.wav").getPath(), 640, 480, 0));
	}

	@Test
	public void systemPlayerStatesBufferingSecondsAndSeekInMilliseconds() {
		// Every source reports 250000 ms with no preparation delay, so openFile succeeds on a path
		// that does not exist on disk.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250000, 0));
		WzPlayerManager manager = new WzPlayerManager(true);
		assertEquals(0, manager.openFile("/sdcard/lesson.tev", 640, 480, 1024));
		assertEquals(WzPlayerManager.MANAGER_SYSPLAYER, manager.GetCurrentPlayer());
		WzPlayerSystemPlayer system = manager.GetSystemPlayer();
		MediaPlayer android = ReflectionHelpers.getField(system, "mPlayer");
		manager.playFile();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, manager.getState());
		assertEquals(0, manager.isPlaying());
		manager.pause();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PAUSE, manager.getState());
		assertEquals(1, manager.isStopped());
		// Seek takes seconds. The state stays SEEK until queued main-looper work runs, and then
		// reads PLAYING at 1.5.
		manager.seek(1.5);
		assertEquals(WzPlayerBase.WZPLAYER_STATE_SEEK, manager.getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1.5, manager.curpos(), 1e-9);
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, manager.getState());

		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(android, "mOnBufferingUpdateListener");
		buffering.onBufferingUpdate(android, 40);
		assertEquals(100, system.getPercent());
		manager.stop();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_STOP, manager.getState());
		assertEquals(0, system.getPercent());
	}

	@Test
	public void timeStringsAndTheLocalServerPort() throws Exception {
		// 3725 s is 1 h, 2 min (120 s) and 5 s, so both helpers give 01:02:05.
		for (String text : new String[] { WzPlayerBase.doubleToTimeStr(3725), WzPlayerV1.doubleToTimeStr(3725) })
			assertEquals("01:02:05", text);
		// Negative times clamp to zero, and hours are not capped at two digits: 360000 s is 100 h.
		assertEquals("00:00:00", WzPlayerBase.doubleToTimeStr(-5));
		assertEquals("100:00:00", WzPlayerV1.doubleToTimeStr(360000));

		WzPlayerSystemPlayer.CreatePlayer();
		int port = WzPlayerSystemPlayer.getport();
		WzPlayerV1.StopWzplayerServer();
		// With the old port held on loopback, CreatePlayer moves to a higher port. The connect
		// shows the new server accepts connections.
		try (ServerSocket taken = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			WzPlayerSystemPlayer.CreatePlayer();
			assertTrue(WzPlayerSystemPlayer.getport() > port);
			new Socket(InetAddress.getLoopbackAddress(), WzPlayerSystemPlayer.getport()).close();
		}
	}
}
