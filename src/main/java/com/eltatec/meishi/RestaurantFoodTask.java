/*
 * Loads one page of foods for the restaurant screen in the background. For a logged-in user it
 * also merges each food's praise status from a second request into the food objects before they
 * reach the UI. foodLoading on the screen is set while the task runs and cleared when it ends or
 * is cancelled. On success the foods are appended to the detail adapter, and a RestaurantPicTask
 * is chained unless pictures are already loaded.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RestaurantFoodTask extends AsyncTask {
  final RestaurantUI restaurantUI;

  RestaurantFoodTask(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  @Override
  protected final void onPreExecute() {
    restaurantUI.foodLoading = true;
    restaurantUI.statusBar.showProgress(R.string.inquireingrestfood);
  }

  @Override
  protected final Object doInBackground(final Object... args) {
    ApiClient service = ((ClientApp) restaurantUI.getApplication()).getService();
    final Map restaurantParams = buildParams();
    final ApiResponse response = service.postInquiry("/food-inquire.html",
        restaurantParams);
    List foods = null;
    if (response != null && response.isSuccess()) {
      // Collects the food ids as a comma-separated list; for example, ids 7, 9 and 12 give
      // "7,9,12". There is no trailing comma, because the separator is added only when another
      // item follows.
      StringBuffer buffer = new StringBuffer();
      foods = (List) response.parseList("food_list", new Food());
      if (foods != null) {
        restaurantUI.detailAdapter.setFoodTotal(response.getInt("count"));
        final Iterator iterator = foods.iterator();
        while (iterator.hasNext()) {
          Food food = (Food) iterator.next();
          restaurantUI.mediaLoader.addTextWithCount(food.getPicture(), 3);
          buffer.append(food.getId());
          if (iterator.hasNext()) {
            buffer.append(",");
          }
        }
        // retrieving food praisestatus for current user.
        if (CacheConfig.getInstance().isLoggedIn()) {
          List result = null;
          final String foodIds = buffer.toString();
          ApiClient apiClient = ((ClientApp) restaurantUI.getApplication())
              .getService();
          final Map params = CacheConfig.getInstance().getParams();
          params.put("rid", "48");
          params.put("source_username", CacheConfig.getInstance()
              .getUsername());
          params.put("food_id", foodIds);
          params.put("source_username", CacheConfig.getInstance()
              .getUsername());
          ApiResponse resp = apiClient.postInquiry("/food-praisestatus.html",
              params);
          if (resp != null && resp.isSuccess()) {
            result = (List) resp.parseList("status_list",
                new RelationShip());
          } else {
            this.restaurantUI.handleFailure();
          }
          // Statuses are matched to foods by id with a nested scan, so n statuses and m foods cost
          // n*m comparisons. Foods with no matching status keep their current relationship.
          if (result != null) {
            int size = result.size();
            for (int i = 0; i < size; i++) {
              RelationShip status = (RelationShip) result.get(i);
              for (int j = 0; j < foods.size(); j++) {
                Food food = (Food) foods.get(j);
                if (food.getId().equals(status.getFoodId())) food.setRelationShip(status.getStatus());
              }
            }
          }
        }
      }
      // The total from the response is set on the adapter here whether or not the list parsed.
      this.restaurantUI.foodCount = response.getInt("count");
      String loggerString = "foodTotal" + this.restaurantUI.foodCount;
      this.restaurantUI.detailAdapter.setFoodTotal(this.restaurantUI.foodCount);
    } else {
      restaurantUI.handleFailure();
      publishProgress(new String[] { restaurantUI.getString(R.string.inqfailed) });
    }
    return foods;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void onProgressUpdate(final Object... progress) {
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void onPostExecute(final Object result) {
    final List foods = (List) result;
    // A null list means the request failed or the list could not be parsed, and a warning is shown
    // unless the screen is finishing.
    if (foods != null) {
      if (restaurantUI.isFinishing()) {
        restaurantUI.handleDestroyed();
      } else {
        restaurantUI.statusBar.showSuccess(R.string.inquiresuccess);
        restaurantUI.detailAdapter.addItems(foods);
        restaurantUI.detailAdapter.notifyDataSetChanged();
        restaurantUI.refreshMedia();
        // The picture request is chained only while picturesLoaded is false.
        if (!restaurantUI.picturesLoaded) {
          new RestaurantPicTask(restaurantUI).execute(new String[] { "/restaurant-pictures.html" });
        }
      }
    } else {
      if (restaurantUI.isFinishing()) {
        restaurantUI.handleDestroyed();
      } else {
        restaurantUI.statusBar.showWarning(R.string.norestfood);
      }
    }
    restaurantUI.foodLoading = false;
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
    restaurantUI.foodLoading = false;
  }

  private Map buildParams() {
    final Map params = CacheConfig.getInstance().getParams();
    params.put("rid", "31");
    params.put("rest_id", restaurantUI.restaurant.getId());
    params.put("capacity", "4");
    // Each request asks for 4 items, and the pre-increment moves foodPage to the page being sent.
    params.put("page", ++restaurantUI.foodPage);
    return params;
  }
}
