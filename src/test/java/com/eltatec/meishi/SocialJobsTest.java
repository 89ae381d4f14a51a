/*
 * Exercises the social screens against the test server: fans and follows lists, user search, a
 * user's page and the message inbox. Setup and checks go through call, which builds its own
 * ApiClient per request, while the screens use the app's client. Server state is then read back
 * with friendship and inbox. The static KEYS map links usernames to access keys so inbox can query
 * as the recipient, and it must be filled through user or by hand before inbox is called. row
 * finds a list row by view type and shown text, so taps do not depend on row order.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.Message;
import com.eltatec.meishi.food.UserFoodListItemView;
import com.eltatec.meishi.message.MessageView;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.friend.CancelFollowTask;
import com.eltatec.meishi.friend.FriendView;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	@Test
	public void fansAndFollows() throws Exception {
		// t is the target. a and b follow t, and only b has an avatar. The viewer follows a but
		// not b.
		TestSupport.session("socFans_v");
		String t = "socFans_t", a = "socFans_a", b = "socFans_b";
		user(t, false);
		follow(a, user(a, false), t);
		follow(b, user(b, true), t);
		follow("socFans_v", key(), a);
		// Mode 1 is the value the user page's fans button passes as ISFANS, so this lists t's
		// fans.
		FriendTabUI tab = Robolectric.buildActivity(FriendTabUI.class,
				FriendTabUI.createIntent(RuntimeEnvironment.getApplication(), 1, t)).setup().get();
		FriendUI ui = (FriendUI) tab.getLocalActivityManager().getCurrentActivity();
		View screen = tab.getWindow().getDecorView();
		// A drawable whose created-from resource id is -1 did not come from a resource, which
		// means b's avatar has loaded.
		waitUntil(() -> row(screen, FriendView.class, b) != null
				&& shadowOf(((ImageView) row(screen, FriendView.class, b).findViewById(R.id.friendimage))
						.getDrawable()).getCreatedFromResId() == -1);
		// a has no picture, so its row keeps the default boy drawable.
		assertEquals(R.drawable.boy, shadowOf(((ImageView) row(screen, FriendView.class, a)
				.findViewById(R.id.friendimage)).getDrawable()).getCreatedFromResId());
		// The viewer follows a, so a's row offers cancel.
		assertTrue(row(screen, FriendView.class, a).findViewById(R.id.cancelfollow).isShown());

		row(screen, FriendView.class, b).findViewById(R.id.addfollow).performClick();
		// Following b must set the server friendship to "1" and swap b's row to show cancel.
		waitUntil(() -> "1".equals(friendship("socFans_v", b))
				&& row(screen, FriendView.class, b).findViewById(R.id.cancelfollow).isShown());
		row(screen, FriendView.class, a).findViewById(R.id.cancelfollow).performClick();
		waitUntil(() -> "0".equals(friendship("socFans_v", a))
				&& row(screen, FriendView.class, a).findViewById(R.id.addfollow).isShown());

		// The send-message button opens a dialog, and send fills it in and presses send.
		row(screen, FriendView.class, b).findViewById(R.id.sendmsg).performClick();
		send("hello b");
		waitUntil(() -> shows(screen, ui.getString(R.string.sendmessagesuccess)));
		assertEquals("hello b", inbox(b).get(0).getContent());

		// Tapping a row, not one of its buttons, opens that user's page.
		row(screen, FriendView.class, a).performClick();
		Intent next = shadowOf((Activity) tab).getNextStartedActivity();
		assertEquals(UserInfoUI.class.getName(), next.getComponent().getClassName());
		UserInfoUI info = Robolectric.buildActivity(UserInfoUI.class, next).setup().get();
		assertTrue(shows(info.getWindow().getDecorView(), "mood of " + a));

		// a user without a picture, or whose friendship was not looked up, is no failure
		((User) ui.friendAdapter.getItem(0)).setPicture(null);
		// A row whose user has no picture answers false for a picture that is not its own instead
		// of failing.
		assertFalse(ui.friendListView.update("other", CacheConfig.getInstance().getQuality()));
		User unknown = new User();
		unknown.setUsername(b);
		unknown.setFanNum("1");
		// Cancelling a follow on a User object with only a name and fan count must still work. The
		// count drops from "1" to "0".
		CancelFollowTask cancel = new CancelFollowTask(ui, unknown);
		cancel.setListener(ui);
		cancel.execute("/user-cancelfollow.html");
		waitUntil(() -> "0".equals(unknown.getFanNum()));
		assertEquals("0", friendship("socFans_v", b));
	}

	@Test
	public void findUsers() throws Exception {
		// The "socFind_a" prefix matches amy and ann but not the viewer.
		TestSupport.session("socFind_v");
		String amy = "socFind_amy", ann = "socFind_ann";
		user(amy, false);
		user(ann, false);
		follow("socFind_v", key(), ann);
		SearchTabUI tab = Robolectric.buildActivity(SearchTabUI.class).setup().get();
		((TabHost) tab.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		FriendSearchUI ui = (FriendSearchUI) tab.getLocalActivityManager().getCurrentActivity();
		View screen = tab.getWindow().getDecorView();
		((EditText) ui.findViewById(R.id.nickname)).setText("socFind_a");
		ui.findViewById(R.id.search).performClick();
		waitUntil(() -> row(screen, FriendView.class, amy) != null && row(screen, FriendView.class, ann) != null);
		assertTrue(row(screen, FriendView.class, ann).findViewById(R.id.cancelfollow).isShown());

		row(screen, FriendView.class, amy).findViewById(R.id.addfollow).performClick();
		waitUntil(() -> "1".equals(friendship("socFind_v", amy))
				&& row(screen, FriendView.class, amy).findViewById(R.id.cancelfollow).isShown());
		row(screen, FriendView.class, ann).findViewById(R.id.cancelfollow).performClick();
		waitUntil(() -> "0".equals(friendship("socFind_v", ann))
				&& row(screen, FriendView.class, ann).findViewById(R.id.addfollow).isShown());

		row(screen, FriendView.class, amy).performClick();
		Intent next = shadowOf((Activity) tab).getNextStartedActivity();
		// The row's User object travels to the next screen under "user".
		assertEquals(amy, ((User) next.getSerializableExtra("user")).getUsername());

		((EditText) ui.findViewById(R.id.nickname)).setText("socFind_nobody");
		ui.findViewById(R.id.search).performClick();
		waitUntil(() -> shows(screen, ui.getString(R.string.nosearchfriend)));
		assertEquals(null, row(screen, FriendView.class, amy));
	}

	@Test
	public void userScreen() throws Exception {
		TestSupport.session("socUser_v");
		String t = "socUser_t";
		String tKey = user(t, true);
		TestSupport.postFood(t, tKey, "socUser_tofu", "socUser_house", 39.9, 116.4);
		TestSupport.postFood(t, tKey, "socUser_noodle", "socUser_house", 39.9, 116.4);
		// The test takes the second entry of t's posted list as the tofu.
		Food tofu = (Food) call("/food-postedby.html", "32", t, tKey, "target_username", t, "page", "1")
				.parseList("food_list", new Food()).get(1);
		// The viewer praises the tofu, so the food opened below must carry relationship "1".
		call("/food-praise.html", "41", "socUser_v", key(), "food_id", tofu.getId());
		UserInfoUI ui = Robolectric.buildActivity(UserInfoUI.class,
				UserInfoUI.intentForUsername(RuntimeEnvironment.getApplication(), t)).setup().get();
		View screen = ui.getWindow().getDecorView();
		// The wait covers the mood, a food row and the loaded avatar, which is not a resource
		// drawable.
		waitUntil(() -> shows(screen, "mood of " + t) && shows(screen, "socUser_noodle")
				&& shadowOf(((ImageView) ui.findViewById(R.id.userpic)).getDrawable()).getCreatedFromResId() == -1);
		assertTrue(shows(screen, t) && shows(screen, "socUser_house"));

		row(screen, UserFoodListItemView.class, "socUser_tofu").performClick();
		Food opened = (Food) shadowOf(ui).getNextStartedActivity().getSerializableExtra("food");
		assertEquals("socUser_tofu", opened.getName());
		assertEquals("1", opened.getRelationShip());

		ui.findViewById(R.id.btnAddFollow).performClick();
		waitUntil(() -> ui.getString(R.string.followsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", friendship("socUser_v", t));
		ui.findViewById(R.id.btnSendMsg).performClick();
		send("hello t");
		waitUntil(() -> (ui.getString(R.string.sendsucceed) + t).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("hello t", inbox(t).get(0).getContent());

		// opens names the started screen and its sorted extras, so each button's target and
		// arguments are checked in one string.
		assertEquals("FoodListUI do=1 target_username=" + t, opens(ui, R.id.btnlovefood));
		assertEquals("FoodListUI do=2 target_username=" + t, opens(ui, R.id.btnsharefood));
		assertEquals("LoveRestUI targetUserName=" + t, opens(ui, R.id.btnrestaurant));
		assertEquals("FriendTabUI ISFANS=1 TARGET_USERNAME=" + t, opens(ui, R.id.btnfans));
		assertEquals("FriendTabUI ISFANS=0 TARGET_USERNAME=" + t, opens(ui, R.id.btnfollow));

		// The mood changes on the server, then the flush menu item reloads the page.
		call("/user-update.html", "19", t, tKey, "mood", "new mood");
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		waitUntil(() -> {
			// Scrolling on each poll lets the list request further pages while waiting.
			SocialRulesTest.scrollDown(ui);
			return shows(screen, "new mood") && shows(screen, "socUser_noodle");
		});
		// the refresh loads page 1 once: no page past the end, each food once
		Thread.sleep(500);
		// This runs any main-thread work posted during the sleep, so a late extra page would show
		// up in the count.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ui.getString(R.string.inquiresuccess), ui.statusBar.getText().toString());
		// The count stays at 3 with two foods posted. A repeated or extra page would raise it.
		assertEquals(3, ui.userAdapter.getCount());
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.back));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void messages() throws Exception {
		TestSupport.session("socMsg_v");
		String v = "socMsg_v", s = "socMsg_s";
		// The viewer was created by the session, not by user, so its key is added by hand for
		// inbox.
		KEYS.put(v, key());
		String sKey = user(s, true);
		TestSupport.server().addMessage(v, "2", "system note");
		call("/message-send.html", "82", s, sKey, "recipient", v, "content", "hi v");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A pending new-message notification is posted so the test can check that opening with
		// "new_message" clears it.
		nm.notify(R.string.new_message_notification, new Notification());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageUI.class);
		intent.putExtra("new_message", true);
		MessageUI ui = Robolectric.buildActivity(MessageUI.class, intent).setup().get();
		assertEquals(0, shadowOf(nm).size());
		View screen = ui.getWindow().getDecorView();
		waitUntil(() -> row(screen, MessageView.class, "hi v") != null
				&& shadowOf(((ImageView) row(screen, MessageView.class, "hi v").findViewById(R.id.senderimage))
						.getDrawable()).getCreatedFromResId() == -1);
		MessageView friend = row(screen, MessageView.class, "hi v");
		// A friend's message row shows the sender, two spaces and the new-message label, plus the
		// friend-message tag.
		assertTrue(shows(friend, s + "  " + ui.getString(R.string.new_message))
				&& shows(friend, ui.getString(R.string.frientmessage)));
		assertTrue(shows(row(screen, MessageView.class, "system note"), ui.getString(R.string.sysmessage)));
		// a message without its sender's picture answers the image loader about another picture
		((Message) ui.adapter.getItem(0)).setSenderPicture(null);
		assertFalse(ui.messageList.update("other", CacheConfig.getInstance().getQuality()));

		friend.findViewById(R.id.reply).performClick();
		send("re v");
		waitUntil(() -> shows(screen, ui.getString(R.string.sendmessagesuccess)));
		assertEquals("re v", inbox(s).get(0).getContent());

		row(screen, MessageView.class, "system note").performClick();
		// The system message's dialog offers choices, and item 1 deletes the message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> row(screen, MessageView.class, "system note") == null);
		waitUntil(() -> true);
		assertTrue(shows(screen, ui.getString(R.string.deletesuccess)));
		// Only the friend's message remains, both in the list and in the viewer's inbox on the
		// server.
		assertEquals(1, ((ViewGroup) ui.findViewById(R.id.messagelist)).getChildCount());
		assertEquals(1, inbox(v).size());

		call("/message-send.html", "82", s, sKey, "recipient", v, "content", "again");
		// Tapping the status bar reloads the list, which then shows the new message.
		ui.findViewById(R.id.statusBar).performClick();
		waitUntil(() -> row(screen, MessageView.class, "again") != null && row(screen, MessageView.class, "hi v") != null);

		ui.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		// The delete menu item clears all messages. The test expects inbox to return null once the
		// inbox is empty.
		waitUntil(() -> row(screen, MessageView.class, "hi v") == null && inbox(v) == null);
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		// "about" shows a dialog titled with the app name.
		assertEquals(ui.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ui.onOptionsItemSelected(new RoboMenuItem(R.id.back));
		assertTrue(ui.isFinishing());
	}

	// ---- helpers ----

	static final Map<String, String> KEYS = new HashMap<String, String>();

	static String key() {
		// The access key of the current session's user.
		return CacheConfig.getInstance().getAccessKey();
	}

	/** Registers a user with a mood and, when asked, an avatar; returns the access key. */
	static String user(String name, boolean avatar) throws Exception {
		String key = TestSupport.register(name);
		KEYS.put(name, key);
		String picture = "";
		if (avatar) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The new 8×8 RGB image is all black and is encoded as PNG bytes for the server.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			picture = TestSupport.server().addPicture(png.toByteArray(), false);
		}
		// Without an avatar the picture goes up as an empty string. The mood "mood of <name>" is
		// what the screens are checked for.
		call("/user-update.html", "19", name, key, "mood", "mood of " + name, "picture", picture);
		return key;
	}

	static ApiResponse call(String path, String rid, String name, String key, String... pairs) {
		Map params = new HashMap();
		params.put("rid", rid);
		params.put("username", name);
		params.put("access_key", key);
		// The pairs are read as key, value, key, value. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		// A client of its own: the app's one is not to be used while the screen's tasks run.
		Context app = RuntimeEnvironment.getApplication();
		return new ApiClient(app.getString(R.string.server_url), app).postInquiry(path, params);
	}

	static void follow(String name, String key, String target) {
		call("/user-addfollow.html", "17", name, key, "target_username", target);
	}

	static String friendship(String source, String target) {
		// The lookup sends an empty name and key and returns the friendship value of the first
		// entry: "1" while following, "0" after cancelling in these tests.
		return ((com.eltatec.meishi.data.FriendShip) call("/user-friendship.html", "20", "", "",
				"source_username", source, "target_username", target)
				.parseList("friendship_list", new com.eltatec.meishi.data.FriendShip()).get(0)).getFriendShip();
	}

	static List<Message> inbox(String name) {
		// The user's key must already be in KEYS, or the call sends a null key.
		return call("/message-inquire.html", "81", name, KEYS.get(name), "page", "1")
				.parseList("message_list", new Message());
	}

	/** Types the text into the latest message dialog and presses send. */
	static void send(String text) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.msgContent)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Clicks the view and tells the started screen and its extras. */
	static String opens(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		String name = next.getComponent().getClassName();
		StringBuilder shown = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		// The extras are sorted by key so the string does not depend on map order. A started
		// intent with no extras would throw here.
		for (String key : new TreeSet<String>(next.getExtras().keySet())) {
			shown.append(' ').append(key).append('=').append(next.getExtras().get(key));
		}
		return shown.toString();
	}

	/** The shown row of the type that shows the text, or null. */
	static <T extends View> T row(View view, Class<T> type, String text) {
		// The search is depth-first. A view of the wanted type is never searched inside, so a
		// match returns only if that view itself shows the text.
		if (type.isInstance(view)) {
			return shows(view, text) ? type.cast(view) : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = row(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
