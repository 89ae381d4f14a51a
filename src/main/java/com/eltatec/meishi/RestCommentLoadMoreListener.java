package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class RestCommentLoadMoreListener implements LoadMoreListener {
  final RestCommentUI commentUI;

  private RestCommentLoadMoreListener(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  // Entry point for the owning activity, which cannot reach the private constructor.
  RestCommentLoadMoreListener(RestCommentUI commentUI, byte marker) {
    this(commentUI);
  }

  @Override
  public final void onLoadMore() {
    if (!commentUI.commentAdapter.hasMore())
      return;
    commentUI.loadComments();
  }
}
