/*
 * Pages horizontally through an adapter's items by swipe, key or method call, keeping only three
 * page slots alive. The slots rotate: currentIndex is the slot on screen, nextIndex and
 * previousIndex give its neighbours, and pageIndex is the adapter position shown in that slot. A
 * page change moves currentIndex one slot, rebinds the slot that fell out of reach to the position
 * beyond the new neighbour, and starts GalleryAnimation to slide the slots into place.
 * GalleryGestureListener writes the touching, scrolling and pendingDirection fields it shares with
 * this class.
 */
package com.eltatec.meishi.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.ImageLoadable;

public class FlingGallery extends FrameLayout {

  Adapter adapter;
  private float snapRatio;
  private int pageIndex;
  private boolean snapEnabled;
  float scrollStartX;
  long scrollStartTime;
  /**
   * 1 asks for the previous page, -1 for the next and 0 for staying; snapToPage uses it and resets
   * it to 0.
   */
  int pendingDirection;
  GalleryPage pages[];
  int currentIndex;
  private GalleryAnimation animation;
  private GestureDetector gestureDetector;
  boolean touching;
  boolean scrolling;
  Interpolator interpolator;
  final private int flingThreshold = 120;
  final private int flingMaxOffset = 250;
  final private int flingVelocity = 400;
  int slack = 0;
  int animDuration = 250;
  /**
   * The usable width, set in onLayout; neighbouring slots rest this far, less slack, from the
   * current one.
   */
  int viewWidth = 0;
  Context context;
  /** An invalidated adapter has lost its old items: the gallery starts again at the first one. */
  private final DataSetObserver invalidationObserver = new DataSetObserver() {
    @Override
    public void onInvalidated() {
      pageIndex = 0;
    }
  };

  public FlingGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
    snapRatio = 0.75F;
    snapEnabled = true;
    touching = false;
    scrolling = false;
    scrollStartX = 0;
	scrollStartTime = 0;
	pendingDirection = 0;
	pageIndex = 0;
	currentIndex = 0;
    
    this.context = context;
	adapter = null;
	pages = new GalleryPage[3];
	pages[0] = new GalleryPage(this, 0, this);
	pages[1] = new GalleryPage(this, 1, this);
	pages[2] = new GalleryPage(this, 2, this);
	animation = new GalleryAnimation(this);

