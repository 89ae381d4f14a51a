/*
 * Asks whether the current user has praised this restaurant and stores the first returned status
 * on the restaurant. It then sets the praise button to match and chains a RestaurantPicTask to
 * load the pictures. If the request fails, the screen shows a warning and calls finishLoading
 * instead, unless the screen is finishing.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.RestPraiseStatus;
import com.eltatec.meishi.params.CacheConfig;

import java.util.List;
import java.util.Map;

final class RestaurantPraiseStatusTask extends AsyncTask {
  final RestaurantUI restaurantUI;

  RestaurantPraiseStatusTask(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  @Override
  protected final void onPreExecute() {
    // The picture progress message is reused for this request.
    restaurantUI.statusBar.showProgress(R.string.inquireingrestpic);
  }

  @Override
  protected final Object doInBackground(Object... params) {
    ApiClient service = ((ClientApp) restaurantUI.getApplication()).getService();
    final Map restaurantParams = buildParams();
    final ApiResponse response = service.postInquiry(
        "/restaurant-praisestatus.html", restaurantParams);
    List result = null;
    if (response != null && response.isSuccess()) {
      result = (List) response
          .parseList("status_list", new RestPraiseStatus());
    } else {
      restaurantUI.handleFailure();
      publishProgress(new String[] { restaurantUI
          .getString(R.string.inqfailed) });
    }
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected final void onProgressUpdate(final Object... values) {
  }

  @Override
  protected final void onPostExecute(final Object result) {
    final List results = (List) result;
    if (results != null) {
      // Only the first status entry is used, and an empty list keeps the restaurant's existing
      // praise status.
      if (!results.isEmpty()) {
        RestPraiseStatus status = (RestPraiseStatus) results.get(0);
        restaurantUI.restaurant.setPraiseStatus(status.getStatus());
      }
      if (restaurantUI.restaurant.isPraised()) {
        restaurantUI.praiseButton
            .setBackgroundResource(R.drawable.havedlove);
        // Once the restaurant is praised the button is made unclickable; the other branch does not
        // change clickability.
        restaurantUI.praiseButton.setClickable(false);
      } else {
        restaurantUI.praiseButton.setBackgroundResource(R.drawable.loveit);
      }
      // The picture load runs only after a successful status request, so on failure this path
      // fetches no pictures.
      RestaurantPicTask restaurantPicTask = new RestaurantPicTask(
          restaurantUI);
      restaurantPicTask
          .execute(new String[] { "/restaurant-pictures.html" });

    } else {

      if (restaurantUI.isFinishing()) {
        restaurantUI.handleDestroyed();
      } else {
        restaurantUI.statusBar.showWarning(R.string.norestpic);
        restaurantUI.finishLoading();
      }
    }
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
  }

  private Map buildParams() {
    final Map params = CacheConfig.getInstance().getParams();
    params.put("rid", "74");
    // The request identifies the user by the cached username and the restaurant by its id.
    params.put("source_username", CacheConfig.getInstance()
        .getUsername());
    params.put("rest_id", restaurantUI.restaurant.getId());

    return params;
  }
}
