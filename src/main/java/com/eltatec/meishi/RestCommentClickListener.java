package com.eltatec.meishi;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.restaurant.CommentListener;

final class RestCommentClickListener implements CommentListener {
  final RestCommentUI commentUI;

  private RestCommentClickListener(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  // Entry point for the owning activity, which cannot reach the private constructor.
  RestCommentClickListener(RestCommentUI commentUI, byte marker) {
    this(commentUI);
  }

  @Override
  public final void onCommentClick(Comment comment) {
    RestCommentUI.showReplyDialog(commentUI, comment);
  }
}
