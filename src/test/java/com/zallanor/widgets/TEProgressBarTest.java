/*
 * Robolectric test of TEProgressBar, the progress dialog. It checks that the bar stays hidden
 * until a maximum is set, that an empty title keeps the earlier one, that the quit button sends a
 * broadcast, and how the dialog answers key presses.
 */
package com.zallanor.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallanor.JJT.sparklehome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TEProgressBarTest {
	@Test
	public void dialogShowsProgressQuitsAndHoldsKeys() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TEProgressBar dialog = TEProgressBar.createDialog(activity);
		dialog.setTitile("下载");
		// The empty title leaves "下载" in place, as the later assertion shows.
		dialog.setTitile("");
		dialog.setMessage("正在下载...");
		ProgressBar bar = dialog.findViewById(R.id.id_progress_bar);
		dialog.setProgress(5);
		// Progress set before any maximum leaves the bar GONE, and setting a maximum afterwards
		// makes it visible.
		assertEquals(View.GONE, bar.getVisibility());
		dialog.setMaxCount(100);
		dialog.setProgress(40);
		dialog.setQuitAppButtonVisible(true);
		dialog.show();

		assertEquals("下载", ((TextView) dialog.findViewById(R.id.id_pro_title)).getText().toString());
		assertEquals("正在下载...", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(100, bar.getMax());
		assertEquals(40, bar.getProgress());

		dialog.findViewById(R.id.id_pro_quit_btn).performClick();
		// The quit button sends an application broadcast with this action, and the dialog stays
		// open.
		assertEquals("MSG_QUIT_PROGRESSBAR",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key));
		// The dialog consumes D-pad down but returns false for Back, and it is still showing after
		// both.
		assertFalse(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.isShowing());
	}
}
