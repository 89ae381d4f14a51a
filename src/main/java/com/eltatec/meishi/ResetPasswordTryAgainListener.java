/*
 * Try-again handler for the network error dialog: reruns one of the screen's two requests, chosen
 * by codeMode, then dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class ResetPasswordTryAgainListener
    implements android.content.DialogInterface.OnClickListener
{

    final ResetPasswordUI activity;

    public final void onClick(DialogInterface dialog, int which)
    {
        if(activity.codeMode)
            activity.requestTempPassword();
        else
            activity.resetPassword();
        dialog.dismiss();
    }

    ResetPasswordTryAgainListener(ResetPasswordUI activity)
    {
        this.activity = activity;
    }
}
