/*
 * Applies each finished load to RestCommentUI's comment list, and redraws the list only when
 * update reports a change.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;

final class RestCommentEventListener extends BaseEventListener {
  final RestCommentUI commentUI;

  RestCommentEventListener(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  @Override
  public final void onResult(final ApiEvent e) {
    if (isStopped())
      return;
    // Only count 1 is handled; other counts, and any result arriving after the listener stops, are
    // dropped.
    switch (e.getCount()) {
    case 1:
      if (commentUI.commentList.update(e.getText(), e.getType())) {
        commentUI.commentList.refresh();
      }
      break;
    }
  }
}