    gestureDetector = new GestureDetector(new GalleryGestureListener(this));
    interpolator = AnimationUtils.loadInterpolator(this.context, android.R.anim.decelerate_interpolator);
    interpolator = animation.getInterpolator();
  }
  
  public synchronized void refreshCurrent() {
	  pages[currentIndex].refresh();
  }
  
  public void setSlack() {
    slack = 5;
  }
  
  /**
   * The current slot is bound to pageIndex and its next and previous slots to the neighbouring
   * positions; each slot is then placed at rest.
   */
  public void setAdapter(Adapter adapter) {
	  if (this.adapter != null) {
		  this.adapter.unregisterDataSetObserver(invalidationObserver);
	  }
	  this.adapter = adapter;
	  if (adapter != null) {
		  adapter.registerDataSetObserver(invalidationObserver);
	  }
      pages[currentIndex].bindPosition(pageIndex);
      pages[nextIndex(currentIndex)].bindPosition(pageIndex+1);
      pages[previousIndex(currentIndex)].bindPosition(pageIndex-1);
      pages[0].scrollToOffset(0, currentIndex);
      pages[1].scrollToOffset(0, currentIndex);
      pages[2].scrollToOffset(0, currentIndex);
  }

  
  public static int getMinIndex() {
	  return 0;
  }

  private int getCount() {
	  return adapter == null ? 0 : adapter.getCount();
  }
  
  public int getLastIndex() {
	  return getCount() == 0 ? 0 : getCount() - 1;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Down and up events reach only the gesture detector, which replays confirmed taps to the
    // children; moves take the normal path.
    if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
      return gestureDetector.onTouchEvent(ev);
    } else {
      return super.dispatchTouchEvent(ev);
    }
  }

  
  boolean superDispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  public boolean onTouch(MotionEvent ev) {
    boolean result = gestureDetector.onTouchEvent(ev);
    if (ev.getAction() == MotionEvent.ACTION_UP) {
      if (touching || scrolling) {
        float snapWidth;
        int pageDrag;
        // pageDrag is the drag that changes page. With viewWidth 400 and snapRatio 0.75, snapWidth
        // is 300 and pageDrag is 100, so an offset of -100 or less asks for the previous page and
        // 100 or more asks for the next. The loop body runs at most once.
        for (snapWidth = viewWidth * snapRatio, pageDrag = viewWidth - (int)snapWidth; pages[currentIndex].getOffset() <= -1 * pageDrag;) {
          pendingDirection = 1;
          break;
        }

        if (pages[currentIndex].getOffset() >= pageDrag)
          pendingDirection = -1;
        // This runs even when neither threshold is met, so the pages slide back to rest.
        snapToPage();
      }
    }
    return result;
  }


  public void setSlowAnimation() {
    animDuration = 500;
  }

  static int nextIndex(int current) {
    return current != 2 ? current + 1 : 0;
  }

  static int previousIndex(int current) {
    return current != 0 ? current - 1 : 2;
  }


  public void showNext() {
    pendingDirection = -1;
    snapToPage();
  }

  public void showPrevious() {
    pendingDirection = 1;
    snapToPage();
  }

  /**
   * Going back from pageIndex 5 with currentIndex 0 makes slot 2 current and sets pageIndex to 4.
   * It also rebinds slot 1, which showed position 6, to position 3 as the new previous page. At
   * the first or last position the request is ignored and the pages slide back.
   */
  final void snapToPage() {
    int nextIndex = currentIndex;
    touching = false;
    scrolling = false;
    int toDecrement = 0;
    int toPosition = 0;

    if (pendingDirection > 0 && pageIndex > 0) {
      nextIndex = previousIndex(currentIndex);
      pageIndex--;
      toDecrement = nextIndex(currentIndex);
      toPosition = pageIndex - 1;
    }

    if (pendingDirection < 0 && pageIndex < getLastIndex()) {
      nextIndex = nextIndex(currentIndex);
      pageIndex++;
      toDecrement = previousIndex(currentIndex);
      toPosition = pageIndex + 1;
    }

    if (nextIndex != currentIndex) {
      currentIndex = nextIndex;

      // free the cached image of the page that is about to be rebound
      if (pages[toDecrement].view != null) {
        int clearAt = -1;
        if (pages[toDecrement].view instanceof ImageLoadable) {
          clearAt = ((ImageLoadable) pages[toDecrement].view).getPosition();
        }
        // Position 0 is never cleared, nor is any view that is not ImageLoadable.
        if (clearAt >= 0 && clearAt != getMinIndex() && 
        		adapter != null && adapter instanceof ImageCacheable) {
          ((ImageCacheable) adapter).clearImageCache(clearAt);
        }
      }

      pages[toDecrement].bindPosition(toPosition);
    }

    // The current view's images are shown again on every snap, even when the page did not change;
    // a slot with no adapter view yet is left as it is.
    pages[currentIndex].focus();
    pages[currentIndex].refresh();

    animation.startPage(currentIndex);
    startAnimation(animation);
    pendingDirection = 0;
  }

  public synchronized boolean matchesPicture(String path, int quality) {
    return pages[currentIndex].matchesPicture(path, quality);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        showPrevious();
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        showNext();
        break;
      default:
        result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The CacheConfig bitmap offset is subtracted, so slots are spaced by the width minus that
    // offset.
    viewWidth = right - left - CacheConfig.getInstance().getBitmapOffset();
    if (changed) {
        pages[0].scrollToOffset(0, currentIndex);
        pages[1].scrollToOffset(0, currentIndex);
        pages[2].scrollToOffset(0, currentIndex);
    }
  }
}
