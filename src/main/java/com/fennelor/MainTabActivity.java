package com.fennelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.bw.common.Configure;

/**
 * The launcher: starts MainService and searchActivity, and opens searchresultActivity when a
 * search has found files.
 */
public class MainTabActivity extends Activity {
	public static boolean netIsConnection = false;
	public static boolean ThreadPoolInited = false; // the server answered: requests can go out

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startActivity(new Intent(MainTabActivity.this, searchresultActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(resultReceiver, new IntentFilter("com.fennelor.search_source"));
		startService(new Intent(this, MainService.class));
		startActivity(new Intent(this, searchActivity.class));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	/**
	 * Hands a request to MainService. "S"+keywords is a search and "" the root with the index;
	 * other carries the filters, "&Sub=..&Grade=..&Pub=..".
	 */
	public static void getDLoadDate(String command, int parentId, int n, String parentPath, String other) {
		String request = "cmd=" + Uri.encode(command) + "&id=" + parentId + "&n=" + n + "&path="
				+ Uri.encode(parentPath) + other;
		MainService.AddTask(command, request);
	}

	public static void ExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("退出").setMessage("确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// As the menu's exit: nothing runs after killProcess.
						NotificationManager manager = (NotificationManager) activity
								.getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(0);
						activity.stopService(new Intent(activity, MainService.class));
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("取消", null).show();
	}

	// 返回官网: the server's site in the browser.
	public static void gotoLearnSystem(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configure.SERVER_URL)));
	}
}
