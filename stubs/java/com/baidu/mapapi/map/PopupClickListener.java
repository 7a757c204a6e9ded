// Stand-in for the Baidu map SDK interface com.baidu.mapapi.map.PopupClickListener:
// told which part of a shown PopupOverlay bubble was tapped.
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
