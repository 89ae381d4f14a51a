/*
 * Gets an item's praise progress as integer states, then a praised signal.
 */
package com.eltatec.meishi.food;

/**
 * 
 * @描述: Item点赞监听接口<br>
 */
public interface PraiseItemListener
{
	void onItemPraiseStateChanged(int state);
	void onItemPraised();
}
