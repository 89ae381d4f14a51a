/*
 * Slides the three gallery slots from where the current slot sits to its resting place over the
 * gallery's animation duration. startPage records the start offset, the target and the difference
 * between them. applyTransformation moves the slots at each frame, and getTransformation places
 * every slot at the target when the run ends.
 */
package com.eltatec.meishi.gallery;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class GalleryAnimation extends Animation {
  private boolean animating = false;
  private int currentPage = 0;
  private int startOffset = 0;
  private int targetOffset = 0;
  private int deltaOffset = 0;

  public final void startPage(int index) {
    
    // When a new page is requested mid-slide and the running direction matches, all slots are
    // first placed at the old target, so the new slide starts from rest.
    if (currentPage != index) {
      if (animating) {
        boolean direction = index == FlingGallery.previousIndex(currentPage);

		boolean negativeDelta = deltaOffset < 0;
        if (negativeDelta == direction) {
          gallery.pages[0].scrollToOffset(targetOffset, currentPage);
          gallery.pages[1].scrollToOffset(targetOffset, currentPage);
          gallery.pages[2].scrollToOffset(targetOffset, currentPage);
        }
      }

      currentPage = index;
    }

    startOffset = gallery.pages[currentPage].getOffset();

    int offset = gallery.viewWidth - gallery.slack;
    if (currentPage == FlingGallery.previousIndex(currentPage)) {
      offset *= 1;
    } else if (currentPage == FlingGallery.nextIndex(currentPage)) {
      offset *= -1;
    } else {
      offset *= 0;
    }

    targetOffset = offset;
    // A slot dragged to offset -120 with a target of 0 gives a delta of 120.
    deltaOffset = targetOffset - startOffset;
    setDuration(gallery.animDuration);
    setInterpolator(gallery.interpolator);
    animating = true;
  }

  final FlingGallery gallery;


  public GalleryAnimation(FlingGallery gallery) {
    this.gallery = gallery;
  }

  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    // Time is capped at 1; halfway through, a start of -120 and a delta of 120 give an offset of
    // -60.
    float linearTime = interpolatedTime > 1.0f ? 1.0f : interpolatedTime;
	float moved = deltaOffset * linearTime;
    int offset = (int)moved + startOffset;
    
    
	// With a zero delta no slot is moved, since both conditions are false.
	for(int index=0;index<3;index++) {
		// the page on the far side of the slide stays where it is
		if ((deltaOffset > 0 && index != FlingGallery.nextIndex(currentPage))
				|| (deltaOffset < 0 && index != FlingGallery.previousIndex(currentPage))) {
    		gallery.pages[index].scrollToOffset(offset, currentPage);
		}
   	}
  }

  public final boolean getTransformation(long currentTime, Transformation outTransformation) {
	boolean completed = false;
    if (super.getTransformation(currentTime, outTransformation)) {
      // Returning false ends the animation early once a touch or drag has begun, so that gesture
      // takes over from the slide.
      if (!gallery.touching && !gallery.scrolling)
        completed = true;
    } else {
      // At the natural end every slot is placed at the target and animating is cleared.
      gallery.pages[0].scrollToOffset(targetOffset, currentPage);
      gallery.pages[1].scrollToOffset(targetOffset, currentPage);
      gallery.pages[2].scrollToOffset(targetOffset, currentPage);
      animating = false;
    }
    return completed;
  }
}
