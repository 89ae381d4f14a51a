/*
 * Inflates every layout resource the app declares inside a Robolectric activity, and fails with
 * the layout's name if any inflation throws.
 */
package com.eltatec.meishi;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflatesWithItsViews() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Every public field of the generated R.layout class is a static int resource id, so
		// getInt(null) reads it without an instance.
		for (Field layout : R.layout.class.getFields()) {
			try {
				assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(activity), false));
			} catch (RuntimeException e) {
				throw new AssertionError(layout.getName(), e);
			}
		}
	}
}
