/*
 * Holds one menu item's id, its title and a hide flag.
 */
package com.downloadDate;

public class MenuInfoData {
	public int menuId;
	public String title;
	public boolean ishide = false;

	public MenuInfoData(int menuId, String title) {
		this.menuId = menuId;
		this.title = title;
	}
}
