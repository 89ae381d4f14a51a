/*
 * Runs on the Timer's thread and only posts a message with what set to 1 to the screen's message
 * handler.
 */
package com.eltatec.meishi;

import android.os.Message;

import java.util.TimerTask;

final class RestaurantTimerTask extends TimerTask {
  final RestaurantUI restaurantUI;

  RestaurantTimerTask(RestaurantUI restaurantUI) {
    this.restaurantUI = restaurantUI;
  }

  @Override
  public final void run() {
    Message message = new Message();
    message.what = 1;
    restaurantUI.messageHandler.sendMessage(message);
  }
}
