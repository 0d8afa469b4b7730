/*
 * Robolectric tests that open MediaPlayerActivity on a file path and check which backend
 * SparkleMediaPlayer picks: a silent WAV plays through the shared WzPlayerManager engine, while
 * music, "?1"-prefixed paths and sealed files go to Android's MediaPlayer, whose shadow is read
 * back through the private field "mPlayer". The third test covers the path where preparing fails,
 * which restarts the activity and then counts failed opens. The engine is a static field, so each
 * test checks its state straight after the calls that change it.
 */
package com.zallanor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.bramelia.wzplayer.WzPlayerBase;
import com.bramelia.wzplayer.WzPlayerManager;
import com.bramelia.wzplayer.WzPlayerSystemPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import run.Host;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// A silent 8 kHz, 16-bit mono WAV file.
	public static File wav(File dir, String name, int seconds) throws IOException {
		int bytes = 8000 * 2 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes);
		b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
		// The byte rate is 8000 samples times 2 bytes, and the block align is 2 bytes for one
		// 16-bit channel.
		b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
		File file = new File(dir, name);
		Files.write(file.toPath(), b.array());
		return file;
	}

	/**
	 * The w, h and path extras are the ones a reopen intent is later checked to carry, and setup()
	 * drives the activity through create, start and resume.
	 */
	private static ActivityController<MediaPlayerActivity> open(String path, boolean music) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("path", path).putExtra("music", music).putExtra("w", 1280).putExtra("h", 720);
		return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
	}

	/**
	 * The engine is a static field, so it is shared with any other test that opened a player.
	 */
	private static WzPlayerManager engine() {
		return ReflectionHelpers.getStaticField(SparkleMediaPlayer.class, "wzPlayer");
	}

	@Test
	public void localFilePlaysThroughTheEngineWithItsControls() throws Exception {
		MediaPlayerActivity screen = open(wav(folder.getRoot(), "lesson.wav", 3).getPath(), false).get();
		SparkleMediaPlayer player = screen.mPlayer;
		assertEquals(WzPlayerManager.MANAGER_WZPLAYER, engine().GetCurrentPlayer());
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, engine().getState());
		// The expected 3000 ms comes from the 3-second WAV, so the duration is read from the
		// header the helper wrote.
		assertEquals(3000f, player.getTotalTime(), 0.1f);

		player.pause();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PAUSE, engine().getState());
		player.play();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, engine().getState());
		player.seek(1500);
		assertEquals(1500f, player.getCurTime(), 0.1f);
		assertEquals(0f, player.getVolume(), 0f);
		player.stop();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_STOP, engine().getState());
		// Stopping the player also finishes the hosting activity.
		assertTrue(screen.isFinishing());
		player.close();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_UNINIT, engine().getState());

		// A file name with no extension still opens through openView, which returns 0, and the
		// 1-second file reports 1000 ms.
		assertEquals(0, player.openView(wav(folder.getRoot(), "lesson", 1).getPath(), false));
		assertEquals(1000f, player.getTotalTime(), 0.1f);
	}

	@Test
	public void musicAndPrefixedFilesPlayThroughAndroidsMediaPlayer() throws Exception {
		// Every data source reports a 4000 ms duration, which lets the shadow prepare the empty
		// files below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		File song = folder.newFile("song.mp3");
		MediaPlayerActivity screen = open(song.getPath(), true).get();
		SparkleMediaPlayer player = screen.mPlayer;
		MediaPlayer android = ReflectionHelpers.getField(player, "mPlayer");
		assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(android).getDataSource());
		assertEquals(4000f, player.getTotalTime(), 0.1f);
		player.setVolume(0.3f);
		assertEquals(0.3f, shadowOf(android).getLeftVolume(), 0f);
		assertEquals(0.3f, player.getVolume(), 0f);

		File video = folder.newFile("lesson.mp4");
		// The "?1" prefix is removed before the path reaches the data source.
		player.openView("?1" + video.getPath(), false);
		android = ReflectionHelpers.getField(player, "mPlayer");
		assertEquals(DataSource.toDataSource(video.getPath()), shadowOf(android).getDataSource());

		File sealed = folder.newFile("lesson.tev");
		player.openView("?1" + sealed.getPath(), false);
		android = ReflectionHelpers.getField(player, "mPlayer");
		// A .tev file is not given to the player directly but is served as a loopback URL on the
		// port from WzPlayerSystemPlayer, with the path and a type query appended.
		String url = "http://127.0.0.1:" + WzPlayerSystemPlayer.getport() + sealed.getPath() + "?type=1024";
		assertEquals(DataSource.toDataSource(url), shadowOf(android).getDataSource());
		player.removeView();
		// removeView releases Android's player, which moves the shadow to END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(android).getState());
	}

	@Test
	public void surfaceFailureReopensThroughOpenPlayerAndPlaybackOverCloses() throws Exception {
		File video = folder.newFile("lesson.mp4"); // no media info: Android's MediaPlayer can't prepare it
		ActivityController<MediaPlayerActivity> controller = open("?1" + video.getPath(), false);
		// After the failed prepare the Android player field is left null.
		assertNull(ReflectionHelpers.getField(controller.get().mPlayer, "mPlayer"));
		// The failure starts the activity again with the "?1" prefix removed from the path, and
		// the w extra carried over.
		Intent reopen = Host.nextStartedActivity();
		assertEquals(video.getPath(), reopen.getStringExtra("path"));
		assertEquals(1280, reopen.getIntExtra("w", 0));

		controller.newIntent(reopen);
		assertEquals(WzPlayerManager.MANAGER_WZPLAYER, engine().GetCurrentPlayer());
		// The reopen goes through the engine and leaves one failure counted.
		assertEquals(1, (int) ReflectionHelpers.getField(controller.get().mPlayer, "FailCount"));

		SparkleMediaPlayer player = controller.get().mPlayer;
		player.openView("?1" + video.getPath(), false);
		assertEquals(-1, player.open(false));
		assertEquals(-1, player.open(false));
		assertNotEquals(0, player.open(false)); // the fourth failure in a row opens nothing

		// The message goes through the main looper, so it has effect only once the looper is
		// idled.
		MediaPlayerActivity.postPlayerMsg(204);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}
}
