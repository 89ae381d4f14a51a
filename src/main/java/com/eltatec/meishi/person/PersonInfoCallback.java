/*
 * Host hooks; the header view calls editInfo on its edit-info click.
 */
package com.eltatec.meishi.person;

// 监听位置的改变
public interface PersonInfoCallback {
	public void onRefresh();

	public void editInfo();

	public void onPositionChanged(int position);
}
