/*
 * Callback receiving a chosen operation code and the message it concerns.
 */
package com.eltatec.meishi.message;

import com.eltatec.meishi.data.Message;

public interface OnOperationListener {

	public abstract void onOperationSelected(int operation, Message message);

}
