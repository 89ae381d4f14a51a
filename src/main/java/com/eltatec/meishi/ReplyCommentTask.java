/*
 * Posts a reply to a restaurant comment in the background and shows a success or failure message
 * on the comment screen. execute must pass the request path, the user id being replied to and the
 * reply text, in that order. buildParams combines these with restaurant data taken from the
 * screen.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class ReplyCommentTask extends AsyncTask {
  final RestCommentUI commentUI;

  ReplyCommentTask(RestCommentUI commentUI) {
    this.commentUI = commentUI;
  }

  @Override
  protected final void onPreExecute() {
  }

  @Override
  protected final Object doInBackground(Object... params) {
    final ApiClient service = ((ClientApp) commentUI.getApplication()).getService();
    // All three params must be Strings, or these casts throw.
    String path = (String) params[0];
    String userId = (String) params[1];
    String comment = (String) params[2];
    final Map commentParams = buildParams(userId, comment);
    final ApiResponse response = service.postInquiry(path, commentParams);
    return response;
  }

  @Override
  protected final void onProgressUpdate(Object... values) {
  }

  @Override
  protected final void onPostExecute(final Object result) {
    ApiResponse response = (ApiResponse) result;
    // A null response shows nothing, and only a code of 1 counts as success.
    if (response != null) {
      int code = response.getInt("code");
      if (code == 1) {
        commentUI.showMessage(R.string.replysuccess);
      } else {
        commentUI.showMessage(R.string.replysfailture);
      }
    }
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
  }

  private Map buildParams(String userId, String comment) {
    Map params = CacheConfig.getInstance().getParams();
    params.put("rid", "70");
    params.put("rest_id", commentUI.restaurant.getId());
    // The comment is the localized reply prefix, then the user id, an HTML line break and the
    // text. Example: user "42" and "Nice" give prefix + "42<br/>Nice".
    params.put("comment", commentUI.getString(R.string.reply) + userId + "<br/>"
        + comment);
    params.put("picture", commentUI.restaurant.getPicture());
    params.put("reply_id", userId);
    return params;
  }
}
