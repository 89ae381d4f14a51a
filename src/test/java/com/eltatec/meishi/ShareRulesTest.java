/*
 * Covers the rules around sharing and searching. The share tab requires a login. The restaurant
 * picker searches nearby once, searches by keyword, and accepts a new name. Search works by tag,
 * business district and distance. Network failures show a dialog and can be retried.
 * ShareJobsTest's helpers are imported, so the same open/answer lifecycle applies to every picker
 * here. Network failures are produced by swapping the API client's baseUrl field by reflection to
 * an unreachable local port, then restoring the saved value.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.ShareJobsTest.answer;
import static com.eltatec.meishi.ShareJobsTest.clickItem;
import static com.eltatec.meishi.ShareJobsTest.open;
import static com.eltatec.meishi.ShareJobsTest.picture;
import static com.eltatec.meishi.ShareJobsTest.place;
import static com.eltatec.meishi.ShareJobsTest.position;
import static com.eltatec.meishi.TestSupport.api;
import static com.eltatec.meishi.TestSupport.shows;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.eltatec.meishi.data.Restaurant;

@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

	@Test
	public void shareTabLogsInFirst() throws Exception {
		// With no session, selecting the share tab must start LoginUI with "next" set to 0. The -1
		// default makes a missing extra fail.
		TestSupport.session(null);
		MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class).setup().get();
		waitUntil(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
		main.getTabHost().setCurrentTabByTag("sharetab");
		assertEquals(0, ShareJobsTest.started(main, LoginUI.class).getIntExtra("next", -1));
	}

	@Test
	public void restaurantNearbyOnceByKeywordOrNewNameAtThisPlace() throws Exception {
		TestSupport.session("sharerules_rest");
		// Lakeside sits about 0.0001 degrees from the device. Far Dumplings is roughly half a
		// degree east and a degree north, so only Lakeside may appear in the nearby list.
		place(30.2741, 120.1551);
		TestSupport.server().addRestaurant("ShareRules Lakeside", "", "", "Hangzhou", "", "", 120.1552, 30.2742);
		TestSupport.server().addRestaurant("ShareRules Far Dumplings", "", "", "Suzhou", "", "", 120.62, 31.30);
		ActivityController<ShareFoodUI> share = Robolectric.buildActivity(ShareFoodUI.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareFoodUI.class)).setup();
		Intent request = open(share, R.id.res_name);
		GetRestNameUI rest = Robolectric.buildActivity(GetRestNameUI.class, request).setup().get();
		View screen = rest.getWindow().getDecorView();
		// The button becomes clickable once the nearby search has finished. Both conditions are
		// awaited so the absent-row check below is not made too early.
		waitUntil(() -> position(rest.restNameList, "ShareRules Lakeside") >= 0 && rest.inquireButton.isClickable());
		assertEquals(-1, position(rest.restNameList, "ShareRules Far Dumplings"));
		// a later fix does not search again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(rest.inquireButton.isClickable());

		// An empty query shows a toast instead of searching.
		rest.findViewById(R.id.btnInquire).performClick();
		assertEquals("Please enter a restaurant name", ShadowToast.getTextOfLatestToast());
		rest.queryInput.setText("ShareRules Nowhere");
		// The keyboard's search action triggers the same search as the button.
		rest.queryInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> shows(screen, "No restaurant found"));
		rest.queryInput.setText("ShareRules Far");
		rest.findViewById(R.id.btnInquire).performClick();
		// A keyword search finds the distant restaurant that the nearby list left out.
		clickItem(rest.restNameList, "ShareRules Far Dumplings");
		// Typing a new name after picking a row replaces the pick. The result then carries no
		// "restid", so publishing creates that restaurant.
		rest.queryInput.setText("ShareRules New Diner");
		rest.findViewById(R.id.restnameok).performClick();
		assertNull(shadowOf(rest).getResultIntent().getStringExtra("restid"));
		answer(share, request, rest);

		answer(share, open(share, R.id.share_food_pic), Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		request = open(share, R.id.foodname);
		GetFoodNameUI food = Robolectric.buildActivity(GetFoodNameUI.class, request).setup().get();
		((EditText) food.findViewById(R.id.inputfoodname)).setText("ShareRules Fish soup");
		food.findViewById(R.id.foodnameok).performClick();
		answer(share, request, food);
		share.get().findViewById(R.id.btnPublish).performClick();
		waitUntil(share.get()::isFinishing);

		// The test asks the server for restaurants within 1000 of the device's coordinates. The
		// new diner must be among them, which shows it was created at the device location.
		Map params = new HashMap();
		params.put("rid", "61");
		params.put("loc_type", "B");
		params.put("loc_lng", "120.1551");
		params.put("loc_lat", "30.2741");
		params.put("loc_distance", 1000);
		List<Restaurant> near = api().postInquiry("/restaurant-inquire.html", params).parseList("restaurant_list",
				new Restaurant());
		String names = "";
		for (Restaurant r : near) {
			names += r.getName() + ";";
		}
		assertTrue(names, names.contains("ShareRules New Diner;"));
	}

	@Test
	public void searchByCategoryBdAndDistance() throws Exception {
		// Search needs no login. Corner lies at Shuangjing and carries the tag. Edge lies 0.02
		// degrees further north, about 2.2 km away, with no district and an empty tag.
		TestSupport.session(null);
		place(25.0330, 121.5654);
		TestSupport.server().addRestaurant("ShareRules Taipei Corner", "", "", "Taipei", "", "Shuangjing", 121.5655,
				25.0331);
		TestSupport.server().addRestaurant("ShareRules Taipei Edge", "", "", "Taipei", "", "", 121.5654, 25.0530);
		post("ShareRules Corner chicken", "ShareRules Taipei Corner", "Kung Pao chicken");
		post("ShareRules Edge rice", "ShareRules Taipei Edge", "");
		SearchUI search = ShareJobsTest.searchScreen();

		// With no keyword and no condition chosen, OK shows a toast and starts nothing.
		search.findViewById(R.id.ok).performClick();
		assertEquals("Please enter a keyword or choose a condition", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// Clicking a tag cell starts the search at once, so results reads the intent it started.
		clickItem((GridView) search.findViewById(R.id.chickparent), "Kung Pao chicken");
		results(search, "tag", "Kung Pao chicken", "ShareRules Corner chicken", "ShareRules Edge rice");

		GridView bd = (GridView) search.findViewById(R.id.bdparent);
		// Cell 11 of the district grid is "More...". Tapping it opens a dialog with the full
		// district grid.
		assertEquals("More...", ((TextView) bd.getAdapter().getView(11, null, bd)).getText().toString());
		bd.performItemClick(null, 11, 11);
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		GridView all = (GridView) more.findViewById(R.id.searchgrid);
		clickItem(all, "Shuangjing");
		// Picking a district in the dialog closes it and starts the search with that district.
		assertFalse(more.isShowing());
		results(search, "bd", "Shuangjing", "ShareRules Corner chicken", "ShareRules Edge rice");

		GridView distance = (GridView) search.findViewById(R.id.distanceparent);
		// A distance cell only sets the label, and nothing starts until OK is pressed. The extra
		// then carries "500" without the unit.
		clickItem(distance, "500m");
		assertEquals("500m", ((TextView) search.findViewById(R.id.distanceTxt)).getText().toString());
		assertNull(shadowOf(search).getNextStartedActivity());
		search.findViewById(R.id.ok).performClick();
		// Edge, about 2.2 km away, falls outside 500 m, while Corner, about 15 m away, falls
		// inside.
		results(search, "distance", "500", "ShareRules Corner chicken", "ShareRules Edge rice");

		// From the menu, "about" shows a dialog and "quit" finishes the screen.
		search.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		search.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
		assertTrue(search.isFinishing());
	}

	@Test
	public void networkFailuresSaySoAndTryAgain() throws Exception {
		TestSupport.session("sharerules_offline");
		// The restaurant sits at 0,0, so it can be found only by keyword, never by nearness.
		String id = TestSupport.server().addRestaurant("ShareRules Offline Grill", "", "", "", "", "", 0, 0);
		TestSupport.postFood("sharerules_griller", TestSupport.register("sharerules_griller"), "ShareRules Lamb",
				"ShareRules Offline Grill", 0, 0);
		// The real URL is saved so tryAgainOnline and the final retry can restore it.
		String server = ReflectionHelpers.getField(api(), "baseUrl");
		// Port 1 on localhost is expected to refuse the connection, so the picker's search fails.
		ReflectionHelpers.setField(api(), "baseUrl", "http://localhost:1");

		// The picker is built without a request intent and is used only for its search.
		GetRestNameUI rest = Robolectric.buildActivity(GetRestNameUI.class).setup().get();
		rest.queryInput.setText("ShareRules Offline");
		rest.queryInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		tryAgainOnline(rest, server);
		clickItem(rest.restNameList, "ShareRules Offline Grill");

		// tryAgainOnline restored the real URL, so it is broken again before each screen that must
		// fail.
		ReflectionHelpers.setField(api(), "baseUrl", "http://localhost:1");
		GetFoodNameUI food = Robolectric.buildActivity(GetFoodNameUI.class,
				new Intent(RuntimeEnvironment.getApplication(), GetFoodNameUI.class).putExtra("restid", id)).setup().get();
		tryAgainOnline(food, server);
		clickItem(food.foodNameList, "ShareRules Lamb");

		ReflectionHelpers.setField(api(), "baseUrl", "http://localhost:1");
		ActivityController<ShareFoodUI> share = Robolectric.buildActivity(ShareFoodUI.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareFoodUI.class)).setup();
		answer(share, open(share, R.id.share_food_pic), Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		answer(share, open(share, R.id.res_name), Activity.RESULT_OK, new Intent().putExtra("restname", "ShareRules Offline Grill"));
		answer(share, open(share, R.id.foodname), Activity.RESULT_OK, new Intent().putExtra("foodname", "ShareRules Skewers"));
		share.get().findViewById(R.id.btnPublish).performClick();
		// A failed publish shows this toast and leaves the screen open with its fields kept.
		waitUntil(() -> "Could not share the food".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.get().isFinishing());
		ReflectionHelpers.setField(api(), "baseUrl", server);
		// Back online, the same screen publishes again without re-entering anything.
		share.get().findViewById(R.id.btnPublish).performClick();
		waitUntil(share.get()::isFinishing);
		assertEquals("Food shared", ShadowToast.getTextOfLatestToast());
	}

	/** The screen says the network is down; back online, the user tries again. */
	private static void tryAgainOnline(Activity screen, String server) throws InterruptedException {
		// The failure dialog appears after the request fails, so the test waits for it to show.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(R.string.netunused)));
		// The URL is restored before the negative button is clicked, because the list loads after
		// that click.
		ReflectionHelpers.setField(api(), "baseUrl", server);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** Opens the list the search started and sees the food it should find and not the other. */
	private static void results(SearchUI search, String condition, String value, String found, String notFound)
			throws InterruptedException {
		// The search condition's name is also the extra key, so one helper checks tag, district
		// and distance.
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals(value, list.getStringExtra(condition));
		FoodListUI results = Robolectric.buildActivity(FoodListUI.class, list).setup().get();
		// The wait includes loading being false, so the absence check below runs only after the
		// list has finished.
		waitUntil(() -> shows(results.getWindow().getDecorView(), found) && !results.loading);
		assertFalse(shows(results.getWindow().getDecorView(), notFound));
	}

	/** Posts a food with a tag at a known restaurant, as a new user. */
	private static void post(String name, String restaurant, String tag) throws Exception {
		Map params = new HashMap();
		params.put("rid", "42");
		// Each food is posted by a fresh user whose name is the food name with spaces turned into
		// underscores.
		params.put("username", name.replace(' ', '_'));
		params.put("access_key", TestSupport.register(name.replace(' ', '_')));
		params.put("rest_name", restaurant);
		params.put("name", name);
		// An empty tag keeps Edge out of the tag search.
		params.put("tag", tag);
		api().postInquiry("/food-post.html", params);
	}
}
