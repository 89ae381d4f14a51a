package com.eltatec.meishi;

import static com.eltatec.meishi.FoodJobsTest.child;
import static com.eltatec.meishi.FoodJobsTest.next;
import static com.eltatec.meishi.FoodJobsTest.page;
import static com.eltatec.meishi.FoodJobsTest.scrolled;
import static com.eltatec.meishi.FoodJobsTest.post;
import static com.eltatec.meishi.FoodJobsTest.text;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.food.PraiseTask;
import com.eltatec.meishi.params.CacheConfig;

/** Rules, branches and error paths the food jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoodRulesTest {

	@Test
	public void detailLinksCarryTheFoodsData() throws Exception {
		TestSupport.session("foodLinkViewer");
		// Two comma-separated numbers make the phone link offer a choice; the address appears in
		// the invite message.
		TestSupport.server().addRestaurant("foodLink place", "2 Side St", "010-1,010-2", "Beijing", "Haidian", "Wudaokou", 116.33, 39.99);
		Food food = post("foodLinkCook", "foodLink dish", "foodLink place", 39.99, 116.33);
		TestSupport.register("foodLinkFan");
		// A second user follows the cook, so the fans grid has one avatar to tap at the end.
		FoodJobsTest.follow("foodLinkFan", "foodLinkCook");
		FoodInfoUI ui = Robolectric.buildActivity(FoodInfoUI.class,
				FoodInfoUI.createIntent(RuntimeEnvironment.getApplication(), food)).setup().get();
		// Besides the detail row, the wait needs imgMain's picture to have arrived before any link
		// is tapped.
		waitUntil(() -> ui.listView.getChildCount() > 0 && ((ImageView) ui.listView.getChildAt(0)
				.findViewById(R.id.imgMain)).getDrawable() != null);
		View detail = ui.listView.getChildAt(0);

		detail.findViewById(R.id.imgProvider).performClick();
		assertEquals("foodLinkCook", next().getStringExtra("username"));
		detail.findViewById(R.id.privoderfans).performClick();
		Intent fans = next();
		// The fans count opens the list with ISFANS 1 and the cook as TARGET_USERNAME; the follows
		// label below gives ISFANS 0.
		assertEquals(1, fans.getIntExtra("ISFANS", -1));
		assertEquals("foodLinkCook", fans.getStringExtra("TARGET_USERNAME"));
		detail.findViewById(R.id.lblfollows).performClick();
		assertEquals(0, next().getIntExtra("ISFANS", -1));
		detail.findViewById(R.id.privoderfoodpost).performClick();
		// The posts count sends do 2, the same value pagingAsksTheNextPage gives FoodListUI to
		// list a user's posted foods.
		assertEquals(2, next().getIntExtra("do", 0));
		detail.findViewById(R.id.layoutToRestDetails).performClick();
		// The restaurant row passes a Restaurant whose id is the food's restId.
		assertEquals(food.getRestId(), ((Restaurant) next().getSerializableExtra("restaurant")).getId());
		ui.findViewById(R.id.btnMap).performClick();
		Intent map = next();
		assertEquals("foodLink place", map.getStringExtra("REST_NAME"));
		// The map gets the restaurant's name and the coordinates the food was posted with,
		// compared to within 1e-9.
		assertEquals(39.99, map.getDoubleExtra("LAT", 0), 1e-9);
		assertEquals(116.33, map.getDoubleExtra("LNG", 0), 1e-9);

		detail.findViewById(R.id.telimg).performClick();
		// Item 1 of the number choice is the second number, so the call goes to tel:010-2 with
		// ACTION_CALL.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-2", call.getDataString());

		String message = "I recommend foodLink dish! Find it at foodLink place (2 Side St)";
		ui.findViewById(R.id.btnInvite).performClick();
		// Item 0 of the invite choice is SMS, marked by the mms-sms type with the text in
		// sms_body.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sms = next();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(message, sms.getStringExtra("sms_body"));
		ui.findViewById(R.id.btnInvite).performClick();
		// Item 1 is MMS to the messaging activity, with the same text and a picture file that must
		// not be empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent mms = next();
		assertEquals("com.android.mms.ui.ComposeMessageActivity", mms.getComponent().getClassName());
		assertEquals(message, mms.getStringExtra("sms_body"));
		File picture = new File(((Uri) mms.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);
		ui.findViewById(R.id.btnInvite).performClick();
		// Item 2 wraps the mail intent in EXTRA_INTENT; it carries the text and the same picture
		// file as the MMS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent mail = (Intent) next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		GridView grid = (GridView) detail.findViewById(R.id.gridFansAvatar);
		// Tapping the fan's avatar opens that user's screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("foodLinkFan", next().getStringExtra("username"));
	}

	@Test
	public void detailAsksLoginFirstWhenLoggedOut() throws Exception {
		// Logged out, so the detail's actions have to ask for a login first.
		TestSupport.session(null);
		Food food = post("foodGateCook", "foodGate dish", "foodGate place", 39.9, 116.4);
		FoodInfoUI ui = open(food);
		waitUntil(() -> ui.listView.getChildCount() > 0);
		for (View button : new View[] { ui.findViewById(R.id.btnSay), ui.findViewById(R.id.btnFollow),
				ui.listView.getChildAt(0).findViewById(R.id.followuser) }) {
			button.performClick();
			// Each click starts LoginUI for a result with next set to 11;
			// getNextStartedActivityForResult takes one per click, so each loop round sees its
			// own.
			Intent login = shadowOf(ui).getNextStartedActivityForResult().intent;
			assertEquals(LoginUI.class.getName(), login.getComponent().getClassName());
			assertEquals(11, login.getIntExtra("next", 0));
		}
	}

	@Test
	public void detailErrorsOfferGiveUpAndRetry() throws Exception {
		TestSupport.session("foodErrViewer");
		Food food = post("foodErrCook", "foodErr dish", "foodErr place", 39.9, 116.4);
		FoodInfoUI ui = open(food);
		// A food without comments shows nofoodcomment; waiting for it also means the first load is
		// over before going offline.
		waitUntil(() -> status(ui).equals(ui.getString(R.string.nofoodcomment)));

		// Going offline right before an action makes exactly that action's request fail; retry
		// restores the URL before pressing.
		offline(true);
		ui.findViewById(R.id.btnSay).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.commentcon)).setText("foodErr first try");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The negative button retries the send, which then succeeds.
		retry(ui, DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> status(ui).equals(ui.getString(R.string.sendcommentsuccess)));

		offline(true);
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		// A failed refresh retried the same way lists the comment sent above.
		retry(ui, DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> TestSupport.shows(FoodJobsTest.scrolled(ui).getWindow().getDecorView(), "foodErr first try"));

		offline(true);
		ui.listView.getChildAt(1).findViewById(R.id.reply).performClick();
		// The reply dialog is sent as it is; giving up shows giveupsendcomment and nothing is
		// sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		retry(ui, DialogInterface.BUTTON_POSITIVE);
		assertEquals(ui.getString(R.string.giveupsendcomment), status(ui));

		offline(true);
		ui.listView.getChildAt(0).findViewById(R.id.layoutPraised).performClick();
		retry(ui, DialogInterface.BUTTON_NEGATIVE);
		// After the retry the praise goes through and the count becomes 1.
		waitUntil(() -> status(ui).equals(ui.getString(R.string.praisesuccess)));
		assertEquals("1", text(ui.listView.getChildAt(0), R.id.txtPraised));
		// a repeated praise from a task without a listener is only told
		new PraiseTask(ui, food).execute();
		waitUntil(() -> ui.getString(R.string.repeatlove).equals(ShadowToast.getTextOfLatestToast()));

		// the server does not know the food's provider: the screen says so and still lists comments
		food.setProviderUsername("foodErr nobody");
		// open builds a new screen from the changed Food; its comments still come by the food's
		// id.
		FoodInfoUI unknown = open(food);
		waitUntil(() -> TestSupport.shows(scrolled(unknown).getWindow().getDecorView(), "foodErr first try"));
		assertEquals(unknown.getString(R.string.cantgetuser), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotErrorsRetryOrGiveUpAndOwnFoodOpensPersonTab() throws Exception {
		TestSupport.session("foodHotSelf");
		// The viewer is also the cook and the food leads the hot list, so the first page shows the
		// viewer's own dish.
		Food food = post("foodHotSelf", "foodHotSelf dish", "foodHotSelf place", 39.9, 116.4);
		FoodJobsTest.lead(food.getId());
		MeiShiUI main = FoodJobsTest.main();
		HotFoodUI ui = (HotFoodUI) child(child(main));
		waitUntil(() -> food.getName().equals(text(page(ui), R.id.txtFoodName)));
		offline(true);
		// A status bar tap reloads; it fails offline and the retry ends in inquiresuccess.
		ui.statusBar.performClick();
		retry(ui, DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> ui.statusBar.getText().toString().equals(ui.getString(R.string.inquiresuccess)));
		offline(true);
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		// Giving up on a refresh leaves the food tab selected and the error dialog closed.
		retry(ui, DialogInterface.BUTTON_POSITIVE);
		assertEquals("foodtab", main.getTabHost().getCurrentTabTag());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Back online, a status bar tap reloads so page 0 holds a food before its avatar is
		// tapped.
		ui.statusBar.performClick();
		waitUntil(() -> ui.foodAdapter.getItem(0) != null);
		page(ui).findViewById(R.id.imgProvider).performClick();
		// The viewer's own avatar switches the main screen to the person tab.
		assertEquals("persontab", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void nearbyWaitsForAFixAndSaysWhenNoFoodIsNear() throws Exception {
		TestSupport.session(null);
		FoodTabUI tabs = (FoodTabUI) child(FoodJobsTest.main());
		tabs.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		// No fix has been set in this test, so the nearby tab shows a locating dialog and the
		// locate status.
		NearbyFoodUI ui = (NearbyFoodUI) child(tabs);
		Dialog locating = ShadowDialog.getLatestDialog();
		assertTrue(locating.isShowing());
		assertEquals(ui.getString(R.string.locate), ui.statusBar.getText().toString());

		// Far from every food these tests post, all between 22 and 40 degrees north.
		FoodJobsTest.place(-60.123456, -150.654321);
		// Moves the main looper's clock on by five seconds, so delayed work posted to it runs and
		// can pick up the fix.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// With no food near, the status says nonearfood and the locating dialog is gone.
		waitUntil(() -> ui.statusBar.getText().toString().equals(ui.getString(R.string.nonearfood)));
		assertFalse(locating.isShowing());
		offline(true);
		ui.statusBar.performClick();
		// A retried reload after a failure gives the same nonearfood status.
		retry(ui, DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> ui.statusBar.getText().toString().equals(ui.getString(R.string.nonearfood)));
	}

	@Test
	public void pagingAsksTheNextPage() throws Exception {
		TestSupport.session(null);
		Food food = null;
		for (int i = 0; i < 11; i++) {
			// Eleven foods and eleven comments, one item more than the ten-item index range
			// checked below, so reaching the last one needs a further page.
			food = post("foodPageCook", "foodPage dish " + i, "foodPage place", 39.9, 116.4);
		}
		String key = TestSupport.register("foodPageCritic");
		for (int i = 0; i < 11; i++) {
			comment("foodPageCritic", key, food.getId(), "foodPage comment " + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodListUI.class);
		intent.putExtra("do", 2).putExtra("target_username", "foodPageCook");
		FoodListUI list = Robolectric.buildActivity(FoodListUI.class, intent).setup().get();
		// The cook's list is read with the scroll at its end until dish 0 shows.
		waitUntil(() -> TestSupport.shows(scrolled(list).getWindow().getDecorView(), "foodPage dish 0"));

		HotFoodUI hot = (HotFoodUI) child(child(FoodJobsTest.main()));
		// The adapter can count 11 before item 10 is loaded, hence the separate wait for item 10
		// below.
		waitUntil(() -> hot.foodAdapter.getCount() == 11);
		// Nine left swipes go from index 0 to 9; item 10 must then have loaded before the tenth
		// swipe reaches it.
		for (int i = 0; i < 9; i++) {
			FoodJobsTest.fling(hot, -300);
		}
		waitUntil(() -> hot.foodAdapter.getItem(10) != null);
		FoodJobsTest.fling(hot, -300);
		assertEquals(((Food) hot.foodAdapter.getItem(10)).getName(), text(page(hot), R.id.txtFoodName));
		// a refresh there shows the first food again
		hot.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		waitUntil(() -> hot.foodAdapter.getItem(0) != null
				&& ((Food) hot.foodAdapter.getItem(0)).getName().equals(text(page(hot), R.id.txtFoodName)));

		FoodInfoUI info = open(food);
		waitUntil(() -> TestSupport.shows(scrolled(info).getWindow().getDecorView(), "foodPage comment 0"));
		// Twelve rows: the detail plus all eleven comments, so the further comments were loaded
		// too.
		assertEquals(12, info.listView.getChildCount());
	}

	@Test
	public void searchListsMatchesNearHereOrSaysNoFood() throws Exception {
		TestSupport.session(null);
		post("foodSearchCook", "foodSearch quince", "foodSearch place", 30.123456, 120.123456);
		// 0.001 degrees of latitude is about 111 m from the posted food.
		FoodJobsTest.place(30.124456, 120.123456);
		SearchUI search = Robolectric.buildActivity(SearchUI.class).setup().get();
		GridView distances = (GridView) search.findViewById(R.id.distanceparent);
		// The first distance cell is chosen before the search runs.
		distances.performItemClick(distances.getChildAt(0), 0, 0);
		((EditText) search.findViewById(R.id.key)).setText("foodSearch quince");
		search.findViewById(R.id.ok).performClick();
		// The search screen starts the list; the test builds FoodListUI from that intent.
		FoodListUI found = Robolectric.buildActivity(FoodListUI.class, next()).setup().get();
		waitUntil(() -> TestSupport.shows(scrolled(found).getWindow().getDecorView(), "foodSearch quince"));
		assertTrue(TestSupport.shows(found.getWindow().getDecorView(), found.getString(R.string.foodlist)));
		offline(true);
		found.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		// Giving up on a failed refresh of the results closes the list.
		retry(found, DialogInterface.BUTTON_POSITIVE);
		assertTrue(found.isFinishing());

		((EditText) search.findViewById(R.id.key)).setText("foodSearch nothing like it");
		search.findViewById(R.id.ok).performClick();
		FoodListUI none = Robolectric.buildActivity(FoodListUI.class, next()).setup().get();
		// With no match the list closes by itself, showing nofood and toasting nofoodresult.
		waitUntil(() -> none.isFinishing());
		assertEquals(none.getString(R.string.nofood), none.statusBar.getText().toString());
		assertEquals(none.getString(R.string.nofoodresult), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearFoodNotificationListsLovedFoodsNearHere() throws Exception {
		TestSupport.session("foodNearFan");
		Food food = post("foodNearbyCook", "foodNearby loved", "foodNearby place", 22.123456, 113.123456);
		// 16 days in milliseconds: 16 × 24 × 3600 × 1000 = 1,382,400,000, subtracted from now.
		food.setLastTime(System.currentTimeMillis() - 16L * 24 * 3600 * 1000);
		// The provider picture is cleared; the last check relies on the row having none.
		food.setProviderPicture(null);
		// The food goes straight into the local love-food table, not through the server.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getLoveFoodDao().create(food);
		FoodJobsTest.place(22.124456, 113.123456);
		// Only the main screen is built; the near_love_food notification must appear with the fix
		// about 111 m from the stored food.
		FoodJobsTest.main();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(manager).getNotification(R.string.near_love_food) != null);
		// The notification's PendingIntent is unwrapped to the Intent it would start, which then
		// opens the list.
		Intent intent = shadowOf(shadowOf(manager).getNotification(R.string.near_love_food).contentIntent).getSavedIntent();

		// With the fix cleared first, the list opens without a location and toasts locate.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		FoodListUI ui = Robolectric.buildActivity(FoodListUI.class, intent).setup().get();
		assertEquals(ui.getString(R.string.locate), ShadowToast.getTextOfLatestToast());
		FoodJobsTest.place(22.124456, 113.123456);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Once the fix is back the loved food is listed, and the check after it finds the
		// notification gone.
		waitUntil(() -> TestSupport.shows(scrolled(ui).getWindow().getDecorView(), "foodNearby loved"));
		assertEquals(null, shadowOf(manager).getNotification(R.string.near_love_food));
		// its row, without the provider's picture, answers the image loader about another picture
		assertFalse(ui.listView.update("other", CacheConfig.getInstance().getQuality()));
	}

	@Test
	public void imageBrowserKeepsBrowsingPastOtherFiles() throws Exception {
		File notes = new File(Environment.getExternalStorageDirectory(), "foodNotes.txt");
		notes.getParentFile().mkdirs();
		notes.createNewFile();
		ImageBrowser ui = Robolectric.buildActivity(ImageBrowser.class).setup().get();
		FoodJobsTest.pick(ui, "foodNotes.txt");
		assertFalse(ui.isFinishing());
		// A file that is not a picture keeps the browser open, with the file's path as its title.
		assertEquals(notes.getAbsolutePath(), ui.getTitle().toString());
	}

	static void comment(String user, String key, String foodId, String text) {
		Map params = new HashMap();
		params.put("rid", "38");
		params.put("username", user);
		params.put("access_key", key);
		params.put("food_id", foodId);
		params.put("comment", text);
		params.put("reply_id", "-1");
		// Sent through a test client, so it works while the app's own client is offline.
		FoodJobsTest.client().postInquiry("/food-postcomment.html", params);
	}

	static FoodInfoUI open(Food food) {
		return Robolectric.buildActivity(FoodInfoUI.class,
				FoodInfoUI.createIntent(RuntimeEnvironment.getApplication(), food)).setup().get();
	}

	static String status(FoodInfoUI ui) {
		return ui.statusBar.getText().toString();
	}

	/** Cuts the app off its server (true) or joins it again. */
	static void offline(boolean off) throws Exception {
		// Changes the private baseUrl of the app's client by reflection; the clients from
		// FoodJobsTest.client() keep the real URL.
		ReflectionHelpers.setField(TestSupport.api(), "baseUrl", off ? "http://localhost:1"
				: RuntimeEnvironment.getApplication().getString(R.string.server_url));
	}

	/** Waits for the network-error dialog, goes online and presses the button. */
	static void retry(Activity ui, int button) throws Exception {
		// Runs pending main-looper work so the failure can post its dialog, then waits until the
		// netunused dialog is showing.
		ShadowLooper.idleMainLooper();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ui.getString(R.string.netunused).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Online again before the press, or a retry would fail once more.
		offline(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the button posted before the caller checks the outcome.
		ShadowLooper.idleMainLooper();
	}
}
