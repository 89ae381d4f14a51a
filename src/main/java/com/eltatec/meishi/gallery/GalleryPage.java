/*
 * One of the gallery's three slots: a full-size container added to the gallery that holds either
 * an adapter view or nothing. bindPosition swaps in the adapter's view for a position and starts
 * its image load. scrollToOffset shifts the container by the slot's place relative to the current
 * slot, plus a drag offset, and getOffset reads that shift back.
 */
package com.eltatec.meishi.gallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltatec.meishi.view.ImageLoadable;

public final class GalleryPage {

	private LinearLayout container;
	private FrameLayout emptyView;
	private FrameLayout parentLayout;
	/**
	 * The slot number, 0 to 2, compared with nextIndex and previousIndex; it is not an adapter
	 * position.
	 */
	private int position;
	final FlingGallery gallery;

	public GalleryPage(FlingGallery gallery, int position,
			FrameLayout parentLayout) {
		this.gallery = gallery;
		this.emptyView = null;
		this.container = null;
		this.view = null;
		this.position = position;
		this.parentLayout = parentLayout;
		this.emptyView = new FrameLayout(gallery.context);
		this.emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.container = new LinearLayout(gallery.context);
		this.container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		parentLayout.addView(this.container);
	}

	public void bindPosition(int index) {
		if (this.view != null) {
			this.container.removeView(this.view);
		}
		if (this.gallery.adapter != null) {
			if ((index >= FlingGallery.getMinIndex())
					&& (index <= this.gallery.getLastIndex())) {
				// The previous view is passed for reuse after being removed from the container
				// above; the empty view is not the adapter's, so none is passed in its place.
				this.view = this.gallery.adapter.getView(index,
						this.view == this.emptyView ? null : this.view, this.container);
				this.container.addView(this.view, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				((ImageLoadable) this.view).loadImage();
			} else {
				// A position out of range keeps the empty view without adding it, so the container
				// shows nothing.
				this.view = this.emptyView;
			}
		}
	}

	View view;

	public int getOffset() {
		return this.container.getScrollX();
	}

	public synchronized boolean matchesPicture(String path, int quality) {
		return (this.view != null) && ((this.view instanceof ImageLoadable))
				&& (((ImageLoadable) this.view).isImageLoaded())
				&& (((ImageLoadable) this.view).matchesPicture(path, quality));
	}

	public void scrollToOffset(int offset, int currentPosition) {
		int scroll = this.gallery.viewWidth - this.gallery.slack;
		// A scroll of +width puts the previous slot's content off the left edge, and -width puts
		// the next slot's content off the right. With viewWidth 480 and slack 5 they rest at 475
		// and -475, plus the offset.
		if (this.position == FlingGallery.previousIndex(currentPosition)) {
			scroll *= 1;
		} else if (this.position == FlingGallery.nextIndex(currentPosition)) {
			scroll *= -1;
		} else {
			scroll *= 0;
		}
		this.container.scrollTo(scroll + offset, 0);
	}

	public void focus() {
		this.container.requestFocus();
	}

	public synchronized void refresh() {
		// Only views that have loaded once are reloaded.
		if ((this.view != null) && (this.view instanceof ImageLoadable)) {
			if (((ImageLoadable) this.view).isImageLoaded()) {
				((ImageLoadable) this.view).loadImage();
			}
		}
	}
}
