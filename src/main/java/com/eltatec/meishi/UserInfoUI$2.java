/*
 * Dialog button handler that restarts the UserInfoUI's data load from page one and then dismisses
 * the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class UserInfoUI$2
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.reload();
        dialoginterface.dismiss();
    }

    UserInfoUI$2(UserInfoUI userinfoui)
    {
        activity = userinfoui;
    }

    final UserInfoUI activity;
}
