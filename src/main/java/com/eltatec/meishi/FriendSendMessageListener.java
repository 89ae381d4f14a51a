/*
 * Send button of the message dialog. It reads the text typed into msgContent and sends it to the
 * clicked user through SendMessageTask at /message-send.html. The FriendUI is the task's listener,
 * so its onResult turns the result codes into status bar text.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.message.SendMessageTask;

final class FriendSendMessageListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		EditText eT = (EditText) dialogView.findViewById(R.id.msgContent);
		SendMessageTask sendTask = new SendMessageTask(ui,
				user.getUsername(), eT.getText().toString());
		sendTask.setListener(ui);
		sendTask.execute(new String[] { "/message-send.html" });
	}

	final FriendUI ui;
	private final View dialogView;
	private final User user;

	FriendSendMessageListener(FriendUI friendui, View view, User target) {
		ui = friendui;
		dialogView = view;
		user = target;
	}
}
