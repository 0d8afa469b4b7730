/*
 * Adapts a list of MenuInfoData to a grid. Each position gets a centred white TextView showing
 * that item's title, and the item id is the position itself.
 */
package com.UIdownload;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.downloadDate.MenuInfoData;

import java.util.List;

// The menu grid's adapter: one text cell per item.
public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's later changes to the list show on the next
	 * getCount.
	 */
	private List<MenuInfoData> mList;

	public MenuAdapter(Context context, List<MenuInfoData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell only when it is a TextView; anything else is replaced by a new
		// one.
		TextView text = (convertView instanceof TextView) ? (TextView) convertView : new TextView(mContext);
		text.setText(mList.get(position).title);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 24, 0, 24);
		return text;
	}
}
