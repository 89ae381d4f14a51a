/*
 * Loads the next page of comments when the list asks for more, but only while the comment adapter
 * reports that more remain.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class RestCommentLoadMoreListener implements LoadMoreListener {
  final RestCommentUI commentUI;

  RestCommentLoadMoreListener(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  @Override
  public final void onLoadMore() {
    if (!commentUI.commentAdapter.hasMore())
      return;
    commentUI.loadComments();
  }
}
