/*
 * Passes a tapped comment to RestCommentUI.showReplyDialog, which opens a reply dialog on the
 * comment screen.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.restaurant.CommentListener;

final class RestCommentClickListener implements CommentListener {
  final RestCommentUI commentUI;

  RestCommentClickListener(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  @Override
  public final void onCommentClick(Comment comment) {
    RestCommentUI.showReplyDialog(commentUI, comment);
  }
}
