package com.eltatec.meishi;

import android.os.Message;

import java.util.TimerTask;

final class RestaurantTimerTask extends TimerTask {
  final RestaurantUI restaurantUI;

  private RestaurantTimerTask(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  // Entry point for the owning activity, which cannot reach the private constructor.
  RestaurantTimerTask(RestaurantUI restaurantUI, byte marker) {
    this(restaurantUI);
  }

  @Override
  public final void run() {
    Message message = new Message();
    message.what = 1;
    restaurantUI.messageHandler.sendMessage(message);
  }
}
