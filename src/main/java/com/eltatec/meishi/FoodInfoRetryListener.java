/*
 * Handles the retry button of the network error dialog. It clears dialogShown and re-runs the
 * action chosen by pendingAction: 0 reloads comments, 1 reposts the comment, 4 reposts the reply
 * using replyUser and commentText, and 2 praises again. It then always dismisses, and other
 * values, 3 included, only dismiss.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodInfoRetryListener implements DialogInterface.OnClickListener {
    private final FoodInfoUI activity;

    FoodInfoRetryListener(FoodInfoUI activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialogShown = false;
        switch (activity.pendingAction) {
        case 0:
            activity.reloadComments();
            break;
        case 1:
            new PostFoodCommentTask(activity).execute();
            break;
        case 4:
            new CommentTask(activity).execute(new String[] { "/food-postcomment.html", activity.replyUser,
                    activity.commentText });
            break;
        case 2:
            activity.praise();
            break;
        default:
            break;
        }
        dialog.dismiss();
    }
}
