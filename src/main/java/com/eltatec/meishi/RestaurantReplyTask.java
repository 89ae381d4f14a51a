/*
 * Posts a comment or a reply for the restaurant screen in the background and shows a toast with
 * the outcome. execute takes the request path, a user id and the text, in that order. A user id of
 * "-1" sends a plain comment instead of a reply.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class RestaurantReplyTask extends AsyncTask {
  final RestaurantUI restaurantUI;

  RestaurantReplyTask(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  @Override
  protected final void onPreExecute() {
  }

  @Override
  protected final Object doInBackground(Object... params) {
    final ApiClient service = ((ClientApp) restaurantUI.getApplication()).getService();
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
    // A null response shows nothing; a code of 1 means success and any other code means failure.
    if (response != null) {
      int code = response.getInt("code");
      if (code == 1) {
        restaurantUI.showToast(R.string.commentsuccess);
      } else {
        restaurantUI.showToast(R.string.commentfailture);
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
    params.put("rest_id", restaurantUI.restaurant.getId());
    // For "-1" the text is sent unchanged; otherwise it gets the reply prefix, so user "42" and
    // "Hi" give prefix + "42<br/>Hi". reply_id is sent in both cases, including "-1".
    if( userId.equals("-1")){
        params.put("comment", comment);    	
    }else{
        params.put("comment", (restaurantUI.getString(R.string.reply)+userId+"<br/>"+comment));
    }
 
    params.put("picture", restaurantUI.restaurant.getPicture());
    params.put("reply_id", userId);
    return params;
  }
}
