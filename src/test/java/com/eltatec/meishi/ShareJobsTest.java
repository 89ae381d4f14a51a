/*
 * Drives the share screen end to end against the test server, and provides static helpers that the
 * other share tests reuse. Each test starts a session and seeds the server with restaurants, foods
 * or bound accounts. It then clicks through ShareFoodUI. Each picker the screen launches is built
 * as its own activity from the started intent, and its result is fed back through open and answer,
 * which stop the share screen and restart it around receiveResult. Outcomes are checked on screen
 * through toasts, dialogs and visibility, and on the server through its list calls read by foods.
 * waitUntil covers every step whose work completes after the click returns.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.TestSupport.api;
import static com.eltatec.meishi.TestSupport.shows;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.oauth.FormPart;
import com.eltatec.meishi.oauth.OAuthUtil;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/**
	 * Full path: the device sits next to a seeded restaurant, and another user has already posted
	 * a dish there, so each picker has a row to choose.
	 */
	@Test
	public void shareFoodFromTheShareTab() throws Exception {
		TestSupport.session("sharejobs_share");
		// The fix is set before any screen is built. addRestaurant takes longitude before latitude
		// (114.0580, 22.5432), while postFood takes latitude first, so both sit about 0.0001
		// degrees from the device.
		place(22.5431, 114.0579);
		TestSupport.server().addRestaurant("ShareJobs Noodle Bar", "1 Road", "0755", "Shenzhen", "Futian",
				"Huaqiang", 114.0580, 22.5432);
		TestSupport.postFood("sharejobs_cook", TestSupport.register("sharejobs_cook"), "ShareJobs Beef noodles",
				"ShareJobs Noodle Bar", 22.5432, 114.0580);

		MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class).setup().get();
		// The tab host fills in its five tabs after setup, and selecting "sharetab" earlier would
		// find no tab with that tag.
		waitUntil(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
		main.getTabHost().setCurrentTabByTag("sharetab");
		// Selecting the share tab makes the main screen start ShareFoodUI, and started pulls that
		// exact intent so the share screen is built as the tab would build it.
		ActivityController<ShareFoodUI> share = Robolectric.buildActivity(ShareFoodUI.class,
				started(main, ShareFoodUI.class)).setup();
		ShareFoodUI ui = share.get();
		// With no Weibo or QQ account bound to the user, both share toggles stay hidden. The
		// second test checks the opposite case.
		assertEquals(View.GONE, ui.findViewById(R.id.sharetoweibo).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.sharetoQQ).getVisibility());
		// Publishing with nothing filled in shows one dialog that names all four missing fields in
		// that order.
		ui.findViewById(R.id.btnPublish).performClick();
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please fill in", shadowOf(missing).getTitle().toString());
		assertEquals("Restaurant Dish name Description Photo", shadowOf(missing).getMessage().toString());
		missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The photo tap starts UserPicUI with isFood set, and open returns that request with the
		// share screen stopped.
		Intent photo = open(share, R.id.share_food_pic);
		assertEquals(UserPicUI.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getBooleanExtra("isFood", false));
		// The picked photo comes back as a Bitmap under the "data" extra.
		answer(share, photo, Activity.RESULT_OK, new Intent().putExtra("data", picture()));

		Intent restRequest = open(share, R.id.res_name);
		// The picker is built from the share screen's own request, so it sees whatever extras that
		// screen put in.
		GetRestNameUI rest = Robolectric.buildActivity(GetRestNameUI.class, restRequest).setup().get();
		clickItem(rest.restNameList, "ShareJobs Noodle Bar");
		rest.findViewById(R.id.restnameok).performClick();
		// This overload asserts that the picker has finished and forwards its own result code and
		// intent.
		answer(share, restRequest, rest);

		Intent foodRequest = open(share, R.id.foodname);
		GetFoodNameUI food = Robolectric.buildActivity(GetFoodNameUI.class, foodRequest).setup().get();
		clickItem(food.foodNameList, "ShareJobs Beef noodles");
		food.findViewById(R.id.foodnameok).performClick();
		answer(share, foodRequest, food);

		// The tag picker is a spinner, and clickItem works on it because it accepts any
		// AdapterView.
		Intent tagRequest = open(share, R.id.foodtag);
		GetTagUI tag = Robolectric.buildActivity(GetTagUI.class, tagRequest).setup().get();
		clickItem((AdapterView) tag.findViewById(R.id.tagSpinner), "Spicy");
		tag.findViewById(R.id.tagok).performClick();
		answer(share, tagRequest, tag);

		// The description is filled in from the chosen restaurant and dish once both pickers have
		// answered.
		assertEquals("I love ShareJobs Noodle Bar's ShareJobs Beef noodles.", ui.descriptionEdit.getText().toString());
		((EditText) ui.findViewById(R.id.foodprice)).setText("18");
		ui.findViewById(R.id.btnPublish).performClick();
		// The screen finishes only when the post succeeds. The post completes after the click
		// returns, so the test polls rather than asserting at once.
		waitUntil(ui::isFinishing);
		assertEquals("Food shared", ShadowToast.getTextOfLatestToast());

		// This reads back the user's first posted food from the server. Joining the fields with
		// '|' lets one assertion show every mismatch at once.
		Food posted = foods("/food-postedby.html", "32", "target_username", "sharejobs_share").get(0);
		assertEquals("ShareJobs Beef noodles|ShareJobs Noodle Bar|Spicy|18|" + ui.descriptionEdit.getText(),
				posted.getName() + "|" + posted.getRestName() + "|" + posted.getTag() + "|" + posted.getPrice()
						+ "|" + posted.getDescription());
		assertTrue(posted.getPicture().length() > 0);
		// The new food must also appear in the hot list (capacity 1000) and in its restaurant's
		// food list.
		assertTrue(ids(foods("/food-hots.html", "34", "capacity", "1000")).contains(posted.getId()));
		assertTrue(ids(foods("/food-inquire.html", "31", "rest_id", posted.getRestId())).contains(posted.getId()));
		// The person tab must list the new dish once it loads.
		main.getTabHost().setCurrentTabByTag("persontab");
		waitUntil(() -> shows(main.getWindow().getDecorView(), "ShareJobs Beef noodles"));
	}

	@Test
	public void shareOnToBoundSinaWeiboAndQq() throws Exception {
		// No location fix yet: the share goes out all the same.
		TestSupport.session("sharejobs_weibo");
		// Accounts are bound before the screen is built, because the screen shows the Weibo and QQ
		// toggles only for a bound user.
		String sinaToken = bindAccounts("sharejobs_weibo");
		ActivityController<ShareFoodUI> share = Robolectric.buildActivity(ShareFoodUI.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareFoodUI.class)).setup();
		ShareFoodUI ui = share.get();
		answer(share, open(share, R.id.share_food_pic), Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		Intent restRequest = open(share, R.id.res_name);
		// No picker activities are built here: each result is handed back directly with the
		// "restname" or "foodname" extra.
		answer(share, restRequest, Activity.RESULT_OK, new Intent().putExtra("restname", "ShareJobs Weibo Cafe"));
		Intent foodRequest = open(share, R.id.foodname);
		answer(share, foodRequest, Activity.RESULT_OK, new Intent().putExtra("foodname", "ShareJobs Latte"));

		assertEquals(View.VISIBLE, ui.findViewById(R.id.sharetoweibo).getVisibility());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.sharetoQQ).getVisibility());
		// Clicking both toggles marks the share for Weibo and QQ before publishing.
		ui.findViewById(R.id.sharetoweibo).performClick();
		ui.findViewById(R.id.sharetoQQ).performClick();
		ui.findViewById(R.id.btnPublish).performClick();
		// The test waits for three toasts in all, then checks two of them by text and that no
		// Weibo failure toast appeared.
		waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertTrue(ShadowToast.showedToast("Food shared") && ShadowToast.showedToast("Shared to Weibo"));
		assertFalse(ShadowToast.showedToast("Could not share to Weibo"));
		// The test asks the Sina API, with the bound access token, for the account's own record. A
		// statuses_count of 1 shows that exactly one status was posted.
		String me = OAuthUtil.sendRequest(api(), "/account/verify_credentials.json?oauth_token=" + sinaToken,
				new HashMap<String, String>());
		assertTrue(me, me.contains("\"statuses_count\":1"));
	}

	@Test
	public void searchFoodsByKeywordFromTheSearchTab() throws Exception {
		// A null session means no one is logged in, so keyword search must work without an
		// account.
		TestSupport.session(null);
		TestSupport.postFood("sharejobs_searcher", TestSupport.register("sharejobs_searcher"),
				"ShareJobs Pineapple bun", "ShareJobs Tea House", 22.30, 114.17);
		SearchUI search = searchScreen();
		((EditText) search.findViewById(R.id.key)).setText("ShareJobs Pineapple");
		search.findViewById(R.id.ok).performClick();
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals(FoodListUI.class.getName(), list.getComponent().getClassName());
		// A keyword search must start FoodListUI with "do" set to 3. The 0 default makes a missing
		// extra fail the assertion.
		assertEquals(3, list.getIntExtra("do", 0));
		FoodListUI results = Robolectric.buildActivity(FoodListUI.class, list).setup().get();
		waitUntil(() -> shows(results.getWindow().getDecorView(), "ShareJobs Pineapple bun"));
	}

	/** The search screen as the search tab shows it. */
	static SearchUI searchScreen() {
		SearchTabUI tab = Robolectric.buildActivity(SearchTabUI.class).setup().get();
		// SearchTabUI hosts SearchUI as its current local activity after setup. The cast fails if
		// another tab were current.
		return (SearchUI) tab.getLocalActivityManager().getCurrentActivity();
	}

	/** Puts the device at a place, as its GPS would report it. */
	static void place(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix gets the current time rather than the Location default of zero.
		location.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to registered listeners and records it as the
		// provider's last known location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	/**
	 * A 16×16 bitmap of one solid colour: small, but enough for the posted food to carry a
	 * non-empty picture.
	 */
	static Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc3300);
		return bitmap;
	}

	/** The next activity the screen started of that class. */
	static Intent started(Activity screen, Class<?> type) {
		// This drains the screen's queue of started intents in order. Intents of other classes are
		// discarded on the way, so later calls can no longer see them.
		for (Intent it = shadowOf(screen).getNextStartedActivity(); it != null; it = shadowOf(screen)
				.getNextStartedActivity()) {
			if (it.getComponent().getClassName().equals(type.getName())) {
				return it;
			}
		}
		// Reached when the queue empties without a match.
		throw new AssertionError("no " + type.getSimpleName() + " started");
	}

	/** Taps a view that opens a picker, and stops the screen as the picker covers it. */
	static Intent open(ActivityController<ShareFoodUI> share, int viewId) {
		share.get().findViewById(viewId).performClick();
		Intent request = shadowOf(share.get()).getNextStartedActivity();
		// Pausing and stopping models the picker covering the screen. answer then calls restart,
		// which needs the controller to be in the stopped state, so each open pairs with one
		// answer.
		share.pause().stop();
		return request;
	}

	/** The picker closes: the screen comes back and gets its result. */
	static void answer(ActivityController<ShareFoodUI> share, Intent request, int code, Intent data) {
		// The order restart, result, resume follows the Android lifecycle, in which
		// onActivityResult arrives before onResume.
		share.restart();
		shadowOf(share.get()).receiveResult(request, code, data);
		share.resume();
	}

	static void answer(ActivityController<ShareFoodUI> share, Intent request, Activity picker) {
		// A picker that has not finished has no final result, so this fails early instead of
		// forwarding a partial answer.
		assertTrue(picker.isFinishing());
		answer(share, request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Waits until the list shows the text, then taps that row. */
	static void clickItem(AdapterView list, String text) throws InterruptedException {
		// The adapter may fill in after setup, so this polls until the row exists, then takes its
		// position again for the click.
		waitUntil(() -> position(list, text) >= 0);
		int at = position(list, text);
		// The item click receives the row's view, the position, and the same number as the item
		// id.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	static int position(AdapterView list, String text) {
		// A null adapter counts as empty. Items are matched by String.valueOf, so each item's
		// toString must equal the shown text.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** The foods a list call of the server returns, as the app reads them. */
	static List<Food> foods(String path, String rid, String key, String value) {
		// The map is raw because "page" goes in as an Integer while the other values are strings.
		Map params = new HashMap();
		params.put("rid", rid);
		params.put(key, value);
		params.put("page", 1);
		// The empty Food is the prototype parseList fills for each entry of "food_list".
		return (List<Food>) api().postInquiry(path, params).parseList("food_list", new Food());
	}

	static String ids(List<Food> foods) {
		// This builds ",id1,id2," from the list. An empty list gives ",".
		StringBuilder all = new StringBuilder(",");
		for (Food f : foods) {
			all.append(f.getId()).append(',');
		}
		return all.toString();
	}

	/**
	 * Binds a Sina Weibo account (through the Sina stand-in's OAuth) and a QQ account to the session
	 * user and keeps them on the device as a login does; returns the Sina access token.
	 */
	private static String bindAccounts(String user) throws Exception {
		Map<String, String> none = new HashMap<String, String>();
		// The first '&' field of the request-token reply is "oauth_token=…". substring(12) drops
		// that 12-character prefix.
		String request = OAuthUtil.sendRequest(api(), "/oauth/request_token", none).split("&")[0].substring(12);
		// submitLogin submits the authorize form with the user's name and password and returns the
		// verifier sent in the access-token call.
		String pin = OAuthUtil.submitLogin(RuntimeEnvironment.getApplication().getString(R.string.sina_api_url)
				+ "/oauth/authorize?oauth_token=" + request + "&action=submit&userId=" + user + "&passwd=pw");
		String[] access = OAuthUtil.sendRequest(api(), "/oauth/access_token", none, new FormPart[] {
				new FormPart("oauth_token", request), new FormPart("oauth_verifier", pin) }).split("&");
		AppUser appUser = new AppUser();
		appUser.setUsername(user);
		appUser.setAppKey(user);
		// The access reply starts "oauth_token=…&oauth_token_secret=…". The offsets 12 and 19
		// strip those two prefixes.
		appUser.setToken(access[0].substring(12));
		appUser.setTokenSecret(access[1].substring(19));
		appUser.setQqAppKey("YOUR_QQ_APP_KEY");
		appUser.setQqAccessToken("qq-token-" + user);
		appUser.setOpenId("qq-openid-" + user);
		// through the helper the app's screens share
		DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		// createOrUpdate replaces any stored row for the same user instead of failing on a
		// duplicate.
		db.getUserDao().createOrUpdate(appUser);
		// This release balances the getHelper call just above.
		OpenHelperManager.releaseHelper();
		return appUser.getToken();
	}
}
