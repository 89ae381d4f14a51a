/*
 * Covers the restaurant screens' edge paths: paging at a list's end, refresh after new server
 * data, logged-out and already-praised states, phone and invite choices, the one-time tip, and
 * network failures. Failures are made by rewriting the private baseUrl of TestSupport.api()
 * through network. Both tests that do so restore it in a finally block, so a failed assertion
 * cannot leave the server unreachable for what follows. Dialog buttons are pressed by their label,
 * and data is seeded with the helpers of RestaurantJobsTest.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.RestaurantJobsTest.comments;
import static com.eltatec.meishi.RestaurantJobsTest.next;
import static com.eltatec.meishi.RestaurantJobsTest.restaurant;
import static com.eltatec.meishi.RestaurantJobsTest.text;
import static com.eltatec.meishi.RestaurantJobsTest.waitToast;
import static com.eltatec.meishi.SocialRulesTest.scrollDown;
import static com.eltatec.meishi.TestSupport.shows;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.ImageLoader;

/** Rules, branches and error paths of the restaurant screens. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantRulesTest {

	static RestaurantUI open(Restaurant r) {
		return Robolectric.buildActivity(RestaurantUI.class,
				RestaurantUI.newIntent(RuntimeEnvironment.getApplication(), r)).setup().get();
	}

	/** Praises a restaurant as a newly registered user. */
	static void praiseAs(String user, String restId) throws Exception {
		// Registers the user on each call, so each call praises as a distinct user with its own
		// access key.
		Map params = new HashMap();
		params.put("rid", "71");
		params.put("username", user);
		params.put("access_key", TestSupport.register(user));
		params.put("rest_id", restId);
		TestSupport.api().postInquiry("/restaurant-praise.html", params);
	}

	/** Points the app's server connection at a closed port (network down) or back. */
	static void network(boolean up) {
		// Port 1 on localhost serves as an address where connections fail; up restores the
		// server_url string resource.
		ReflectionHelpers.setField(TestSupport.api(), "baseUrl",
				up ? RuntimeEnvironment.getApplication().getString(R.string.server_url) : "http://localhost:1");
	}

	static void button(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive and negative buttons are checked, in that order, and a label on
		// neither fails the test.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			if (dialog.getButton(which).getText().toString().equals(text)) {
				dialog.getButton(which).performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void hotRestaurantsPageAtListEndAndRefresh() throws Exception {
		TestSupport.session("rrHot");
		// Eleven restaurants with a requested capacity of 10 make a second page. The name that
		// comes first on page 2 is fetched directly for comparison.
		for (int i = 0; i < 11; i++) {
			restaurant("rrHot page " + i, "1");
		}
		Map params = new HashMap();
		params.put("rid", "62");
		params.put("capacity", "10");
		params.put("page", 2);
		final String second = ((Restaurant) TestSupport.api().postInquiry("/restaurant-recommendation.html", params)
				.parseList("restaurant_list", new Restaurant()).get(0)).getName();
		final HotResUI hot = RestaurantJobsTest.hotTab();
		final View screen = hot.getWindow().getDecorView();
		// The first page fills at least ten rows without the page-2 name, and scrolling down must
		// append it.
		waitUntil(() -> hot.listView.getChildCount() >= 10);
		assertFalse(shows(screen, second));
		scrollDown(hot);
		waitUntil(() -> shows(screen, second));

		Restaurant top = restaurant("rrHot top", "1");
		// Three praises from distinct users must bring the new restaurant into view once the
		// status bar is clicked to refresh.
		for (String fan : new String[] { "rrHotFan1", "rrHotFan2", "rrHotFan3" }) {
			praiseAs(fan, top.getId());
		}
		hot.statusBar.performClick();
		waitUntil(() -> shows(screen, "rrHot top"));
	}

	@Test
	public void hotRestaurantsNetworkErrorDialog() throws Exception {
		TestSupport.session("rrHotNet");
		restaurant("rrHotNet Inn", "1");
		final HotResUI hot = RestaurantJobsTest.hotTab();
		waitUntil(() -> hot.listView.getChildCount() > 0);
		try {
			network(false);
			hot.statusBar.performClick();
			// With the network down, refreshing must show the network error message, and Try again
			// after restoring must reload the list.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("The network is not available. Please check your connection.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			network(true);
			button("Try again");
			waitUntil(() -> hot.listView.getChildCount() > 0);

			// the server answers with an error page, then works again
			ReflectionHelpers.setField(TestSupport.api(), "baseUrl",
					RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/gone");
			// A baseUrl with /gone appended reaches the server but gets an error page. The dialog
			// record is reset first so the wait sees the new dialog, not the one already answered.
			ShadowAlertDialog.reset();
			hot.statusBar.performClick();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			network(true);
			button("Try again");
			waitUntil(() -> hot.listView.getChildCount() > 0);

			network(false);
			ShadowAlertDialog.reset();
			hot.statusBar.performClick();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// Give up, with the network still down, switches the parent MeiShiUI to the foodtab
			// tab.
			button("Give up");
			waitUntil(() -> "foodtab".equals(((MeiShiUI) hot.getParent()).getTabHost().getCurrentTabTag()));
		} finally {
			network(true);
		}
	}

	@Test
	public void restaurantCommentsPagedAtListEndNoMoreFoodAndRetry() throws Exception {
		TestSupport.session("rrPage");
		String key = TestSupport.register("rrPageCook");
		Restaurant r = restaurant("rrPage Deli", "1");
		for (int i = 1; i <= 11; i++) {
			comments("rrPageCook", key, r.getId(), "rrPage note " + i);
		}
		final RestaurantUI ui = open(r);
		final View screen = ui.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "rrPage note 2"));
		assertFalse(shows(screen, "rrPage note 1"));
		// Eleven comments are posted, so note 1 appears only after scrolling down.
		waitUntil(() -> {
			scrollDown(ui);
			return shows(screen, "rrPage note 1");
		});

		// This restaurant has no food, so More has nothing to add and the status bar says No more
		// food. A click on the status bar then reloads and shows the comment posted after opening.
		text(screen, "More").performClick();
		assertEquals("No more food", ui.statusBar.getText().toString());

		comments("rrPageCook", key, r.getId(), "rrPage note 12");
		ui.statusBar.performClick();
		waitUntil(() -> shows(screen, "rrPage note 12"));
	}

	@Test
	public void restaurantLoggedOutAsksLoginAndSaysNoComments() throws Exception {
		TestSupport.session(null);
		RestaurantUI ui = open(restaurant("rrOut Stall", "1"));
		// With no session and no comments, the toast appears. Both say and keep must start LoginUI
		// with the next extra 10 instead of acting.
		waitToast("Be the first to comment on this restaurant");
		for (int button : new int[] { R.id.say, R.id.keep }) {
			ui.findViewById(button).performClick();
			Intent login = next(ui);
			assertEquals(LoginUI.class.getName(), login.getComponent().getClassName());
			assertEquals(10, login.getIntExtra("next", 0));
		}
	}

	@Test
	public void restaurantPraisedBeforeAndSeveralPhones() throws Exception {
		TestSupport.session("rrPraised");
		// The two numbers are joined by a comma, so tapping the phone text offers a choice, and
		// item 1 dials the second number.
		Restaurant r = restaurant("rrPraised Pub", "555-1,555-2");
		RestaurantJobsTest.praise(r.getId());
		final RestaurantUI ui = open(r);
		final View screen = ui.getWindow().getDecorView();
		// The praise made before opening must leave the praise button unclickable.
		waitUntil(() -> !ui.praiseButton.isClickable());

		text(screen, "555-1,555-2").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent dial = next(ui);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:555-2", dial.getDataString());
	}

	@Test
	public void inviteByMmsAndMail() throws Exception {
		TestSupport.session("rrInvite");
		String key = TestSupport.register("rrInviteCook");
		Restaurant r = restaurant("rrInvite Grill", "1");
		// A food posted at the restaurant gives it a picture, and r is read again to get it. The
		// wait until ImageLoader has the bitmap ensures the picture is cached before inviting.
		TestSupport.postFood("rrInviteCook", key, "rrInvite dish", r.getName(), 39.9, 116.4);
		r = restaurant("rrInvite Grill", "1");
		final RestaurantUI ui = open(r);
		final String picture = r.getPicture();
		waitUntil(() -> com.eltatec.meishi.util.ImageLoader.loadBitmap(picture) != null);
		String text = "I recommend rrInvite Grill! Find it at  (rrInvite Grill Road)";

		ui.findViewById(R.id.invite).performClick();
		// Item 1 targets the MMS compose activity with the text and a file Uri pointing to the
		// non-empty cached picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent mms = next(ui);
		assertEquals("com.android.mms.ui.ComposeMessageActivity", mms.getComponent().getClassName());
		assertEquals(text, mms.getStringExtra(Intent.EXTRA_TEXT));
		android.net.Uri stream = mms.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		assertTrue(new File(stream.getPath()).length() > 0);

		ui.findViewById(R.id.invite).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Item 2 starts an activity whose EXTRA_INTENT holds the mail intent. Subject, text and
		// file stream are checked on that inner intent.
		Intent mail = (Intent) next(ui).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Let's eat together!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("file", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		// picture not downloaded: the invite goes without it
		ImageLoader.getCacheFile(picture, CacheConfig.getInstance().getQuality()).delete();
		// Deleting the cache file at the configured quality is what leaves the stream extra null
		// here.
		ui.findViewById(R.id.invite).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(next(ui).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void firstVisitTipOnce() throws Exception {
		TestSupport.session(null);
		// Removing restaurantIsFirst from the meishi preferences makes this the first visit, so
		// the tip popup shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("meishi", 0).edit().remove("restaurantIsFirst").commit();
		Restaurant r = restaurant("rrTip Corner", "1");
		open(r);
		waitToast("Be the first to comment on this restaurant");
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		assertEquals("Scroll down for more", ((TextView) tip.getContentView()).getText().toString());
		tip.getContentView().performClick();
		assertFalse(tip.isShowing());
		// On the second opening no new popup is made: the latest popup is still the dismissed one.
		open(r);
		waitToast("Be the first to comment on this restaurant");
		assertEquals(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void restaurantNetworkErrorDialog() throws Exception {
		TestSupport.session(null);
		Restaurant r = restaurant("rrNet Kiosk", "1");
		// ui is declared before the try so the lambda after the finally can read it; open is what
		// assigns it.
		final RestaurantUI ui;
		try {
			network(false);
			ui = open(r);
			// Opening with the network down must show an error dialog. Try again, after restoring,
			// loads the comments, which the no-comments toast then confirms.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			network(true);
			button("Try again");
		} finally {
			network(true);
		}
		waitToast("Be the first to comment on this restaurant");
		// Give up on the latest dialog must then finish the restaurant screen.
		button("Give up");
		waitUntil(() -> ui.isFinishing());
	}

	@Test
	public void praisedByUserPagedAndRefreshed() throws Exception {
		TestSupport.session("rrLoveFan");
		// Eleven restaurants are praised, so place 1 stays off the first screenful until
		// scrolling. Flush then reloads and brings in place 12, praised afterwards.
		for (int i = 1; i <= 11; i++) {
			RestaurantJobsTest.praise(restaurant("rrLove place " + i, "1").getId());
		}
		final LoveRestUI ui = Robolectric.buildActivity(LoveRestUI.class,
				LoveRestUI.createIntent(RuntimeEnvironment.getApplication(), "rrLoveFan")).setup().get();
		final View screen = ui.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "rrLove place 2"));
		assertFalse(shows(screen, "rrLove place 1"));
		waitUntil(() -> {
			scrollDown(ui);
			return shows(screen, "rrLove place 1");
		});
		RestaurantJobsTest.praise(restaurant("rrLove place 12", "1").getId());
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		waitUntil(() -> shows(screen, "rrLove place 12"));
	}
}
