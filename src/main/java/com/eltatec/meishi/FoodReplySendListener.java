/*
 * Handles the send button of the reply dialog opened by showReplyDialog. It stores the typed text
 * in the activity's commentText, so a retry can reuse it, and posts it with CommentTask to
 * "/food-postcomment.html", addressed to the comment's author.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;
import android.widget.EditText;

final class FoodReplySendListener implements DialogInterface.OnClickListener {
    private final FoodInfoUI activity;

    private final String username;
    private final EditText text;

    FoodReplySendListener(FoodInfoUI activity, EditText text, String username) {
        this.activity = activity;
        this.text = text;
        this.username = username;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.commentText = text.getText().toString();
        new CommentTask(activity).execute(new String[] { "/food-postcomment.html", username, activity.commentText });
    }
}
