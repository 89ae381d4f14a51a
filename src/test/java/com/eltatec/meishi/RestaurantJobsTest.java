/*
 * Exercises the restaurant screens end to end against the test server. Data is seeded through
 * TestSupport.api() with the same inquiry calls the app makes, and each test then builds a screen
 * with Robolectric. It waits until the seeded text is shown and drives clicks, menus and dialogs
 * by finding shown text and the list row around it. Activities a screen starts are only recorded,
 * so the test pops them in click order and checks their extras. RestaurantRulesTest reuses these
 * helpers.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.TestSupport.shows;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.map.BaiduSdkMap;
import com.eltatec.meishi.params.CacheConfig;

/** One test per job of the restaurant area, each run from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobsTest {

	/** Adds a restaurant on the server and returns it as the app reads it (rid 61 by name). */
	static Restaurant restaurant(String name, String phone) throws Exception {
		// The coordinates are passed longitude first (116.4, 39.9). The map and restaurant-screen
		// tests later read latitude 39.9 back from this restaurant.
		TestSupport.server().addRestaurant(name, name + " Road", phone, "Beijing", "Dongcheng", "Wangfujing", 116.4, 39.9);
		Map params = new HashMap();
		params.put("rid", "61");
		params.put("keyword", name);
		// The first match of the keyword search is taken as the restaurant just added, which is
		// why each test gives its restaurants a name with its own prefix.
		return (Restaurant) TestSupport.api().postInquiry("/restaurant-inquire.html", params)
				.parseList("restaurant_list", new Restaurant()).get(0);
	}

	/** Comments on a restaurant as a user; returns the restaurant's comments, newest first. */
	static List<Comment> comments(String user, String key, String restId, String text) {
		Map params = new HashMap();
		// A null text reads the comments (rid 69, restaurant-comments.html), and any other text
		// posts it (rid 70, restaurant-postcomment.html). Both answers are parsed as comment_list.
		params.put("rid", text == null ? "69" : "70");
		params.put("username", user);
		params.put("access_key", key);
		params.put("rest_id", restId);
		params.put("comment", text);
		params.put("reply_id", "-1");
		params.put("page", 1);
		return TestSupport.api().postInquiry(text == null ? "/restaurant-comments.html" : "/restaurant-postcomment.html",
				params).parseList("comment_list", new Comment());
	}

	static void praise(String restId) {
		// Starts from the params CacheConfig holds rather than an empty map, so the praise goes
		// out with whatever those params carry for the current session. praiseAs in
		// RestaurantRulesTest names a newly registered user instead.
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "71");
		params.put("rest_id", restId);
		TestSupport.api().postInquiry("/restaurant-praise.html", params);
	}

	/** The shown TextView holding the text. */
	static TextView text(View view, String text) {
		// Searches depth first: a shown TextView with exactly equal text is returned, otherwise
		// children are searched in order and the first hit wins. Null means there is no shown
		// match.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row (a child of a VerticalListView) showing the text. */
	static View row(View screen, String text) {
		View view = text(screen, text);
		// Climbs from the matched text to the ancestor whose parent is the VerticalListView, so a
		// click acts on the whole row. If no shown text matches, view is null and getParent
		// throws.
		while (!(view.getParent() instanceof com.eltatec.meishi.view.VerticalListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Types into the latest dialog's msgContent and presses send. */
	static void send(String text) {
		// Assumes the latest dialog is a comment dialog that has a msgContent field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.msgContent)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void waitToast(String text) throws InterruptedException {
		// The toast record is reset after a match, so a later wait for the same text, such as the
		// second Comment sent, cannot be satisfied by the old toast.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static Intent next(Activity activity) {
		// Each call consumes one recorded start, so calls must follow the clicks in the same
		// order.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The hot restaurants tab of MeiShiUI started as the launcher does. */
	static HotResUI hotTab() throws Exception {
		final MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class).setup().get();
		waitUntil(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
		// Selecting the resttab tag makes HotResUI the current embedded activity, which the local
		// activity manager then hands back.
		main.getTabHost().setCurrentTabByTag("resttab");
		return (HotResUI) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void hotRestaurantsTab() throws Exception {
		TestSupport.session("rjHot");
		Restaurant r = restaurant("rjHot Inn", "1");
		// The restaurant is praised before the screen opens, so the restaurant passed on to
		// RestaurantUI must arrive with isPraised true.
		praise(r.getId());
		final HotResUI hot = hotTab();
		final View screen = hot.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "rjHot Inn"));
		assertTrue(shows(screen, "rjHot Inn Road"));

		// Clicking the row rather than the text triggers the list's item handling, which must
		// start RestaurantUI with the same restaurant id.
		row(screen, "rjHot Inn").performClick();
		Intent open = next(hot);
		assertEquals(RestaurantUI.class.getName(), open.getComponent().getClassName());
		Restaurant opened = (Restaurant) open.getSerializableExtra("restaurant");
		assertEquals(r.getId(), opened.getId());
		assertTrue(opened.isPraised());

		hot.onOptionsItemSelected(new RoboMenuItem(R.id.appUpdate));
		waitUntil(() -> true);
		assertEquals(com.eltatec.meishi.update.FireUpdate.class.getName(), next(hot).getComponent().getClassName());
		hot.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
		assertTrue(hot.isFinishing());
	}

	@Test
	public void restaurantScreen() throws Exception {
		TestSupport.session("rjScreen");
		String key = TestSupport.register("rjScreenCook");
		Restaurant r = restaurant("rjScreen Diner", "555-1");
		// Five dishes and one comment are added, then the restaurant is read again so r is the
		// server's current copy, not the one read before the posts.
		for (int i = 1; i <= 5; i++) {
			TestSupport.postFood("rjScreenCook", key, "rjScreen dish " + i, r.getName(), 39.9, 116.4);
		}
		comments("rjScreenCook", key, r.getId(), "rjScreen note");
		r = restaurant("rjScreen Diner", "555-1");
		final RestaurantUI ui = Robolectric.buildActivity(RestaurantUI.class,
				RestaurantUI.newIntent(RuntimeEnvironment.getApplication(), r)).setup().get();
		final View screen = ui.getWindow().getDecorView();
		// Before More is pressed, dish 2 is shown and dish 1 is not, although the picture grid's
		// adapter already holds all five.
		waitUntil(() -> shows(screen, "rjScreen dish 2"));
		// comments come at the list's end
		waitUntil(() -> {
			SocialRulesTest.scrollDown(ui);
			return shows(screen, "rjScreen note");
		});
		// The 0 checked here is the count that reads 1 after keep is pressed further down.
		for (String shown : new String[] { "rjScreen Diner", "rjScreen Diner Road", "555-1", "0" }) {
			assertTrue(shown, shows(screen, shown));
		}
		assertFalse(shows(screen, "rjScreen dish 1"));
		assertEquals(5, ui.imageGrid.getAdapter().getCount());

		text(screen, "More").performClick();
		waitUntil(() -> shows(screen, "rjScreen dish 1"));

		// a picture of the strip shows big; a tap on it closes it
		ui.imageGrid.performItemClick(ui.imageGrid.getChildAt(0), 0, 0);
		AlertDialog big = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> ui.bigImageView.getDrawable() != null);
		ui.bigImageView.performClick();
		assertFalse(big.isShowing());

		// A row of the food list opens that food; the intent carries the Food whose name matches
		// the row.
		row(screen, "rjScreen dish 5").performClick();
		assertEquals("rjScreen dish 5", ((Food) next(ui).getSerializableExtra("food")).getName());

		ui.findViewById(R.id.say).performClick();
		send("rjScreen mine");
		waitToast("Comment sent");
		// After posting, the list is scrolled again until the earlier note is back in view, so its
		// reply button can be reached.
		waitUntil(() -> {
			SocialRulesTest.scrollDown(ui);
			return shows(screen, "rjScreen note");
		});
		row(screen, "rjScreen note").findViewById(R.id.btnReply).performClick();
		send("thanks");
		waitToast("Comment sent");
		// Comments are read back newest first. The reply is stored as Reply to
		// rjScreenCook<br/>thanks with the replied user's name as reply id, and the user's own
		// comment comes next.
		List<Comment> stored = comments("rjScreenCook", key, r.getId(), null);
		assertEquals("Reply to rjScreenCook<br/>thanks", stored.get(0).getComment());
		assertEquals("rjScreenCook", stored.get(0).getReplyId());
		assertEquals("rjScreen mine", stored.get(1).getComment());

		// keep shows a toast, raises the shown count from 0 to 1 and leaves the button
		// unclickable.
		ui.findViewById(R.id.keep).performClick();
		waitToast("Added to your loves");
		assertTrue(shows(screen, "1"));
		assertFalse(ui.findViewById(R.id.keep).isClickable());

		ui.findViewById(R.id.invite).performClick();
		// Item 0 of the invite choices sends an SMS whose body names the restaurant and its road.
		// The expected text keeps its double space exactly.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("I recommend rjScreen Diner! Find it at  (rjScreen Diner Road)", next(ui).getStringExtra("sms_body"));

		// The map button passes the name and latitude 39.9 taken from the coordinates given in
		// restaurant.
		ui.findViewById(R.id.map).performClick();
		Intent map = next(ui);
		assertEquals("rjScreen Diner", map.getStringExtra("REST_NAME"));
		assertEquals(39.9, map.getDoubleExtra("LAT", 0), 1e-6);

		ui.findViewById(R.id.imgtel).performClick();
		Intent dial = next(ui);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:555-1", dial.getDataString());

		// The about dialog's message must equal the version string CacheConfig reports.
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertEquals(CacheConfig.getInstance().getAppVersion(),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.back));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void allComments() throws Exception {
		TestSupport.session("rjAll");
		String key = TestSupport.register("rjAllCook");
		Restaurant r = restaurant("rjAll Bistro", "1");
		// There are eleven comments read newest first, so note 1 is left out of the first
		// screenful and appears only after scrolling down.
		for (int i = 1; i <= 11; i++) {
			comments("rjAllCook", key, r.getId(), "rjAll note " + i);
		}
		RestaurantUI rest = RestaurantRulesTest.open(r);
		Menu menu = new RoboMenu(rest);
		rest.onCreateOptionsMenu(menu);
		MenuItem all = null;
		// The menu is built into a RoboMenu and the item is found by its title. If several items
		// match, the last one wins; if none matches, all stays null.
		for (int i = 0; i < menu.size(); i++) {
			all = "All comments".equals(menu.getItem(i).getTitle().toString()) ? menu.getItem(i) : all;
		}
		rest.onOptionsItemSelected(all);
		final RestCommentUI ui = Robolectric.buildActivity(RestCommentUI.class, next(rest)).setup().get();
		final View screen = ui.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "rjAll note 2"));
		assertFalse(shows(screen, "rjAll note 1"));
		waitUntil(() -> {
			SocialRulesTest.scrollDown(ui);
			return shows(screen, "rjAll note 1");
		});

		row(screen, "rjAll note 11").findViewById(R.id.btnReply).performClick();
		send("thanks");
		waitToast("Reply sent");
		// The reply is checked on the server first. After flush, the screen shows the same text
		// with the <br/> rendered as a line break.
		assertEquals("Reply to rjAllCook<br/>thanks", comments("rjAllCook", key, r.getId(), null).get(0).getComment());

		ui.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		waitUntil(() -> shows(screen, "Reply to rjAllCook\nthanks"));
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void restaurantsPraisedByUser() throws Exception {
		TestSupport.session("rjLoveFan");
		Restaurant r = restaurant("rjLove Cafe", "1");
		praise(r.getId());
		praise(restaurant("rjLove Bar", "2").getId());
		// The session switches before opening, so the list is fetched for rjLoveFan, named in the
		// intent, while another user is logged in.
		TestSupport.session("rjLoveViewer");
		final LoveRestUI ui = Robolectric.buildActivity(LoveRestUI.class,
				LoveRestUI.createIntent(RuntimeEnvironment.getApplication(), "rjLoveFan")).setup().get();
		final View screen = ui.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "rjLove Cafe") && shows(screen, "rjLove Bar"));
		row(screen, "rjLove Cafe").performClick();
		assertEquals(r.getId(), ((Restaurant) next(ui).getSerializableExtra("restaurant")).getId());
		ui.findViewById(R.id.back).performClick();
		assertTrue(ui.isFinishing());
	}

	@Test
	public void map() throws Exception {
		TestSupport.session("rjMap");
		Application app = RuntimeEnvironment.getApplication();
		// The granted permission and a last known GPS fix at 39.91, 116.41 make the own-location
		// overlay differ from the restaurant point at 39.9, 116.4.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.41);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		final BaiduSdkMap map = Robolectric.buildActivity(BaiduSdkMap.class,
				BaiduSdkMap.createIntent(app, "rjMap Grill", "Wangfujing", 39.9, 116.4)).setup().get();
		assertTrue(shows(map.getWindow().getDecorView(), "rjMap Grill"));
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		// GeoPoint takes microdegrees: 39.9 times 1000000 gives 39900000, and 116.4 gives
		// 116400000.
		GeoPoint place = new GeoPoint(39900000, 116400000);
		assertEquals(place, view.getController().getCenter());
		assertEquals(15, view.getController().getZoom());
		ItemizedOverlay marker = (ItemizedOverlay) view.getOverlays().get(0);
		assertEquals(place, marker.getItem(0).getPoint());
		marker.onTap(place, view);
		// The popup field is private, so it is read by reflection. A tap on the marker must both
		// show the popup and toast the restaurant name.
		assertTrue(((PopupOverlay) ReflectionHelpers.getField(marker, "popup")).isShowing());
		assertEquals("rjMap Grill", ShadowToast.getTextOfLatestToast());

		// The own-location overlay arrives later. Reading index 1 then assumes the marker at index
		// 0 is the only overlay before it.
		waitUntil(() -> view.getOverlays().get(view.getOverlays().size() - 1) instanceof MyLocationOverlay);
		LocationData own = ((MyLocationOverlay) view.getOverlays().get(1)).getData();
		assertEquals(39.91, own.latitude, 1e-6);
		assertEquals(116.41, own.longitude, 1e-6);
		// The back button must finish the map screen.
		map.findViewById(R.id.btnBack).performClick();
		assertTrue(map.isFinishing());
	}
}
