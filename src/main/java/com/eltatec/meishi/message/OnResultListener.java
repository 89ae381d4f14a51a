/*
 * Callback receiving a single integer result code from an operation.
 */
package com.eltatec.meishi.message;

public interface OnResultListener {

	public abstract void onResult(int result);

}
