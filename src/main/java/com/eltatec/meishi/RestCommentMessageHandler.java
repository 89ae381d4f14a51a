package com.eltatec.meishi;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;

final class RestCommentMessageHandler extends BaseEventListener {
  final RestCommentUI commentUI;

  private RestCommentMessageHandler(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  // Entry point for the owning activity, which cannot reach the private constructor.
  RestCommentMessageHandler(RestCommentUI commentUI, byte marker) {
    this(commentUI);
  }

  @Override
  public final void onResult(final ApiEvent e) {
    if (isStopped())
      return;
    switch (e.getType()) {
    case 1:
      if (commentUI.cache.update(e.getText(), e.getType())) {
        commentUI.cache.refresh();
      }
      break;
    }
  }
}
