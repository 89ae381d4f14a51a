package com.eltatec.meishi;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.food.CommentListener;

final class FoodInfoListener implements CommentListener {

	private FoodInfoListener(FoodInfoUI activity) {
		this.activity = activity;
	}

	FoodInfoListener(FoodInfoUI activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onCommentSelected(int satus) {
		switch (satus) {
		case 3:
			activity.statusBar.showError(R.string.lovefailture);
			break;

		case 4:
			activity.statusBar.showMessage(R.string.praisesuccess);
			break;
		case 1:
			activity.statusBar.show(R.string.addinglove);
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
		activity.replyName = comment.getProviderNickname();
		FoodInfoUI.replyToComment(activity, comment);
	}

	final FoodInfoUI activity;

}
