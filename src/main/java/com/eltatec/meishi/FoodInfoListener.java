/*
 * Routes comment events from the food detail list back to FoodInfoUI. Status codes from a praise
 * action become status bar messages, and a clicked comment opens a reply dialog addressed to its
 * author.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.food.CommentListener;

final class FoodInfoListener implements CommentListener {

	FoodInfoListener(FoodInfoUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onCommentSelected(int status) {
		// Values other than 1, 3, 4 and 5 leave the status bar as it is.
		switch (status) {
		case 3:
			activity.statusBar.showError(R.string.lovefailture);
			break;

		case 4:
			activity.statusBar.showMessage(R.string.praisesuccess);
			break;
		case 1:
			activity.statusBar.showProgress(R.string.addinglove);
			break;
		case 5:
			activity.statusBar.showMessage(R.string.repeatlove);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onCommentClicked(Comment comment) {
		activity.replyUser = comment.getProviderUsername();
		activity.showReplyDialog(comment);
	}

	final FoodInfoUI activity;

}
