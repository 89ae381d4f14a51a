/*
 * Dialog button handler that finishes the UserInfoUI passed to its constructor.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class UserInfoGiveUpListener
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }

    UserInfoGiveUpListener(UserInfoUI userinfoui)
    {
        activity = userinfoui;
    }

    final UserInfoUI activity;
}
