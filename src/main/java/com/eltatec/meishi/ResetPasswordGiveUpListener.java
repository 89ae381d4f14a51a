/*
 * Give-up button handler for the password screen's network error dialog; pressing it closes that
 * activity.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class ResetPasswordGiveUpListener
    implements android.content.DialogInterface.OnClickListener
{

    final ResetPasswordUI activity;

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }

    ResetPasswordGiveUpListener(ResetPasswordUI activity)
    {
        this.activity = activity;
    }
}
