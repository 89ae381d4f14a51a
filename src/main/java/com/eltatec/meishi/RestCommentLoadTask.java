/*
 * Fetches one page of restaurant comments for RestCommentUI in the background and queues each
 * commenter's picture with the screen's comment observer. It also stores the total comment count
 * on the screen and its adapter. The page number is kept on the screen and advanced each time a
 * request is built, so consecutive runs load consecutive pages.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RestCommentLoadTask extends AsyncTask {
  final RestCommentUI commentUI;

  RestCommentLoadTask(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  @Override
  protected final Object doInBackground(final Object... path) {
    ApiClient service = ((ClientApp) commentUI.getApplication()).getService();
    String actionPath = (String) path[0];
    final Map restaurantParams = buildParams();
    ApiResponse response = service.postInquiry(actionPath, restaurantParams);
    List comments = null;
    // On failure the screen's failure handler runs and null is returned, and that null is still
    // passed to showComments.
    if (response != null && response.isSuccess()) {
      comments = (List) response.parseList("comment_list", new Comment());
      if (comments != null) {
        final Iterator iterator = comments.iterator();
        while (iterator.hasNext()) {
          Comment comment = (Comment) iterator.next();
          commentUI.commentObserver.addTextWithCount(comment.getProviderPicture(), 1);
        }
      }
      commentUI.commentCount = response.getInt("count");
      commentUI.commentAdapter.setTotal(commentUI.commentCount);
    } else {
      commentUI.handleFailure();
    }
    return comments;
  }

  @Override
  protected final void onProgressUpdate(final Object... progress) {

  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void onPostExecute(final Object result) {
    final List results = (List) result;
    // A screen that is finishing gets handleDestroyed instead of having the comments shown.
    if (commentUI.isFinishing()) {
      commentUI.handleDestroyed();
      return;
    }
    RestCommentUI.showComments(commentUI, results);
  }

  @Override
  protected final void onPreExecute() {
    commentUI.statusBar.showProgress(R.string.inquireingrestcomment);
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
  }

  private Map buildParams() {
    Map params = CacheConfig.getInstance().getParams();
    params.put("rid", "69");
    params.put("rest_id", commentUI.restaurant.getId());
    // Pre-increment: with pageIndex 0, the first request asks for page 1 and leaves pageIndex at
    // 1.
    params.put("page", ++commentUI.pageIndex);
    return params;
  }
}
