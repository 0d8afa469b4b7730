/*
 * Drives the search screen through Host against a ResourceServer serving ResourceServer.CATALOG,
 * starting a fresh server per test with Configure.SERVER_URL pointed at it. The tests cover the
 * server check, keyword and empty searches, the index filters, the menu popup, the back key and
 * JSON rejection. Most of them read the latest toast or the queries the server recorded.
 */
package com.fennelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.bw.common.Configure;
import com.downloadDate.SourceDate;
import com.zallanor.JJT.sparklehome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import resourceserver.ResourceServer;
import run.Host;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private ResourceServer server;

	@Before
	public void startServer() throws Exception {
		server = new ResourceServer(ResourceServer.CATALOG);
		Configure.SERVER_URL = server.url();
		// The index fields are static and outlive a test, so each test starts with none loaded.
		// The last test relies on mCurNode being null.
		searchActivity.mCurNode = null;
		searchActivity.mSubList = searchActivity.mGradeList = searchActivity.mPubList = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void type(searchActivity screen, String keyword) {
		((EditText) screen.findViewById(R.id.search_edittext)).setText(keyword);
	}

	private static void search(searchActivity screen, String keyword) {
		type(screen, keyword);
		screen.findViewById(R.id.search_submit_btn).performClick();
	}

	/**
	 * Reads every adapter item so the rows can be compared as a list with List.of.
	 */
	private static List<Object> rows(searchresultActivity results) {
		ListAdapter adapter = results.getListAdapter();
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i));
		return rows;
	}

	/**
	 * Sends a down and then an up on the decor view, so the screen receives a full key press.
	 */
	private static void press(searchActivity screen, int keyCode) {
		View decor = screen.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void startChecksTheServerBeforeSearchesGoOut() throws Exception {
		searchActivity screen = Host.startApp();
		assertTrue(MainTabActivity.ThreadPoolInited);
		assertFalse(MainService.ServerFailed);

		// Clearing the flag makes the screen act as if the server check were still running. The
		// search is refused with a toast and no task goes out.
		MainTabActivity.ThreadPoolInited = false; // as while the check still runs
		search(screen, "数学");
		assertEquals(" 正在检测服务器 ... ...", ShadowToast.getTextOfLatestToast());
		assertFalse(MainService.hasTask);
	}

	@Test
	public void startWithTheServerDownSaysSoAtEachSearch() throws Exception {
		// Stopped before the app starts, so the service's check gets no answer and sets
		// ServerFailed.
		server.stop();
		searchActivity screen = Host.startApp();
		assertTrue(MainService.ServerFailed);
		assertFalse(MainTabActivity.ThreadPoolInited);
		assertEquals(MainService.ServerContactMessage, ShadowToast.getTextOfLatestToast());

		type(screen, "数学");
		((EditText) screen.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(MainService.ServerContactMessage, ShadowToast.getTextOfLatestToast());
		assertFalse(MainService.hasTask);
	}

	@Test
	public void keywordSearchShowsTheFilesFound() throws Exception {
		searchActivity screen = Host.startApp();
		search(screen, "数学");
		searchresultActivity results = Host.awaitResults();
		// The query follows getDLoadDate's layout. cmd is S plus the encoded keyword, id and n are
		// 0, path is empty, and Sub=0 is sent while no subject has been chosen.
		assertTrue(server.queries.contains("cmd=S" + Uri.encode("数学") + "&id=0&n=0&path=&Sub=0"));
		assertEquals(List.of("数学二年级上册 乘法口诀.mp4", "数学一年级上册 认识数字.mp4"), rows(results));
	}

	@Test
	public void emptyKeywordRunningSearchAndNoMatchToast() throws Exception {
		searchActivity screen = Host.startApp();
		search(screen, "");
		assertEquals(" 请输入关键字", ShadowToast.getTextOfLatestToast());
		search(screen, "数学");
		assertEquals(" 列表加载中,请稍等......", ShadowToast.getTextOfLatestToast());
		Host.awaitResults();
		// Also waits for the index request, so the next search finds MainService free.
		Host.idleUntilAnswered();

		type(screen, "物理");
		((EditText) screen.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Nothing matches, so no result screen starts and the toast says nothing was found.
		assertNull(Host.awaitResults());
		assertEquals(" 没有找到你要的资料... ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filterChosenFromTheIndexGoesWithTheNextSearch() throws Exception {
		searchActivity screen = Host.startApp();
		search(screen, "一年级");
		Host.awaitResults();
		Host.idleUntilAnswered(); // the index loads after the first search
		assertEquals(4, searchActivity.mSubList.size());
		assertEquals(3, searchActivity.mGradeList.size());
		assertEquals(3, searchActivity.mPubList.size());

		Button sub = screen.findViewById(R.id.search_btnSub);
		sub.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks position 2, which shows as 数学 on the button and goes out as Sub=2 in the next
		// query.
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work before the button text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数学", sub.getText().toString());
		Button grade = screen.findViewById(R.id.search_btnGrade);
		grade.performClick();
		// Confirming without a pick leaves 所有年级, and the next query then carries no Grade
		// parameter.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("所有年级", grade.getText().toString());

		search(screen, "一年级");
		searchresultActivity results = Host.awaitResults();
		assertTrue(server.queries.contains("cmd=S" + Uri.encode("一年级") + "&id=0&n=0&path=&Sub=2"));
		assertEquals(List.of("数学一年级上册 认识数字.mp4"), rows(results));
	}

	@Test
	public void menuKeyOpensThePopupWhoseItemsStartTheirScreens() throws Exception {
		searchActivity screen = Host.startApp();
		press(screen, KeyEvent.KEYCODE_MENU);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView();
		assertEquals(3, grid.getAdapter().getCount());

		// Item 0 closes the popup and opens the wireless settings. Item 1 opens
		// Configure.SERVER_URL, here the server's url, with a view intent.
		grid.performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Host.nextStartedActivity().getAction());

		press(screen, KeyEvent.KEYCODE_MENU);
		grid.performItemClick(null, 1, 1);
		Intent site = Host.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse(server.url()), site.getData());
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		searchActivity screen = Host.startApp();
		press(screen, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		// The back key only shows the dialog, and the screen is not finishing.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void disposeJsonRejectsABodyThatDoesNotParse() {
		List<SourceDate> list = new ArrayList<SourceDate>();
		// The body is not a JSON object, so Parse yields 0. Dispose_Json then returns -1 before
		// touching the list or the index.
		assertNotEquals(0, listActivity.Dispose_Json("<html>busy</html>", list));
		assertTrue(list.isEmpty());
		assertNull(searchActivity.mCurNode);
	}
}
