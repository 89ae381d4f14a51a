/*
 * Give-up handler for the comment screen's network error dialog; pressing it closes that activity.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class RestCommentGiveUpListener
    implements android.content.DialogInterface.OnClickListener
{

    final RestCommentUI activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }

    RestCommentGiveUpListener(RestCommentUI restcommentui)
    {
        activity = restcommentui;
    }
}
