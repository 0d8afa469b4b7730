package com.zallanor.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.bramelia.wzplayer.WzPlayerSystemPlayer;

/**
 * The player screen, started with the extras path, music, x, y, w and h. Its SparkleMediaPlayer
 * draws into the view that createView gives, and Android's MediaPlayer into that view's holder.
 */
public class MediaPlayerActivity extends Activity {
	static {
		// The engine's local server, which encrypted and missing files play through.
		WzPlayerSystemPlayer.CreatePlayer();
	}

	private static MediaPlayerActivity _this = null;
	private static Context mAppContext = null;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	SparkleMediaPlayer mPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_this = this;
		mAppContext = getApplicationContext();
		Intent intent = getIntent();
		mPlayer = new SparkleMediaPlayer(this, intent.getIntExtra("w", 0), intent.getIntExtra("h", 0));
		SurfaceView view = mPlayer.createView();
		setContentView(view);
		mPlayer.setSurfaceHolder(view.getHolder());
		openIntent(intent);
	}

	// openPlayer while the screen is up: the same SparkleMediaPlayer opens the new file.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openIntent(intent);
	}

	private void openIntent(Intent intent) {
		mPlayer.setWindowPos(intent.getIntExtra("x", 0), intent.getIntExtra("y", 0),
				intent.getIntExtra("w", 0), intent.getIntExtra("h", 0));
		mPlayer.openView(intent.getStringExtra("path"), intent.getBooleanExtra("music", false));
	}

	@Override
	protected void onDestroy() {
		if (_this == this)
			_this = null;
		mPlayer.Destroy();
		super.onDestroy();
	}

	// Shows the file on the player screen; does nothing before any screen has been started.
	public static void openPlayer(String path, boolean music, int x, int y, int w, int h) {
		Context context = (_this != null) ? _this : mAppContext;
		if (context == null)
			return;
		Intent intent = new Intent(context, MediaPlayerActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("music", music);
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		intent.putExtra("w", w);
		intent.putExtra("h", h);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static void closePlayer() {
		if (_this != null)
			_this.finish();
	}

	// 203 opened, 204 playback over, 205 sought; 204 closes the screen.
	public static void postPlayerMsg(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (code == 204)
					closePlayer();
			}
		});
	}
}
