package com.fennelor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.bw.common.Configure;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests to the resource server on its thread pool. Each result, the body then "||"
 * then the command, goes into the UI list and out as the broadcast "com.fennelor.MainService"
 * with the extra "Content".
 */
public class MainService extends Service {
	public static boolean hasTask = false; // 单线任务: 一个请求完成之前不发下一个
	public static boolean ServerFailed = false;
	public static String ServerContactMessage = " 无法连接服务器,请检查网络设置 ";
	public static String ToastMsg = "";
	public static String SEARCH_KEYWORDS = "";
	public static String OTHER_SEARCH = "";

	private static final List<String> mUIList = new ArrayList<String>(); // read and written on the main thread
	private static MainService _this = null;
	private static Toast mToast = null;
	private ExecutorService mThreadPool = null;
	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Checks that the server answers: then searches are allowed, else ServerFailed and its toast.
	@Override
	public void onCreate() {
		super.onCreate();
		_this = this;
		hasTask = false;
		ServerFailed = false;
		MainTabActivity.ThreadPoolInited = false;
		mThreadPool = Executors.newSingleThreadExecutor();
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final boolean answered = Fetch(Configure.SERVER_URL) != null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (answered) {
							MainTabActivity.ThreadPoolInited = true;
						} else {
							ServerFailed = true;
							ShowToast(MainService.this, ServerContactMessage);
						}
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		mThreadPool.shutdownNow();
		MainTabActivity.ThreadPoolInited = false;
		if (_this == this)
			_this = null;
		super.onDestroy();
	}

	// Fetches one request off the main thread; a server that does not answer gives an empty body.
	public static void AddTask(final String command, final String request) {
		final MainService service = _this;
		if (service == null)
			return;
		service.mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String body = Fetch(Configure.SERVER_URL + "?" + request);
				final String content = ((body == null) ? "" : body) + "||" + command;
				service.handler.post(new Runnable() {
					@Override
					public void run() {
						mUIList.add(content);
						Intent intent = new Intent("com.fennelor.MainService");
						intent.putExtra("Content", content);
						service.sendBroadcast(intent);
					}
				});
			}
		});
	}

	// The body of a GET, or null when the server does not answer with 200.
	private static String Fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static int GetUIListCount() {
		return mUIList.size();
	}

	public static String GetUIListElem() {
		return mUIList.get(0);
	}

	public static void UIListClear() {
		mUIList.clear();
	}

	// One toast at a time: a new message replaces the text of the one on screen.
	public static void ShowToast(Context context, String msg) {
		ToastMsg = msg;
		if (mToast == null)
			mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		else
			mToast.setText(msg);
		mToast.show();
	}

	public static void CancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
