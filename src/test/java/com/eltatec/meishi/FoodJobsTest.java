/*
 * Runs the food screens end to end against the test server reached through TestSupport. Each test
 * seeds users, foods, praises and follows over HTTP with clients of its own, opens a screen as the
 * app does (through the launcher's tabs or from an intent), waits for the asynchronous loads, then
 * checks the shown texts and the intents that clicks start. The static helpers are shared with
 * FoodRulesTest: they seed data, set the GPS fix, reach into the tab hierarchy and the fling
 * gallery by reflection, and send synthetic swipes. Every user and food name carries a per-test
 * prefix, so name lookups such as post's only match that test's rows.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.gallery.FlingGallery;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.params.CacheConfig;

/** One test per job of the food area, run from where the app starts each screen. */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest {

	@Test
	public void hotFoodTab() throws Exception {
		// Logs this viewer in for the app; session(null) in other tests leaves the app logged out.
		TestSupport.session("foodHotViewer");
		// A second food by the same cook gives the hot list another entry, so there is a next page
		// to swipe to.
		post("foodHotCook", "foodHot side", "foodHot place", 39.9, 116.4);
		Food food = post("foodHotCook", "foodHot dish", "foodHot place", 39.9, 116.4);
		// lead praises the dish until it tops the hot list, so the gallery's first page is this
		// dish whatever other tests have praised.
		lead(food.getId());
		// The hot list is read after lead, so hot.get(1) is the page a left swipe from the first
		// page should reach.
		List<Food> hot = list("/food-hots.html", "34", null);
		HotFoodUI ui = (HotFoodUI) child(child(main()));
		// The gallery fills in asynchronously, so page(ui) is read again on each check instead of
		// once.
		waitUntil(() -> food.getName().equals(text(page(ui), R.id.txtFoodName)));
		View page = page(ui);
		assertEquals("¥12", text(page, R.id.txtFoodPrice));
		assertEquals("foodHot place", text(page, R.id.txtBdAndRest));
		assertEquals("foodHotCook", text(page, R.id.txtProviderName));
		waitUntil(() -> ((ImageView) page.findViewById(R.id.imgFood)).getDrawable() != null);

		// A left swipe of 300 px shows the next food and a right swipe of 300 px comes back, so
		// the gallery follows the server's hot-list order.
		fling(ui, -300);
		assertEquals(hot.get(1).getName(), text(page(ui), R.id.txtFoodName));
		fling(ui, 300);
		assertEquals(food.getName(), text(page(ui), R.id.txtFoodName));

		// The praise count is text; the check parses it and expects exactly one more, for example
		// "3" becoming "4".
		String praised = text(page, R.id.txtPraised);
		page.findViewById(R.id.layoutPraised).performClick();
		waitUntil(() -> text(page, R.id.txtPraised).equals(String.valueOf(Integer.parseInt(praised) + 1)));
		assertEquals(ui.getString(R.string.praisesuccess), ui.statusBar.getText().toString());

		// The picture opens FoodInfoUI with the Food under "food", and the provider's avatar
		// starts a screen with the cook's "username"; each next() takes the intent of that click.
		page.findViewById(R.id.imgFood).performClick();
		Intent next = next();
		assertEquals(FoodInfoUI.class.getName(), next.getComponent().getClassName());
		assertEquals(food.getId(), ((Food) next.getSerializableExtra("food")).getId());
		page.findViewById(R.id.imgProvider).performClick();
		assertEquals("foodHotCook", next().getStringExtra("username"));

		// Menu choices are fed directly as RoboMenuItem, without inflating a menu: about shows a
		// dialog titled with the app name, appUpdate starts the update activity, quit finishes the
		// screen.
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertEquals(ui.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.appUpdate));
		assertEquals("com.eltatec.meishi.update.FireUpdate", next().getComponent().getClassName());
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void nearbyFoodTab() throws Exception {
		TestSupport.session(null);
		// The two foods are 0.0027 degrees of latitude apart; at about 111 km per degree that is
		// about 300 m, inside 500 m but not at the device's spot.
		Food here = post("foodNearCook", "foodNear here", "foodNear here place", 31.234567, 121.476543);
		Food near = post("foodNearCook", "foodNear 300m", "foodNear 300m place", 31.237267, 121.476543);
		// The fix is set before the main screen is built, so the nearby tab finds it at once.
		place(31.234567, 121.476543);
		FoodTabUI tabs = (FoodTabUI) child(main());
		// Tab view 1 is the nearby tab; clicking it changes FoodTabUI's current child activity.
		tabs.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		NearbyFoodUI ui = (NearbyFoodUI) child(tabs);
		waitUntil(() -> here.getName().equals(text(page(ui), R.id.txtFoodName)));

		// The swipe comes first, so the check after the reload shows that changing the distance
		// starts the gallery on the first food again.
		fling(ui, -300);
		tabs.distanceView.performClick();
		// Item 0 of the distance dialog is the 500m choice, as the next assertion confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("500m", tabs.distanceView.getText().toString());
		// Choosing a distance brings up a new child activity, so the NearbyFoodUI is looked up
		// again instead of reusing ui.
		NearbyFoodUI reloaded = (NearbyFoodUI) child(tabs);
		waitUntil(() -> reloaded.foodAdapter.getCount() == 2);
		assertEquals(here.getName(), text(page(reloaded), R.id.txtFoodName));
		fling(reloaded, -300);
		assertEquals(near.getName(), text(page(reloaded), R.id.txtFoodName));
		// CacheConfig is a process-wide singleton, so this timeout carries over to whatever runs
		// next in the same process.
		CacheConfig.getInstance().setTimeout(0);
	}

	@Test
	public void foodLists() throws Exception {
		TestSupport.session("foodListFan");
		Food loved = post("foodListCook", "foodList loved", "foodList place", 39.9, 116.4);
		post("foodListCook", "foodList other", "foodList place", 39.9, 116.4);
		// The fan praises only the loved dish, using the access key the session put in
		// CacheConfig, so the love list starts with one row.
		praise("foodListFan", CacheConfig.getInstance().getAccessKey(), loved.getId());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodListUI.class);
		// do 1 with a target user lists the foods that user praised, under the lovefoodtitle
		// heading.
		intent.putExtra("do", 1).putExtra("target_username", "foodListFan");
		FoodListUI ui = Robolectric.buildActivity(FoodListUI.class, intent).setup().get();
		View screen = ui.getWindow().getDecorView();
		waitUntil(() -> TestSupport.shows(screen, loved.getName()));
		assertTrue(TestSupport.shows(screen, ui.getString(R.string.lovefoodtitle)));
		// One laid-out row: the other dish, not praised, is left out.
		assertEquals(1, ui.listView.getChildCount());

		// The row opens the detail with a Food already marked as praised.
		ui.listView.getChildAt(0).performClick();
		Food opened = (Food) next().getSerializableExtra("food");
		assertEquals(loved.getId(), opened.getId());
		assertTrue(opened.isPraised());

		// This praises the first food of the cook's posted list; the two-row check after the
		// refresh relies on it being the food not praised yet.
		praise("foodListFan", CacheConfig.getInstance().getAccessKey(), list("/food-postedby.html", "32", "foodListCook").get(0).getId());
		// flush reloads from the server; without it the new praise would not show.
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		waitUntil(() -> ui.listView.getChildCount() == 2);
		ui.findViewById(R.id.back).performClick();
		assertTrue(ui.isFinishing());
	}

	@Test
	public void foodDetail() throws Exception {
		// The viewer is logged in for the app, while the critic gets its own key for the comment
		// posted straight to the server.
		TestSupport.session("foodInfoViewer");
		String criticKey = TestSupport.register("foodInfoCritic");
		// The restaurant is added first so the detail can show its phone; note that addRestaurant
		// takes longitude before latitude, while post takes latitude first.
		TestSupport.server().addRestaurant("foodInfo place", "1 Main St", "010-5550", "Beijing", "Haidian", "Zhongguancun", 116.3, 39.98);
		Food food = post("foodInfoCook", "foodInfo dish", "foodInfo place", 39.98, 116.3);
		// The critic follows the cook, giving the cook the one fan checked below.
		follow("foodInfoCritic", "foodInfoCook");
		// The same map is used again at the end with only rid changed, to read the cook's profile
		// as the critic.
		Map params = new HashMap();
		params.put("username", "foodInfoCritic");
		params.put("access_key", criticKey);
		params.put("target_username", "foodInfoCook");
		params.put("rid", "38");
		params.put("food_id", food.getId());
		params.put("comment", "foodInfo looks good");
		params.put("reply_id", "-1");
		client().postInquiry("/food-postcomment.html", params);

		FoodInfoUI ui = Robolectric.buildActivity(FoodInfoUI.class,
				FoodInfoUI.createIntent(RuntimeEnvironment.getApplication(), food)).setup().get();
		View screen = ui.getWindow().getDecorView();
		// Comments sit below the detail in a scroll view; scrolled moves to its end so the last
		// rows are laid out before the text check.
		waitUntil(() -> TestSupport.shows(scrolled(ui).getWindow().getDecorView(), "foodInfo looks good"));
		// Row 0 of listView is the detail block with the cook's counts; comments come after it.
		View detail = ui.listView.getChildAt(0);
		assertEquals("foodInfo dish", text(screen, R.id.txtFoodName));
		// One fan from the follow, no follows by the cook, one posted food.
		assertEquals("1", text(detail, R.id.privoderfans));
		assertEquals("0", text(detail, R.id.privoderfollows));
		assertEquals("1", text(detail, R.id.privoderfoodpost));
		detail.findViewById(R.id.telimg).performClick();
		// A single number starts the call intent at once; FoodRulesTest shows that two numbers
		// first offer a choice.
		assertEquals("tel:010-5550", next().getDataString());
		// The fans grid is visible and holds the critic's avatar.
		GridView fans = (GridView) detail.findViewById(R.id.gridFansAvatar);
		assertEquals(View.VISIBLE, fans.getVisibility());
		assertEquals(1, fans.getAdapter().getCount());

		// btnSay opens a dialog whose commentcon field is sent by its positive button.
		ui.findViewById(R.id.btnSay).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.commentcon)).setText("foodInfo my comment");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ui.getString(R.string.sendcommentsuccess).equals(ui.statusBar.getText().toString()));

		// Row 1 is the critic's comment; its reply field starts as "@foodInfoCritic\n", and append
		// keeps that prefix.
		ui.listView.getChildAt(1).findViewById(R.id.reply).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText reply = (EditText) dialog.findViewById(R.id.msgContent);
		assertEquals("@foodInfoCritic\n", reply.getText().toString());
		reply.append("thanks");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ui.getString(R.string.replysuccess).equals(ui.statusBar.getText().toString()));

		// btnFollow praises the food here: it reports praisesuccess and stops being clickable
		// afterwards.
		ui.findViewById(R.id.btnFollow).performClick();
		waitUntil(() -> !ui.findViewById(R.id.btnFollow).isClickable());
		assertEquals(ui.getString(R.string.praisesuccess), ui.statusBar.getText().toString());
		// followuser makes the viewer follow the cook, a second fan counted through user-info
		// below.
		detail.findViewById(R.id.followuser).performClick();
		waitUntil(() -> ui.getString(R.string.followsuccess).equals(ui.statusBar.getText().toString()));

		params.put("rid", "14");
		// fan_num "2" counts the critic's follow and the viewer's.
		assertEquals("2", client().postInquiry("/user-info.html", params).getString("fan_num"));

		ui.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		// Four rows after the refresh: the detail, the critic's comment, the viewer's comment and
		// the reply.
		waitUntil(() -> scrolled(ui).listView.getChildCount() == 4);
		// A reply is shown as "Reply to @user" and a newline before the typed text.
		assertTrue(TestSupport.shows(screen, "Reply to @foodInfoCritic\nthanks"));
		assertTrue(TestSupport.shows(screen, "foodInfo my comment"));
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertEquals(ui.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.back));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void imageBrowserReturnsPickedImage() throws Exception {
		// An empty .jpg file is enough for the browser to return it; FoodRulesTest shows a .txt
		// file is not returned.
		File picture = new File(Environment.getExternalStorageDirectory(), "foodPick.jpg");
		// mkdirs makes sure the external storage directory exists in Robolectric's file system
		// before the file is created.
		picture.getParentFile().mkdirs();
		picture.createNewFile();
		ImageBrowser ui = Robolectric.buildActivity(ImageBrowser.class).setup().get();
		pick(ui, "foodPick.jpg");
		assertTrue(ui.isFinishing());
		// The result is RESULT_OK with the picked file's absolute path under "filename".
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		assertEquals(picture.getAbsolutePath(), shadowOf(ui).getResultIntent().getStringExtra("filename"));
	}

	// ---- helpers shared by the food tests ----

	/** Registers the user (when new), posts a food as them and returns it as the server lists it. */
	static Food post(String user, String name, String restaurant, double lat, double lng) throws Exception {
		// register is called on every post; per the doc comment it only registers a user that is
		// new, and the key it returns authorises postFood.
		TestSupport.postFood(user, TestSupport.register(user), name, restaurant, lat, lng);
		// The food is found by name in the cook's posted list, which gives the server's id and
		// fields; with two equal names the first one listed wins.
		for (Food food : list("/food-postedby.html", "32", user)) {
			if (food.getName().equals(name)) {
				return food;
			}
		}
		// Only page 1 is searched, so a food the server does not list on that page ends the test
		// with an AssertionError naming it.
		throw new AssertionError(name);
	}

	/**
	 * A client of its own for the test's calls: the app's client serves one request at a time, so
	 * calls on it from the test thread while the app downloads pictures would fail.
	 */
	static ApiClient client() {
		// Built from the server_url string rather than taken from the app, so
		// FoodRulesTest.offline, which changes the app client's baseUrl, does not cut off the
		// test's own calls.
		return new ApiClient(RuntimeEnvironment.getApplication().getString(R.string.server_url),
				RuntimeEnvironment.getApplication());
	}

	/** A page of foods from the server: hot (target null) or by a target user. */
	static List<Food> list(String path, String rid, String target) {
		Map params = new HashMap();
		params.put("rid", rid);
		params.put("target_username", target);
		// page is put as an Integer while the other values are strings; a null target is still
		// put, as a key with a null value.
		params.put("page", 1);
		// parseList reads the "food_list" array using a Food as the template for each entry.
		return (List<Food>) client().postInquiry(path, params).parseList("food_list", new Food());
	}

	/** Praises the food as the user. */
	static void praise(String user, String key, String foodId) {
		Map params = new HashMap();
		params.put("rid", "41");
		params.put("username", user);
		params.put("access_key", key);
		params.put("food_id", foodId);
		client().postInquiry("/food-praise.html", params);
	}

	/** The user follows the target (the follow calls' "debug" key, as the app sends it). */
	static void follow(String user, String target) {
		Map params = new HashMap();
		params.put("rid", "17");
		params.put("username", user);
		params.put("access_key", "debug");
		params.put("target_username", target);
		client().postInquiry("/user-addfollow.html", params);
	}

	/** Praises the food by new users until it leads the hot list. */
	static void lead(String foodId) throws Exception {
		// Each round reads the hot list again and praises once as a fresh user named
		// foodFan<id>_<i>, since a user's second praise is refused as repeatlove; an empty hot
		// list makes get(0) throw.
		for (int i = 0; !list("/food-hots.html", "34", null).get(0).getId().equals(foodId); i++) {
			praise("foodFan" + foodId + "_" + i, TestSupport.register("foodFan" + foodId + "_" + i), foodId);
		}
	}

	/** Puts the device at this place (its last GPS fix). */
	static void place(double lat, double lng) {
		// Only latitude, longitude and the current time are set; everything else keeps Location's
		// defaults.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// The fix goes on the shadow LocationManager, so screens that ask for the GPS last known
		// location afterwards get it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** The launcher's main screen with its tabs set up. */
	static MeiShiUI main() throws Exception {
		// The tab count can still be below five right after setup, hence the wait.
		MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class).setup().get();
		waitUntil(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
		return main;
	}

	static Activity child(Activity group) {
		// The current activity of an ActivityGroup's LocalActivityManager: child(child(main)) goes
		// from MeiShiUI through FoodTabUI to HotFoodUI; a group that is not an ActivityGroup
		// throws ClassCastException.
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** The page the food gallery shows. */
	static View page(Activity ui) {
		// Reads private fields by name: the screen's gallery, the gallery's pages and
		// currentIndex, and the page's view; renaming any of them breaks these tests.
		FlingGallery gallery = ReflectionHelpers.getField(ui, "gallery");
		Object[] pages = ReflectionHelpers.getField(gallery, "pages");
		return ReflectionHelpers.getField(pages[(Integer) ReflectionHelpers.getField(gallery, "currentIndex")], "view");
	}

	/** Swipes the finger across the screen by dx (negative: to the left, the next page). */
	static void fling(Activity ui, int dx) throws Exception {
		long t = SystemClock.uptimeMillis();
		// For dx -300 the finger goes down at x 310, moves to 210, 110 and 10 ten milliseconds
		// apart and lifts at x 10 after 40 ms, centred on x 160 at a fixed y of 200.
		ui.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - dx / 2, 200, 0));
		for (int i = 1; i <= 3; i++) {
			ui.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 160 - dx / 2 + dx * i / 3, 200, 0));
		}
		ui.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160 + dx / 2, 200, 0));
		// The always-true wait gives the gallery a waitUntil pass to act on the swipe before the
		// caller reads the page.
		waitUntil(() -> true);
	}

	/** The screen scrolled to its end, as a user does to see the last rows. */
	static <T extends Activity> T scrolled(T ui) {
		// 100000 is far past the content height of these screens, so the scroll ends at the bottom
		// and the last rows get laid out.
		ui.findViewById(R.id.simpleScrollView).scrollTo(0, 100000);
		return ui;
	}

	/** Taps the file browser's row of that name. */
	static void pick(ImageBrowser ui, String name) {
		ListView list = (ListView) ui.findViewById(R.id.filebrowser);
		for (int i = 0; i < list.getCount(); i++) {
			// The adapter's items are compared as file names; every matching row is clicked, with
			// a null view and the position as id, and none if the name is missing.
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
	}

	static String text(View view, int id) {
		View found = view.findViewById(id);
		// Null when the id is not found; a view that is not a TextView throws ClassCastException.
		return found == null ? null : ((TextView) found).getText().toString();
	}

	static Intent next() {
		// Started intents queue on the application's shadow and each call removes the oldest, so a
		// click's intent must be read before the next click adds another.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
