/*
 * Give-up button handler for the password screen's network error dialog; pressing it closes that
 * activity.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class ResetPasswordUI$1
    implements android.content.DialogInterface.OnClickListener
{

    final ResetPasswordUI activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }

    ResetPasswordUI$1(ResetPasswordUI resetpasswordui)
    {
        activity = resetpasswordui;
    }
}
