/*
 * Dialog button handler that finishes the UserInfoUI passed to its constructor.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class UserInfoUI$1
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }

    UserInfoUI$1(UserInfoUI userinfoui)
    {
        activity = userinfoui;
    }

    final UserInfoUI activity;
}
