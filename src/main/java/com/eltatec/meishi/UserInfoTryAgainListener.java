/*
 * Dialog button handler that restarts the UserInfoUI's data load from page one and then dismisses
 * the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class UserInfoTryAgainListener
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.reload();
        dialoginterface.dismiss();
    }

    UserInfoTryAgainListener(UserInfoUI userinfoui)
    {
        activity = userinfoui;
    }

    final UserInfoUI activity;
}
