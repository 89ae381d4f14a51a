/*
 * Cancel handler for the reply dialog; it dismisses the dialog without sending anything.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class RestCommentCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final RestCommentUI activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    RestCommentCancelListener(RestCommentUI restcommentui)
    {
        activity = restcommentui;
    }
}
