/*
 * Handles the give-up button of the network error dialog. It reads the activity's pendingAction
 * and, for 1 to 4, shows a status bar note that the comment, follow or praise was abandoned. For 0
 * and any other value, it only dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodInfoGiveUpListener implements DialogInterface.OnClickListener {
    private final FoodInfoUI activity;

    FoodInfoGiveUpListener(FoodInfoUI activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (activity.pendingAction) {
        case 0:
            dialog.dismiss();
            break;
        case 1:
            activity.statusBar.showSuccess(R.string.giveupsendcomment);
            break;
        case 2:
            activity.statusBar.showSuccess(R.string.giveupfollowfood);
            break;
        case 3:
            activity.statusBar.showSuccess(R.string.giveuplove);
            break;
        case 4:
            activity.statusBar.showSuccess(R.string.giveupsendcomment);
            break;
        default:
            dialog.dismiss();
            break;
        }
    }
}
