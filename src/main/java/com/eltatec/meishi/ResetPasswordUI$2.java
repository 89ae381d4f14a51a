/*
 * Try-again handler for the network error dialog: reruns one of the screen's two requests, chosen
 * by codeMode, then dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class ResetPasswordUI$2
    implements android.content.DialogInterface.OnClickListener
{

    final ResetPasswordUI activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(activity.codeMode)
            activity.requestTempPassword();
        else
            activity.resetPassword();
        dialoginterface.dismiss();
    }

    ResetPasswordUI$2(ResetPasswordUI resetpasswordui)
    {
        activity = resetpasswordui;
    }
}
