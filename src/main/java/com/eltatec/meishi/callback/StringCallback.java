/*
 * Callback pair that reports either a result string or an error message.
 */
package com.eltatec.meishi.callback;

public interface StringCallback {
	
	void onSuccess(String result);

	void onError(String msg);
}
