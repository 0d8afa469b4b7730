/*
 * Runs a keyword search with subject, grade and publisher filters, and shows the results.
 * startSearch sends the keyword, a filter string built by GetOtherSearchCondition and "S" plus the
 * keyword to MainTabActivity.getDLoadDate, and sets the shared MainService.hasTask flag. The reply
 * comes back as a "com.fennelor.MainService" broadcast. DlReceiver passes it to UpdatelistItem,
 * but only while isDLoadDate is set. UpdatelistItem parses it into disposelist, and
 * ReadDownloadList copies the non-directory items into the static searchfileList and broadcasts
 * "com.fennelor.search_source". The static _this lets static helpers reach the live instance. Each
 * filter button keeps its chosen ID in its tag.
 */
package com.fennelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.UIdownload.MenuAdapter;
import com.bw.common.Configure;
import com.downloadDate.IndexData;
import com.downloadDate.MenuInfoData;
import com.downloadDate.MenuUtilData;
import com.downloadDate.SourceDate;
import com.zallanor.JJT.sparklehome.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class searchActivity extends Activity {	
	/**
	 * Static, so it outlives any one instance of this activity. ReadDownloadList clears and
	 * refills it.
	 */
	public static List<SourceDate> searchfileList = new ArrayList<SourceDate>(); // 返回的所有item列表,获取或路径跳转
	// 全局
	public static ArrayList<IndexData> mSubList = null; // 全局的科目列表
	public static ArrayList<IndexData> mGradeList = null; // 全局的年级列表
	public static ArrayList<IndexData> mPubList = null; // 全局的出版社列表
	/**
	 * Stays null until InitSearchList runs. While it is null, each handled result is followed by a
	 * request for the index data, made with an empty key.
	 */
	public static IndexData mCurNode = null; // 当前创建大类目录
	/**
	 * Set when this activity issues a request and cleared when a result is handled, so DlReceiver
	 * ignores broadcasts it did not ask for.
	 */
	private static boolean isDLoadDate = false;
	
	private MenuAdapter menuAdapter;
	private GridView menuGridView;
	private List<MenuInfoData> menulists;
	private PopupWindow popup;
	private static searchActivity _this = null;
	
	private EditText Key_Words = null;
	private ImageView Search_Submit = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Dispose_Json fills this list, and ReadDownloadList empties it again at the end.
	 */
	List<SourceDate> disposelist = new ArrayList<SourceDate>();
	ArrayList<String> itemslist = new ArrayList<String>();
	/**
	 * GetOtherSearchCondition resets these to 0 and "" before each search, so startSearch always
	 * sends those values.
	 */
	private int searchParentID = 0;
	private String searchParentPath = "";
	private Button mbtnSub = null;
	private Button mbtnGrade = null;
	private Button mbtnPub = null;
	/**
	 * Index into mArrList, not into the static list passed to showSelectDialog.
	 */
	private int mCurSelectItem = 0;
	private int mInputType = -1;
	private Button mBtnCur = null;
	private ArrayList<IndexData> mArrList = null;
	private DlReceiver dlReceiver = null;
	Handler handler = new Handler();
	/**
	 * Once posted, this task re-posts itself every 3000 ms and handles results from MainService's
	 * UI list in the same way as UpdatelistItem.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 固定3秒查询并更新一次界面，这个线程可以控制的更精细
			// 判断当前任务队列是否为零
			if (MainService.GetUIListCount() != 0) { // 查看返回地址列表是否为空
				// The separator is the literal "||" (escaped for the regex), and only the first
				// segment is used. For example "abc||x" gives "abc", and an empty reply gives
				// [""], which leads to the not-found toast.
				String[] tmpxmls = MainService.GetUIListElem().split("\\|\\|");
				// 更新界面
				if (progressDialog.isShowing()) {
					progressDialog.hide();
				}
				if (tmpxmls[0].length() != 0) { // 确保路径转跳的时候,每次都刷新ArrayList
					searchfileList.clear();
					// A return of 0 leads to ReadDownloadList. Any other value means the reply
					// could not be used, and a toast is shown.
					int nret = listActivity.Dispose_Json(tmpxmls[0], disposelist);
					if (nret == 0) {
						ReadDownloadList();
					} else {
						StaticResumeInputMethod();
						MainService.ShowToast(_this, " 搜索不到相关内容 ");
					}
				} else {
					StaticResumeInputMethod();
					MainService.ShowToast(_this, " 没有找到你要的资料... ");
				}
				MainService.UIListClear(); // 清空Get返回列表
				// Clearing hasTask lets the next request start. Only one request is pending at a
				// time.
				MainService.hasTask = false;
			}
			if (mCurNode == null) {
				if (!MainTabActivity.netIsConnection) {
					isNetConnection();
				}
				if (!MainService.hasTask && MainTabActivity.netIsConnection) {
					MainTabActivity.getDLoadDate("", 0, 0, "", "");
					MainService.hasTask = true; // 至此开始Task，,单线任务，只有任务完成之后，在进行下一个任务
					progressDialog.show();
				}
			}
			handler.postDelayed(runnable, 3000); // 3秒钟进行检测一次		
		}
	};
	/**
	 * Receives the broadcast content from DlReceiver. isDLoadDate is cleared first, so a later
	 * broadcast is ignored unless a new request sets it again.
	 */
	private void UpdatelistItem(String szXml){
		isDLoadDate = false;
		if (progressDialog.isShowing()) progressDialog.hide();
		
		String[] tmpxmls = szXml.split("\\|\\|");
		if (tmpxmls[0].length() != 0) { // 确保路径转跳的时候,每次都刷新ArrayList
			searchfileList.clear();
			int nret = listActivity.Dispose_Json(tmpxmls[0], disposelist);
			if (nret == 0) {
				ReadDownloadList();
			} else {
				StaticResumeInputMethod();
				MainService.ShowToast(this, " 搜索不到相关内容 ");
			}
		} else {
			StaticResumeInputMethod();
			MainService.ShowToast(this, " 没有找到你要的资料... ");
		}
		MainService.UIListClear(); // 清空Get返回列表
		// hasTask must be false before the check below, or the index request could never start.
		MainService.hasTask = false;

		if (mCurNode == null) {
			if (!MainTabActivity.netIsConnection) {
				isNetConnection();
			}
			if (!MainService.hasTask && MainTabActivity.ThreadPoolInited && MainTabActivity.netIsConnection) {
				// Set again so the reply to the index request also reaches this method.
				isDLoadDate = true;
				MainTabActivity.getDLoadDate("", 0, 0, "", "");
				MainService.hasTask = true; // 至此开始Task，,单线任务，只有任务完成之后，在进行下一个任务
				progressDialog.show();
			}
		}
	}
	// 注册UI广播
	public void registerDlReceiver() {
		dlReceiver = new DlReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("");
		intentFilter.addAction("com.fennelor.MainService");
		intentFilter.addAction("com.fennelor.uiempty");
		// Registered in onCreate and unregistered in onDestroy, so results still arrive while the
		// activity is stopped.
		registerReceiver(dlReceiver, intentFilter);
	}
	
	/**
	 * Undoes HiddenInputMethod after 500 ms, but only if the input type is still TYPE_NULL. It sets
	 * TYPE_CLASS_TEXT (plain text).
	 */
	public static void StaticResumeInputMethod(){
		if (_this != null)
		{
			// The Handler is bound to the calling thread's Looper, and the restore runs there
			// after the delay.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (_this.Key_Words != null) {
						if (_this.Key_Words.getInputType() == InputType.TYPE_NULL) {
							_this.Key_Words.setInputType(InputType.TYPE_CLASS_TEXT);
						}
					}
				}
			}, 500);
		}
	}
	/**
	 * Does nothing until onCreate has set _this.
	 */
	public static void StaticHiddenInputMethod(){
		if (_this != null){			
			_this.HiddenInputMethod();
		}
	}
	/**
	 * nRoot is a handle used with WZJsonParser. This runs only while mCurNode is null, so later
	 * calls change nothing. For each of the Sub, Pub and Grade arrays whose handle is positive, it
	 * appends one entry per element with its id and name. If initButtonEvent has already run,
	 * these entries follow its "all" entry.
	 */
	public static void InitSearchList(int nRoot){
		if (mCurNode == null) {
			mCurNode = new IndexData();
			mCurNode.setID(WZJsonParser.GetInt(nRoot, "id"));
			mCurNode.setPath(WZJsonParser.GetString(nRoot, "path"));		
			mCurNode.setTitle(WZJsonParser.GetString(nRoot, "name"));
			int nSub = WZJsonParser.GetArray( nRoot, "Sub");
			int nPub = WZJsonParser.GetArray( nRoot, "Pub");
			int nGrade = WZJsonParser.GetArray( nRoot, "Grade");
			int i = 0;
			int nCount = 0;
			if (nSub > 0) {
				if (mSubList == null) mSubList = new ArrayList<IndexData>();
				nCount = WZJsonParser.GetArrayLen( nSub);				
				for(i=0; i < nCount; ++i) {
					IndexData item = new IndexData();
					int nitem = WZJsonParser.GetArrayIdx(nSub, i);					
					item.setID(WZJsonParser.GetInt(nitem, "id"));
					item.setTitle(WZJsonParser.GetString(nitem, "name"));
					mSubList.add(item);
				}
			}
			if (nPub > 0) {
				if (mPubList == null) mPubList = new ArrayList<IndexData>();
				nCount = WZJsonParser.GetArrayLen( nPub);
				for(i=0; i < nCount; ++i) {
					IndexData item = new IndexData();
					int nitem = WZJsonParser.GetArrayIdx(nPub, i);					
					item.setID(WZJsonParser.GetInt(nitem, "id"));
					item.setTitle(WZJsonParser.GetString(nitem, "name"));
					mPubList.add(item);
				}
			}
			if (nGrade > 0) {
				if (mGradeList == null) mGradeList = new ArrayList<IndexData>();
				nCount = WZJsonParser.GetArrayLen( nGrade);
				for(i=0; i < nCount; ++i) {
					IndexData item = new IndexData();
					int nitem = WZJsonParser.GetArrayIdx(nGrade, i);					
					item.setID(WZJsonParser.GetInt(nitem, "id"));
					item.setTitle(WZJsonParser.GetString(nitem, "name"));
					mGradeList.add(item);
				}
			}
		}
	}
	/**
	 * Each file is inserted at index 0, so the order is reversed: files A, B, C become C, B, A.
	 * The results are broadcast only when no item is a directory and at least one file was found.
	 */
	public void ReadDownloadList() {
		searchfileList.clear();
		boolean notsearch = true;
		for (Iterator<SourceDate> iterator = disposelist.iterator(); iterator
				.hasNext();) {
			SourceDate element = iterator.next();
			if (!element.getisDir()) {
				searchfileList.add(0, element);				
			}else notsearch = false;		
		}
		if (progressDialog.isShowing()) {
			progressDialog.hide();
		}
		if(notsearch && searchfileList.size() > 0){
			searchresultActivity.initInformation();
			Intent m_intent = new Intent(
					"com.fennelor.search_source");					
			sendBroadcast(m_intent);
		}
		disposelist.clear();
	}

	/**
	 * Updates the shared MainTabActivity.netIsConnection flag. A null active network counts as no
	 * connection.
	 */
	public void isNetConnection() {
		// 判断网络是否连接，有无网络可以工作
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			MainTabActivity.netIsConnection = false;
		} else {
			boolean available = networkInfo.isAvailable();
			if (available) {
				MainTabActivity.netIsConnection = true;
			} else {
				MainTabActivity.netIsConnection = false;
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Gives the keyword field back its text input type 500 ms after the activity resumes, if
		// HiddenInputMethod had set it to TYPE_NULL.
		StaticResumeInputMethod();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the keyboard and sets the field to TYPE_NULL while the activity is not visible.
		HiddenInputMethod();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerDlReceiver in onCreate. unregisterReceiver throws if the receiver is
		// not registered.
		unregisterReceiver(dlReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);		
		// 初始化
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIcon(R.drawable.menu_search);
		progressDialog.setCancelable(true);
		Search_Submit = (ImageView) findViewById(R.id.search_submit_btn);

		// Set before the listeners are created, because they and the static helpers pass _this to
		// MainService.
		_this = this;
		Key_Words = (EditText) findViewById(R.id.search_edittext);
		mInputType = Key_Words.getInputType();
		// Every branch returns false, so the key event is not consumed. The current toast is
		// cancelled only when its text differs from the server message.
		Key_Words.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionID,
					KeyEvent event) {
				HiddenInputMethod();
				if (MainService.ServerFailed) {
					if (!MainService.ToastMsg.equals(MainService.ServerContactMessage)) {
						MainService.CancelToast();
					}
					MainService.ShowToast(_this, MainService.ServerContactMessage);
				} else {
					// Blocks a second request while one is still pending.
					if (MainService.hasTask) {
						MainService.ShowToast(_this, " 列表加载中,请稍等......");
						return false;
					}
					startSearch();
				}
				return false;
			}
		});
		// Same checks as the editor action above, for the search image button.
		Search_Submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HiddenInputMethod();
				if (MainService.ServerFailed) {
					if (!MainService.ToastMsg.equals(MainService.ServerContactMessage)) {
						MainService.CancelToast();
					}
					MainService.ShowToast(_this, MainService.ServerContactMessage);
				} else {
					if (MainService.hasTask) {
						MainService.ShowToast(_this, " 列表加载中,请稍等......");
						return;
					}
					startSearch();
				}
			}
		});

		// The buttons start with a null tag, which means "all" for each filter.
		mbtnSub = (Button) findViewById(R.id.search_btnSub);
		mbtnSub.setText("所有科目");		
		mbtnGrade = (Button) findViewById(R.id.search_btnGrade);
		mbtnGrade.setText("所有年级");
		mbtnPub = (Button) findViewById(R.id.search_btnPub);
		mbtnPub.setText("所有出版社");
		// 下面的硬菜单
		initPopuWindows();
		initButtonEvent();
		registerDlReceiver();
	}

	/**
	 * Example: the keyword "math" is sent as key "Smath", along with the filter string. Nothing is
	 * sent until MainTabActivity.ThreadPoolInited is true.
	 */
	private void startSearch() {
		if (MainTabActivity.ThreadPoolInited == false ) {
			MainService.ShowToast(_this, " 正在检测服务器 ... ...");
		} else{
			MainService.SEARCH_KEYWORDS = Key_Words.getText().toString();
			MainService.OTHER_SEARCH=GetOtherSearchCondition();
			isDLoadDate = true;
			MainTabActivity.getDLoadDate("S"+MainService.SEARCH_KEYWORDS, searchParentID, 0, searchParentPath, MainService.OTHER_SEARCH);
			
			// An empty keyword is still sent. The toast only prompts the user for a keyword.
			if(MainService.SEARCH_KEYWORDS.isEmpty() || MainService.SEARCH_KEYWORDS.equals(""))
				MainService.ShowToast(_this, " 请输入关键字");
			MainService.hasTask = true;
			progressDialog.show();
		}
	}
	/**
	 * Input type TYPE_NULL stops the field from reopening the keyboard on touch, and
	 * StaticResumeInputMethod sets it back. Any exception here is ignored.
	 */
	private void HiddenInputMethod() {
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(Key_Words.getWindowToken(), 0);
			Key_Words.setInputType(InputType.TYPE_NULL);
		}
		catch(Exception e)
		{
			
		}
	}

	private void removeNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with ID 0.
		manager.cancel(0);
	}

	// 拼接附加查询条件: &Sub= &Grade= &Pub=
	private String GetOtherSearchCondition(){
		String szCondition = "";
		searchParentPath = "";
		searchParentID = 0;
		if(mbtnSub.getTag() != null){			
			szCondition += "&Sub="+Integer.toString(((Integer)mbtnSub.getTag()).intValue());
		}else 
			szCondition += "&Sub=0";
		if(mbtnGrade.getTag() != null){
			szCondition += "&Grade="+Integer.toString(((Integer)mbtnGrade.getTag()).intValue());
		}
		if(mbtnPub.getTag() != null){
			szCondition += "&Pub="+Integer.toString(((Integer)mbtnPub.getTag()).intValue());
		} 							
		return szCondition;
	}
	
	protected void Exitdialog() {
		MainTabActivity.ExitDialog(this);
	}

	@Override
	public void onBackPressed() {
		if (Configure.DEBUG)
			Log.d("CDA", "onBackPressed Called");
		// Back opens the exit dialog, and super.onBackPressed is not called.
		Exitdialog();
	}

	/**
	 * mBtnCur and mArrList are kept in fields because the OK listener reads them after this method
	 * returns. Titles that are null or empty are left out of the choices, and of mArrList, so a
	 * row's index is its entry's. The preselected row is the choice until another is tapped.
	 */
	private void showSelectDialog(String szTitle, int nDefault, Button btn,ArrayList<IndexData> marr)
	{			
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		mBtnCur = btn;
		mArrList = new ArrayList<IndexData>();
		int szSize = marr.size();			
		ArrayList<String> tArrList = new ArrayList<String>();
		for(int i=0; i < szSize; ++i){			
			String szTmp = marr.get(i).getTitle();
			if(szTmp != null && ! szTmp.equals("")) {
				tArrList.add(szTmp);
				mArrList.add(marr.get(i));
			}
		}
		// Maps the default from an index in marr to an index in the filtered list. Example: titles
		// [all, "", X] with default 2 give [all, X] and index 1. A default that was filtered out
		// falls back to 0.
		nDefault = Math.max(mArrList.indexOf(marr.get(nDefault)), 0);
		mCurSelectItem = nDefault;
		szSize = tArrList.size();
		String strlst[] = new String[szSize];
		for(int i=0; i < szSize; ++i)
			strlst[i] = tArrList.get(i);
		tArrList.clear();
		
		build.setTitle(szTitle);
		build.setIcon(R.drawable.menu_search);
		if (strlst!=null && strlst.length>0) {									
			build.setSingleChoiceItems(strlst, nDefault, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which >= 0)
						mCurSelectItem = which;
				}
			});
		}
		build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mBtnCur.setText(mArrList.get(mCurSelectItem).getTitle());
				// Row 0 is the "all" entry, so it clears the tag rather than storing ID 0.
				if(mCurSelectItem == 0)
					mBtnCur.setTag(null);					
				else {					
					// The ID is boxed as an Integer, which is the type GetOtherSearchCondition and
					// GetTargetIndex cast the tag back to.
					mBtnCur.setTag(mArrList.get(mCurSelectItem).getID());
				}
			}
		});
		build.setNegativeButton("取消", null);	
		build.show();
	}
	/**
	 * Puts an "all" entry with ID 0 at index 0 of each static list that has none there yet.
	 * showSelectDialog and GetTargetIndex rely on that position.
	 */
	private void initButtonEvent() {
		
		if (mSubList == null) mSubList = new ArrayList<IndexData>(); // 初始化SUB列表开关
		IndexData subIndx = new IndexData();
		subIndx.setID(0);
		subIndx.setTitle("所有科目");
		// The static lists outlive this activity, so the check stops a re-created activity from
		// adding a second "all" entry. A first entry that already has ID 0 is taken as the "all"
		// entry.
		if (mSubList.isEmpty() || mSubList.get(0).getID() != 0) mSubList.add(0, subIndx);
		
		if (mGradeList == null) mGradeList = new ArrayList<IndexData>(); // 初始化GRADE列表开关
		IndexData gradeIndx = new IndexData();
		gradeIndx.setID(0);
		gradeIndx.setTitle("所有年级");
		if (mGradeList.isEmpty() || mGradeList.get(0).getID() != 0) mGradeList.add(0, gradeIndx);
		
		if (mPubList == null) mPubList = new ArrayList<IndexData>(); // 初始化PUB列表开关
		IndexData pubIndx = new IndexData();
		pubIndx.setID(0);
		pubIndx.setTitle("所有出版社");
		if (mPubList.isEmpty() || mPubList.get(0).getID() != 0) mPubList.add(0, pubIndx);

		mbtnSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSubList != null)
					showSelectDialog("选择科目:", GetTargetIndex(mbtnSub,mSubList),mbtnSub,mSubList);

			}
		});
		mbtnGrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGradeList != null)
					showSelectDialog("选择年级:", GetTargetIndex(mbtnGrade,mGradeList),mbtnGrade,mGradeList);

			}
		});
		mbtnPub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPubList != null)
					showSelectDialog("选择出版社:", GetTargetIndex(mbtnPub,mPubList),mbtnPub,mPubList);

			}
		});
	}
	
	/**
	 * Returns the index in the full list of the entry whose ID equals the button's tag. A null tag
	 * or an ID that is not found gives 0. Example: IDs [0, 5, 9] with tag 9 give 2.
	 */
	private int GetTargetIndex(Button btn,ArrayList<IndexData> list) {
		int nRet = 0;
		if (btn.getTag() == null)
			nRet = 0;
		else if (list != null && list.size() > 0) {
			Iterator<IndexData> iterator = list.iterator();
			while (iterator.hasNext()) {
				IndexData element = iterator.next();
				if (element.getID() == ((Integer)btn.getTag()).intValue() ) {
					return nRet;
				}
				nRet++;
			}
			nRet = 0;
		}
		return nRet;
	}
	/**
	 * Builds the bottom popup menu once; onMenuOpened fills it and shows it.
	 */
	private void initPopuWindows() {
		menuGridView = (GridView) View.inflate(this, R.layout.gridview_menu, null);
		popup = new PopupWindow(menuGridView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_bk));
		// Focusable so the grid receives key events. A menu key press while the popup is showing
		// dismisses it and is consumed.
		popup.setFocusable(true);
		// 动画效果,这里需要style
		popup.setAnimationStyle(R.style.menushow);
		popup.update();
		menuGridView.setFocusableInTouchMode(true);
		// 这里设置菜单的监听函数,主要是菜单响应的动作
		menuGridView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ischange = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (popup.isShowing()) {
						popup.dismiss(); // 在销毁的同时，必须返回真
						ischange = true;
					}
					break;
				}
				return ischange;
			}
		});
		// menulists must be the list the adapter was built from, so that position matches the
		// tapped item. Item 1 opens wireless settings, item 4 goes to the learning system, and
		// item 5 cancels the notification, stops MainService and ends the process. A hidden item
		// only closes the popup.
		menuGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuInfoData mInfo = menulists.get(position);
				popup.dismiss();
				if (!mInfo.ishide) {
					switch (mInfo.menuId) {
					case 1:
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivityForResult(intent, 1);
						break;
					case 4: // 返回官网
						MainTabActivity.gotoLearnSystem(_this);
						break;						
					case 5: // 退出
						removeNotification();
						stopService(new Intent(searchActivity.this,MainService.class));
						android.os.Process.killProcess(android.os.Process.myPid());
						break;
					}
					popup.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (popup != null) {
			menulists = MenuUtilData.getMenuList();
			menuAdapter = new MenuAdapter(this, menulists);
			menuGridView.setAdapter(menuAdapter);
			popup.showAtLocation((View) findViewById(R.id.search), Gravity.BOTTOM, 0, 0);// 位置
		}
		return false;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 点击menu菜单，可弹出你自定义的菜单
		menu.add("menu");
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Acts only on the MainService action, and only while isDLoadDate shows that this activity is
	 * waiting for a reply.
	 */
	private class DlReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals("com.fennelor.MainService") && isDLoadDate)) {
				UpdatelistItem(intent.getStringExtra("Content"));
			}
		}
	}
}
