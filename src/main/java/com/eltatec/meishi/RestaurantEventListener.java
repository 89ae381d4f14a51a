/*
 * Routes each finished load to one part of the restaurant screen by the event's count: 1 goes to
 * the large picture, 2 to the image grid and 3 to the detail list.
 */
package com.eltatec.meishi;

import android.graphics.Bitmap;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.util.ImageLoader;

final class RestaurantEventListener extends BaseEventListener {
  final RestaurantUI restaurantUI;

  RestaurantEventListener(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  @Override
  public final void onResult(final ApiEvent e) {
    if (isStopped())
      return;
    switch (e.getCount()) {
    case 1:
      // The big image view may be absent, and a missing or undecodable bitmap leaves the current
      // picture in place.
      if (null != this.restaurantUI.bigImageView) {
        final Bitmap bitmap = ImageLoader.loadPictureBitmap(e.getText());
        if (null != bitmap) {
          this.restaurantUI.bigImageView.setImageBitmap(bitmap);
        }
      }
      break;
    case 3:
      if (this.restaurantUI.detailList.update(e.getText(), e.getType())) {
        this.restaurantUI.detailList.refresh();
      }
      break;
    case 2:
      if (this.restaurantUI.imageGrid.update(e.getText(), e.getType())) {
        this.restaurantUI.imageGrid.refresh();
      }
      break;
    }
    // Runs for every event that gets past the stop check, whatever its count, including counts
    // that no case matches.
    this.restaurantUI.detailAdapter.notifyDataSetChanged();
  }
}
