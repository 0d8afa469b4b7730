package com.downloadDate;

import java.util.ArrayList;
import java.util.List;

public class MenuUtilData {
	// The items of the bottom menu popup, by the ids that searchActivity handles.
	public static List<MenuInfoData> getMenuList() {
		List<MenuInfoData> list = new ArrayList<MenuInfoData>();
		list.add(new MenuInfoData(1, "网络设置"));
		list.add(new MenuInfoData(4, "官方网站"));
		list.add(new MenuInfoData(5, "退出"));
		return list;
	}
}
