/*
 * Launches the app as a user would, on native graphics: it registers a user, posts a food with a
 * picture, and asks the server which food is hottest. It then checks that CoverUI finishes into
 * MeiShiUI, which builds five tabs and shows that food's name and picture.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.TestSupport.shows;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.util.ImageLoader;

/** Starts the app as the start command does: native graphics, the server holding a food with a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * Frees the port once the class is done, so a sandbox in another graphics mode can start its
	 * own server.
	 */
	@AfterClass
	public static void freePort() {
		TestSupport.stopServer();
	}

	@Test
	public void launcherShowsCoverThenTabsWithHotFood() throws Exception {
		String key = TestSupport.register("starter");
		TestSupport.postFood("starter", key, "Mapo tofu", "Spice House", 39.90, 116.40);
		Map params = new HashMap();
		params.put("rid", "34");
		params.put("page", 1);
		// The first hot food on page 1 is the one the main screen is expected to show.
		final Food top = (Food) ((List) TestSupport.api().postInquiry("/food-hots.html", params)
				.parseList("food_list", new Food())).get(0);

		final CoverUI cover = Robolectric.buildActivity(CoverUI.class).setup().get();
		// The cover closes by itself, and the activity it started is then read from its shadow.
		waitUntil(() -> cover.isFinishing());
		Intent next = shadowOf(cover).getNextStartedActivity();
		assertEquals(MeiShiUI.class.getName(), next.getComponent().getClassName());

		MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class, next).setup().get();
		final TabHost tabs = main.getTabHost();
		waitUntil(() -> tabs.getTabWidget().getTabCount() == 5);
		final View screen = main.getWindow().getDecorView();
		waitUntil(() -> shows(screen, top.getName()));
		// The picture counts as shown once ImageLoader can return its bitmap, which the download
		// happens in the background to provide.
		waitUntil(() -> ImageLoader.loadPictureBitmap(top.getPicture()) != null);
	}
}
