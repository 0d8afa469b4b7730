/*
 * Opens MediaPlayerActivity at 1280x720 on the path from the file property. It then reaches the
 * screen's player and engine through reflection and prints what they report.
 */
package run;

import android.content.Intent;

import com.bramelia.wzplayer.WzPlayerManager;
import com.zallanor.mediaplayer.MediaPlayerActivity;
import com.zallanor.mediaplayer.SparkleMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the player screen on -Dfile=... (through the engine's stand-in) and prints the engine's
 * state, the total time, and the current time after a seek to the middle.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRun {
	/**
	 * Indexed by the engine's state number, so a state outside 0 to 6 ends the run with an index
	 * error.
	 */
	private static final String[] STATES = { "init", "stopped", "playing", "paused", "uninit", "buffering", "seeking" };

	@Test
	public void play() {
		// The extras match what openPlayer puts in, except x and y, which are left out so
		// openIntent reads them as 0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("path", System.getProperty("file", "")).putExtra("music", false)
				.putExtra("w", 1280).putExtra("h", 720);
		MediaPlayerActivity screen = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		// Both fields are private: mPlayer on the screen and the static wzPlayer on
		// SparkleMediaPlayer.
		SparkleMediaPlayer player = ReflectionHelpers.getField(screen, "mPlayer");
		WzPlayerManager engine = ReflectionHelpers.getStaticField(SparkleMediaPlayer.class, "wzPlayer");
		int state = engine.getState();
		System.out.println("file: " + intent.getStringExtra("path"));
		System.out.println("state: " + state + " (" + STATES[state] + ")");
		System.out.println("total time: " + player.getTotalTime() + " ms");
		// Half the total, so a 90000 ms file seeks to 45000 ms.
		float middle = player.getTotalTime() / 2;
		player.seek(middle);
		System.out.println("current time after a seek to " + middle + " ms: " + player.getCurTime() + " ms");
	}
}
