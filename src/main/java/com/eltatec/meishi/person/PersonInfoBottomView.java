/*
 * Inert ImageLoadable layout: it never matches a picture, loadImage does nothing, isImageLoaded is
 * always false, and position stays -1 because nothing here changes it.
 */
package com.eltatec.meishi.person;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eltatec.meishi.view.ImageLoadable;

public class PersonInfoBottomView extends LinearLayout implements ImageLoadable {

	private int position = -1;

	public PersonInfoBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean matchesPicture(String picture, int quality) {
		return false;
	}

	@Override
	public final int getPosition() {
		return position;
	}

	@Override
	public final void loadImage() {
	}

	@Override
	public final boolean isImageLoaded() {
		return false;
	}
}
