package com.fennelor;

import com.downloadDate.SourceDate;

import java.util.List;

/**
 * The listing's JSON handling. The list screen itself is not part of this build.
 */
public class listActivity {
	/**
	 * Adds a SourceDate for each entry of the listing's "list" array and returns 0, or returns -1
	 * when the text does not parse. A root listing that carries Sub, Pub and Grade also builds
	 * searchActivity's index.
	 */
	public static int Dispose_Json(String json, List<SourceDate> list) {
		int nRoot = WZJsonParser.Parse(json);
		if (nRoot == 0)
			return -1;
		if (WZJsonParser.GetArray(nRoot, "Sub") > 0 && WZJsonParser.GetArray(nRoot, "Pub") > 0
				&& WZJsonParser.GetArray(nRoot, "Grade") > 0)
			searchActivity.InitSearchList(nRoot);
		int nList = WZJsonParser.GetArray(nRoot, "list");
		int nCount = WZJsonParser.GetArrayLen(nList);
		for (int i = 0; i < nCount; ++i) {
			int nItem = WZJsonParser.GetArrayIdx(nList, i);
			list.add(new SourceDate(WZJsonParser.GetInt(nItem, "id"), WZJsonParser.GetString(nItem, "name"),
					WZJsonParser.GetString(nItem, "path"), WZJsonParser.GetInt(nItem, "isdir") != 0));
		}
		return 0;
	}
}
