/*
 * Send handler for the reply dialog. When pressed it starts a ReplyCommentTask with the post path,
 * the comment author's username and the text typed into the dialog's msgContent field.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class RestCommentSendListener
    implements android.content.DialogInterface.OnClickListener
{

    final RestCommentUI activity;
    private final View view;
    private final String providerUsername;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The field is looked up at click time, so the text is whatever was last typed. Empty text
        // is sent as it is.
        EditText edittext = (EditText)view.findViewById(R.id.msgContent);
        (new ReplyCommentTask(activity)).execute(new String[] {
            "/restaurant-postcomment.html", providerUsername, edittext.getText().toString()
        });
    }

    RestCommentSendListener(RestCommentUI restcommentui, View view, String providerUsername)
    {
        activity = restcommentui;
        this.view = view;
        this.providerUsername = providerUsername;
    }

}
