/*
 * Turns gestures on the gallery into page changes and drags, and writes the touch state that
 * FlingGallery and GalleryAnimation read. Flings page the gallery, drags scroll all three slots,
 * long presses snap back, and confirmed taps are replayed to the page views.
 */
package com.eltatec.meishi.gallery;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
  final FlingGallery gallery;
  
  GalleryGestureListener(FlingGallery gallery) {
    this.gallery = gallery;
  }

  public final boolean onDown(MotionEvent ev) {
    gallery.touching = true;
    gallery.pendingDirection = 0;
    // Returning true makes the gallery consume the down event, so the rest of the gesture keeps
    // arriving.
    return true;
  }


  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // only mostly horizontal flings page the gallery
    if (Math.abs(e1.getY() - e2.getY()) <= 250.0F) {
      // A swipe from x 100 to x 300 with 30 px of vertical travel at 900 px/s shows the previous
      // page; the opposite swipe shows the next.
      if (e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 400.0F) {
        gallery.showPrevious();
      }

      if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 400.0F) {
        gallery.showNext();
      }
    }

    return false;
  }

  public final void onLongPress(MotionEvent ev) {
    gallery.pendingDirection = 0;
    gallery.snapToPage();
  }

  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (e2.getAction() == MotionEvent.ACTION_MOVE) {
      if (!gallery.scrolling) {
        gallery.touching = gallery.scrolling = true;
        gallery.pendingDirection = 0;
        gallery.scrollStartTime = System.currentTimeMillis();
        gallery.scrollStartX = gallery.pages[gallery.currentIndex].getOffset();
      }

      // Caps the drag at the speed of crossing one width in animDuration; with a width of 480 and
      // 250 ms that is 1920 px/s, so 100 ms in the drag can be at most 192 px.
      float scrollMax = gallery.viewWidth / (gallery.animDuration / 1000f) * ((System.currentTimeMillis() - 
        gallery.scrollStartTime) / 1000f);
      
	// A finger moving left gives a positive delta, which raises the scroll and brings the next
	// page in.
	float delta = e1.getX() - e2.getX();
      if (delta < -1 * scrollMax)
        delta = -1 * scrollMax;

      delta = delta > scrollMax ? scrollMax : delta;
      int scrollTo = Math.round(gallery.scrollStartX + delta);
      scrollTo = scrollTo >= gallery.viewWidth ? gallery.viewWidth : scrollTo;
      scrollTo = scrollTo <= -1 * gallery.viewWidth ? -1 * gallery.viewWidth : scrollTo;
      gallery.pages[0].scrollToOffset(scrollTo, gallery.currentIndex);
      gallery.pages[1].scrollToOffset(scrollTo, gallery.currentIndex);
      gallery.pages[2].scrollToOffset(scrollTo, gallery.currentIndex);
    }
    return false;
  }

  public final void onShowPress(MotionEvent ev) {
  }

  public final boolean onSingleTapConfirmed(MotionEvent ev) {
    MotionEvent out = MotionEvent.obtain(ev);
    // The tap is replayed as a press and a release, sent past the gesture detector so that the
    // page views receive it.
    out.setAction(MotionEvent.ACTION_DOWN);
    gallery.superDispatchTouchEvent(out);
    out.setAction(MotionEvent.ACTION_UP);
    gallery.superDispatchTouchEvent(out);
    return true;
  }

  public final boolean onSingleTapUp(MotionEvent ev) {
    gallery.pendingDirection = 0;
    return false;
  }


}
