/*
 * Try-again handler for the comment screen's network error dialog: restarts loading from the first
 * page, then dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class RestCommentTryAgainListener
    implements android.content.DialogInterface.OnClickListener
{

    final RestCommentUI activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.reloadComments();
        dialoginterface.dismiss();
    }

    RestCommentTryAgainListener(RestCommentUI restcommentui)
    {
        activity = restcommentui;
    }
}
