/*
 * Handles the reply dialog's send button. It reads the typed text from that dialog's own view and
 * starts a SendMessageTask addressed to the captured sender. MessageUI is set as the task's
 * listener, so progress and results appear through MessageUI.onResult.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.eltatec.meishi.message.SendMessageTask;

final class MessageSendReplyListener implements DialogInterface.OnClickListener {
	final MessageUI activity;
	private final View view;
	private final String sender;

	MessageSendReplyListener(MessageUI activity, View view, String sender) {
		this.activity = activity;
		this.view = view;
		this.sender = sender;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is taken as typed, with no empty check made here.
		EditText content = (EditText) view.findViewById(R.id.msgContent);

		SendMessageTask task = new SendMessageTask(activity, sender,
				content.getText().toString());
		task.setListener(activity);
		task.execute(new String[] {});
	}

}
