/*
 * Gets praise progress as integer states, then a completion signal.
 */
package com.eltatec.meishi.food;

public interface PraiseCallback
{
	void onPraiseStateChanged(int state);
	void onPraiseDone();
}
