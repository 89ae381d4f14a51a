/*
 * Stand-in for Baidu Map SDK's PopupClickListener: told when a shown PopupOverlay is clicked.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup();
}
