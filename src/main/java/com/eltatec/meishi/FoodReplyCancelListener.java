/*
 * Handles the cancel button of the reply dialog. It only dismisses the dialog, and the typed text
 * is discarded without being stored.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodReplyCancelListener implements DialogInterface.OnClickListener {
    private final FoodInfoUI activity;

    FoodReplyCancelListener(FoodInfoUI activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
