/*
 * Send button of the search screen's message dialog. It reads the text typed into msgContent in
 * the dialog's own view and sends it to the chosen user with SendMessageTask, with FriendSearchUI
 * as the task's listener for results.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.message.SendMessageTask;

final class FriendSearchSendMessageListener implements DialogInterface.OnClickListener {
	final FriendSearchUI activity;
	private final View dialogView;
	private final User user;

	FriendSearchSendMessageListener(FriendSearchUI ui, View view, User target) {
		activity = ui;
		dialogView = view;
		user = target;
	}

	public final void onClick(DialogInterface dialog, int which) {
		EditText msgContent = (EditText) dialogView.findViewById(R.id.msgContent);
		SendMessageTask task = new SendMessageTask(activity, user.getUsername(),
				msgContent.getText().toString());
		task.setListener(activity);
		task.execute();
	}
}
