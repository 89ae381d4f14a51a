/*
 * Loads one page of comments for the restaurant screen in the background, queues each commenter's
 * picture with the screen's media loader, and passes the list to RestaurantUI.onCommentsLoaded.
 * The comment page counter on the screen advances whenever a request is built. The total count is
 * stored on the screen and on its detail adapter.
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

final class RestaurantCommentTask extends AsyncTask {
  final RestaurantUI restaurantUI;

  RestaurantCommentTask(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  @Override
  protected final void onPreExecute() {
    restaurantUI.statusBar.showProgress(R.string.inquireingrestcomment);
  }

  @Override
  protected final Object doInBackground(final Object... path) {
    ApiClient service = ((ClientApp) restaurantUI.getApplication()).getService();
    String actionPath = (String) path[0];
    final Map restaurantParams = buildParams();
    ApiResponse response = service.postInquiry(actionPath, restaurantParams);
    List comments = null;
    // A failed or null response calls handleFailure and returns null, and onCommentsLoaded then
    // receives that null.
    if (response != null && response.isSuccess()) {
      comments = (List) response.parseList("comment_list", new Comment());
      if (comments != null) {
        final Iterator iterator = comments.iterator();
        while (iterator.hasNext()) {
          Comment comment = (Comment) iterator.next();
          // Each picture is queued with a count of 3 here, while RestCommentLoadTask uses 1.
          restaurantUI.mediaLoader.addTextWithCount(comment.getProviderPicture(), 3);
        }
      }
      restaurantUI.commentCount = response.getInt("count");
      restaurantUI.detailAdapter.setCommentTotal(restaurantUI.commentCount);
    } else {
      restaurantUI.handleFailure();
    }
    return comments;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void onProgressUpdate(final Object... progress) {
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void onPostExecute(final Object result) {
    final List comments = (List) result;
    if (restaurantUI.isFinishing()) {
      restaurantUI.handleDestroyed();
      return;
    } else {
      // foodLoading is cleared only when the screen is not finishing.
      restaurantUI.foodLoading = false;
    }
    restaurantUI.onCommentsLoaded(comments);
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
  }

  private Map buildParams() {
    Map params = CacheConfig.getInstance().getParams();
    params.put("rid", "69");
    params.put("rest_id", restaurantUI.restaurant.getId());
    // Pre-increment: a commentPage of 2 sends page 3 and leaves commentPage at 3.
    params.put("page", ++restaurantUI.commentPage);
    return params;
  }
}
