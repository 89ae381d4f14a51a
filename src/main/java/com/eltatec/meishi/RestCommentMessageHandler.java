package com.eltatec.meishi;

import com.eltatec.meishi.api.BaseEventListener;
import com.eltatec.meishi.api.ApiEvent;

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
  public final void onEvent(final ApiEvent e) {
    if (isCancelled())
      return;
    switch (e.getType()) {
    case 1:
      if (commentUI.cache.update(e.getKey(), e.getData())) {
        commentUI.cache.refresh();
      }
      break;
    }
  }
}
