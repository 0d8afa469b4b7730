package com.fennelor;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.downloadDate.SourceDate;

import java.util.ArrayList;

// The search results: the names of the files in searchActivity.searchfileList.
public class searchresultActivity extends ListActivity {
	private static searchresultActivity _this = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_this = this;
		initInformation();
	}

	@Override
	protected void onDestroy() {
		if (_this == this)
			_this = null;
		super.onDestroy();
	}

	// Refreshes the list while the screen is up, and does nothing otherwise.
	public static void initInformation() {
		if (_this == null)
			return;
		ArrayList<String> names = new ArrayList<String>();
		for (SourceDate item : searchActivity.searchfileList)
			names.add(item.getName());
		_this.setListAdapter(new ArrayAdapter<String>(_this, android.R.layout.simple_list_item_1, names));
	}
}
