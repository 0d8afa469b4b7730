/*
 * Points Configure.SERVER_URL at a fresh ResourceServer before the app starts. Host then drives
 * the search screen like a user and waits for the answer.
 */
package run;

import android.widget.EditText;
import android.widget.ListAdapter;

import com.bw.common.Configure;
import com.fennelor.searchActivity;
import com.fennelor.searchresultActivity;
import com.zallanor.JJT.sparklehome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import resourceserver.ResourceServer;

/**
 * Starts the app with the stand-in resource server, types -Dkeyword=..., taps the search icon and
 * prints the rows that searchresultActivity shows, or the toast when there are none.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRun {
	@Test
	public void search() throws Exception {
		ResourceServer server = new ResourceServer(ResourceServer.CATALOG);
		// Must come before startApp, because MainService fetches this URL for its server check
		// when it is created.
		Configure.SERVER_URL = server.url();
		try {
			searchActivity search = Host.startApp();
			String keyword = System.getProperty("keyword", "");
			((EditText) search.findViewById(R.id.search_edittext)).setText(keyword);
			search.findViewById(R.id.search_submit_btn).performClick();
			// Null here means no searchresultActivity was started, so the only thing left to print
			// is the latest toast.
			searchresultActivity results = Host.awaitResults();
			System.out.println("search: \"" + keyword + "\" at " + Configure.SERVER_URL);
			if (results == null) {
				System.out.println("no results; toast:" + ShadowToast.getTextOfLatestToast());
				return;
			}
			ListAdapter rows = results.getListAdapter();
			System.out.println(rows.getCount() + " rows:");
			for (int i = 0; i < rows.getCount(); i++)
				System.out.println("  " + rows.getItem(i));
		} finally {
			server.stop();
		}
	}
}
