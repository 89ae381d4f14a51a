/*
 * Fetches the restaurant's picture list from the path passed to execute. On the UI thread it makes
 * the image grid visible, queues each picture with the media loader, appends the pictures to the
 * picture adapter and refreshes media. Both the food task and the praise-status task chain to this
 * task. finishLoading is called on success, and on failure unless the screen is finishing.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;
import android.view.View;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.RestPic;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RestaurantPicTask extends AsyncTask {
  final RestaurantUI restaurantUI;

  RestaurantPicTask(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  @Override
  protected final void onPreExecute() {
    restaurantUI.statusBar.showProgress(R.string.inquireingrestpic);
  }

  @Override
  protected final Object doInBackground(final Object... params) {
    ApiClient service = ((ClientApp) restaurantUI.getApplication()).getService();
    String actionPath = (String) params[0];
    final Map restaurantParams = buildParams();
    final ApiResponse response = service.postInquiry(actionPath, restaurantParams);
    List pictures = null;
    // Failure calls handleFailure and returns null, while a parsed but empty list is still handled
    // as success.
    if (response != null && response.isSuccess()) {
      pictures = (List) response.parseList("picture_list", new RestPic());
    } else {
      restaurantUI.handleFailure();
      publishProgress(new String[] { restaurantUI
          .getString(R.string.inqfailed) });
    }
    return pictures;
  }

  @Override
  protected final void onProgressUpdate(final Object... progress) {
  }

  @Override
  protected final void onPostExecute(final Object result) {
    List pictures = (List) result;
    if (pictures != null) {
      restaurantUI.imageGrid.setVisibility(View.VISIBLE);
      Iterator iterator = pictures.iterator();
      while (iterator.hasNext()) {
        RestPic p = (RestPic) iterator.next();
        // Pictures are queued with a count of 2, while comments and foods on this screen use 3.
        restaurantUI.mediaLoader.addTextWithCount(p.getPicture(), 2);
      }
      restaurantUI.pictureAdapter.addItems(pictures);
      restaurantUI.pictureAdapter.notifyDataSetChanged();
      restaurantUI.refreshMedia();
      restaurantUI.finishLoading();
    } else {
      // A screen that is finishing gets handleDestroyed, and finishLoading is skipped.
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
    params.put("rid", "64");
    params.put("rest_id", restaurantUI.restaurant.getId());

    return params;
  }
}
