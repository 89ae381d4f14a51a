/*
 * Drives the app's launch under Robolectric as a user sees it. It builds the cover screen, waits
 * for it to finish, then builds the main screen from the intent the cover started, so the main
 * screen gets the extras the app itself passes. Once the five tabs exist and background work has
 * had time, it prints every shown text and draws the decor view into a bitmap saved as PNG. Native
 * graphics mode and the fixed w320dp-h480dp mdpi qualifier make the drawing real and its size
 * predictable.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not part of the test run: starts the launcher under Robolectric
 * against the server replacement already listening on the server setting's port, prints what the
 * screen shows and saves a picture of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume, so the cover's own work has already begun when
		// its texts are printed.
		final CoverUI cover = Robolectric.buildActivity(CoverUI.class).setup().get();
		System.out.println("Cover: " + texts(cover.getWindow().getDecorView()));
		// The cover must have finished before getNextStartedActivity is read; earlier, its next
		// intent may not be recorded yet.
		waitUntil(() -> cover.isFinishing());
		final MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class,
				shadowOf(cover).getNextStartedActivity()).setup().get();
		waitUntil(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
		// A fixed three-second pause gives slower loads, such as pictures, time to arrive; the
		// always-true waitUntil after it only runs waitUntil's own pass, as fling does in the food
		// tests.
		Thread.sleep(3000);
		waitUntil(() -> true);
		View screen = main.getWindow().getDecorView();
		System.out.println("Main screen: " + texts(screen));
		// The bitmap takes the laid-out size of the decor view; createBitmap throws on a width or
		// height of zero, so the screen must have been laid out by now.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/app-start.png");
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/app-start.png");
	}

	/**
	 * Walks the tree depth first in child order, adding each shown, non-empty TextView's text in
	 * brackets; buttons and edit fields count because they extend TextView. A hidden group adds
	 * nothing through its children either, since isShown checks every ancestor.
	 */
	private static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			all.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
