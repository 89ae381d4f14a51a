package com.eltatec.meishi;

import android.graphics.Bitmap;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.util.ImageLoader;

final class RestaurantMessageHandler extends BaseEventListener {
  final RestaurantUI restaurantUI;

  private RestaurantMessageHandler(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  // Entry point for the owning activity, which cannot reach the private constructor.
  RestaurantMessageHandler(RestaurantUI restaurantUI, byte marker) {
    this(restaurantUI);
  }

  @Override
  public final void onResult(final ApiEvent e) {
    if (isStopped())
      return;
    switch (e.getType()) {
    case 1:
      if (null != this.restaurantUI.photoView) {
        final Bitmap bitmap = ImageLoader.decodeBitmap(e.getText());
        if (null != bitmap) {
          this.restaurantUI.photoView.setImageBitmap(bitmap);
        }
      }
      break;
    case 3:
      if (this.restaurantUI.foodCache.update(e.getText(), e.getType())) {
        this.restaurantUI.foodCache.refresh();
      }
      break;
    case 2:
      if (this.restaurantUI.picturePanel.update(e.getText(), e.getType())) {
        this.restaurantUI.picturePanel.refresh();
      }
      break;
    }
    this.restaurantUI.foodAdapter.notifyDataSetChanged();
  }
}
