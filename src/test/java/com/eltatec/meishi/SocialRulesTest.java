/*
 * Robolectric tests of the social screens: the friend tabs, nickname search, a user's page and the
 * inbox. Each test picks a session, puts users, follows, foods or messages on the test server with
 * the helpers from SocialJobsTest and TestSupport, then drives the activities and polls with
 * waitUntil until the expected toast, text or row count appears. Paging is checked by counting a
 * list's children, then scrolling the screen's ScrollView to its end until one more row shows. The
 * failure test swaps the app's ApiClient for one that cannot connect, and puts the working one
 * back before pressing retry.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.SocialJobsTest.call;
import static com.eltatec.meishi.SocialJobsTest.follow;
import static com.eltatec.meishi.SocialJobsTest.key;
import static com.eltatec.meishi.SocialJobsTest.row;
import static com.eltatec.meishi.SocialJobsTest.user;
import static com.eltatec.meishi.TestSupport.shows;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.eltatec.meishi.food.UserFoodListItemView;
import com.eltatec.meishi.friend.FriendView;
import com.eltatec.meishi.message.MessageView;
import com.eltatec.meishi.net.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

	/** ISFANS 0 opens follows, which says when empty; the fans list pages on reaching its end. */
	@Test
	public void friendTabsPickByIsFansSayEmptyAndPage() throws Exception {
		// The viewer is logged in and is a user other than t, whose lists are being opened.
		TestSupport.session("socTabs_v");
		String t = "socTabs_t";
		user(t, false);
		// Eleven fans, one more than the ten rows the fans list first holds, so the eleventh can
		// only come from the next page.
		for (int i = 0; i < 11; i++) {
			follow("socTabs_f" + i, user("socTabs_f" + i, false), t);
		}
		FriendTabUI tab = Robolectric.buildActivity(FriendTabUI.class,
				FriendTabUI.createIntent(RuntimeEnvironment.getApplication(), 0, t)).setup().get();
		View screen = tab.getWindow().getDecorView();
		// t follows nobody, so the follows tab shows the nofriend text and also toasts
		// noyourfriend.
		waitUntil(() -> shows(screen, tab.getString(R.string.nofriend)));
		assertEquals(tab.getString(R.string.noyourfriend), ShadowToast.getTextOfLatestToast());

		((TabHost) tab.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		// The tab content runs as a child activity of the LocalActivityManager, so list lookups go
		// to that activity rather than to tab.
		Activity fans = tab.getLocalActivityManager().getCurrentActivity();
		waitUntil(() -> rows(fans, R.id.friendlist) == 10);
		// The scroll is repeated inside the poll because the next page loads in the background
		// only after the list reaches its end.
		waitUntil(() -> {
			scrollDown(fans);
			return rows(fans, R.id.friendlist) == 11 && row(screen, FriendView.class, "socTabs_f10") != null;
		});
	}

	/** Logged out, follow asks to log in first, with the login's next screen per caller; an empty nickname searches nothing. */
	@Test
	public void loggedOutFollowOpensLogin() throws Exception {
		// A null username logs out, so every follow button below must send the user to login.
		TestSupport.session(null);
		String t = "socOut_t", f = "socOut_f";
		user(t, false);
		// With ISFANS 1, t's fans tab lists f, which gives a row with a follow button.
		follow(f, user(f, false), t);
		FriendTabUI tab = Robolectric.buildActivity(FriendTabUI.class,
				FriendTabUI.createIntent(RuntimeEnvironment.getApplication(), 1, t)).setup().get();
		waitUntil(() -> row(tab.getWindow().getDecorView(), FriendView.class, f) != null);
		row(tab.getWindow().getDecorView(), FriendView.class, f).findViewById(R.id.addfollow).performClick();
		// Each caller starts LoginUI with its own next value: 12 here, 13 from search and 14 from
		// the user page.
		assertLogin(shadowOf((Activity) tab).getNextStartedActivity(), 12);

		SearchTabUI search = Robolectric.buildActivity(SearchTabUI.class).setup().get();
		((TabHost) search.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		Activity finder = search.getLocalActivityManager().getCurrentActivity();
		// With the nickname empty no search runs: a toast asks for the nickname and the status bar
		// stays blank.
		finder.findViewById(R.id.search).performClick();
		assertEquals(finder.getString(R.string.nonickname), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) finder.findViewById(R.id.statusBar)).getText().toString());
		((EditText) finder.findViewById(R.id.nickname)).setText(f);
		finder.findViewById(R.id.search).performClick();
		waitUntil(() -> row(search.getWindow().getDecorView(), FriendView.class, f) != null);
		row(search.getWindow().getDecorView(), FriendView.class, f).findViewById(R.id.addfollow).performClick();
		assertLogin(shadowOf((Activity) search).getNextStartedActivity(), 13);

		UserInfoUI info = Robolectric.buildActivity(UserInfoUI.class,
				UserInfoUI.intentForUsername(RuntimeEnvironment.getApplication(), t)).setup().get();
		// The follow button exists only once the user's info has loaded, so the test waits for it
		// before clicking.
		waitUntil(() -> info.findViewById(R.id.btnAddFollow) != null);
		info.findViewById(R.id.btnAddFollow).performClick();
		assertLogin(shadowOf(info).getNextStartedActivity(), 14);
	}

	/** An unknown user says so; a user without foods says so; foods page on reaching the end. */
	@Test
	public void userScreenSaysUnknownAndEmptyAndPages() throws Exception {
		TestSupport.session("socInfo_v");
		String t = "socInfo_t", e = "socInfo_e";
		// t's key is needed so that foods can be posted as t; e posts nothing.
		String key = user(t, false);
		user(e, false);
		for (int i = 0; i < 11; i++) {
			TestSupport.postFood(t, key, "socInfo_food" + i, "socInfo_house", 39.9, 116.4);
		}
		UserInfoUI nobody = Robolectric.buildActivity(UserInfoUI.class,
				UserInfoUI.intentForUsername(RuntimeEnvironment.getApplication(), "socInfo_nobody")).setup().get();
		// The lookup of an unknown user is asynchronous, so the test polls until the latest toast
		// is nouser.
		waitUntil(() -> nobody.getString(R.string.nouser).equals(ShadowToast.getTextOfLatestToast()));
		UserInfoUI empty = Robolectric.buildActivity(UserInfoUI.class,
				UserInfoUI.intentForUsername(RuntimeEnvironment.getApplication(), e)).setup().get();
		waitUntil(() -> shows(empty.getWindow().getDecorView(), empty.getString(R.string.nousersharefood)));

		UserInfoUI ui = Robolectric.buildActivity(UserInfoUI.class,
				UserInfoUI.intentForUsername(RuntimeEnvironment.getApplication(), t)).setup().get();
		// This list holds one child more than its items: eleven children first, twelve once food0,
		// posted first, appears after the scroll.
		waitUntil(() -> rows(ui, R.id.userInfoList) == 11);
		waitUntil(() -> {
			scrollDown(ui);
			return rows(ui, R.id.userInfoList) == 12
					&& row(ui.getWindow().getDecorView(), UserFoodListItemView.class, "socInfo_food0") != null;
		});
	}

	/** An empty inbox says so; the inbox pages; ads have no reply; a reply to oneself is refused. */
	@Test
	public void inboxSaysEmptyPagesAndRefusesSelfReply() throws Exception {
		TestSupport.session("socBox_v");
		MessageUI ui = Robolectric.buildActivity(MessageUI.class).setup().get();
		View screen = ui.getWindow().getDecorView();
		// A logged-in viewer with no messages sees the nomessage text.
		waitUntil(() -> shows(screen, ui.getString(R.string.nomessage)));

		// Ten messages put straight on the server plus one the viewer sends to itself make eleven,
		// one past the ten rows of the first page.
		for (int i = 0; i < 10; i++) {
			TestSupport.server().addMessage("socBox_v", "3", "ad " + i);
		}
		call("/message-send.html", "82", "socBox_v", key(), "recipient", "socBox_v", "content", "note to self");
		// Clicking the status bar loads the inbox again, now finding the new messages.
		ui.findViewById(R.id.statusBar).performClick();
		waitUntil(() -> rows(ui, R.id.messagelist) == 10);
		waitUntil(() -> {
			scrollDown(ui);
			return rows(ui, R.id.messagelist) == 11 && row(screen, MessageView.class, "ad 0") != null;
		});
		MessageView ad = row(screen, MessageView.class, "ad 0");
		// An advertisement row shows the advertisement label and keeps its reply button hidden.
		assertTrue(shows(ad, ui.getString(R.string.advertisement)) && !ad.findViewById(R.id.reply).isShown());

		// Replying to the message the viewer sent itself is refused with the replyself toast.
		row(screen, MessageView.class, "note to self").findViewById(R.id.reply).performClick();
		assertEquals(ui.getString(R.string.replyself), ShadowToast.getTextOfLatestToast());
	}

	/** Without the server the list and a message offer to try again, which then succeeds. */
	@Test
	public void networkFailureOffersRetry() throws Exception {
		TestSupport.session("socNet_v");
		String t = "socNet_t", f = "socNet_f";
		user(t, false);
		follow(f, user(f, false), t);
		ClientApp app = (ClientApp) RuntimeEnvironment.getApplication();
		ApiClient server = app.getService();
		// The app's ApiClient is replaced through its private service field by one aimed at
		// localhost port 1, where the test relies on no server listening, so every request fails;
		// the working client is kept in server.
		ReflectionHelpers.setField(app, "service", new ApiClient("http://localhost:1", app));
		FriendTabUI tab = Robolectric.buildActivity(FriendTabUI.class,
				FriendTabUI.createIntent(app, 1, t)).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The working client goes back before the retry, so the retried load reaches the test
		// server.
		ReflectionHelpers.setField(app, "service", server);
		tryAgain();
		View screen = tab.getWindow().getDecorView();
		waitUntil(() -> row(screen, FriendView.class, f) != null);

		// The connection breaks again for the send, which fails and offers a retry of its own.
		ReflectionHelpers.setField(app, "service", new ApiClient("http://localhost:1", app));
		row(screen, FriendView.class, f).findViewById(R.id.sendmsg).performClick();
		SocialJobsTest.send("are you there");
		// The send has failed once the latest dialog is no longer the compose dialog with its
		// msgContent field.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msgContent) == null);
		ReflectionHelpers.setField(app, "service", server);
		tryAgain();
		waitUntil(() -> shows(screen, tab.getString(R.string.sendmessagesuccess)));
	}

	/**
	 * Checks that the latest dialog is the netunused notice and presses its negative button, which
	 * the waits after each call show to be the retry.
	 */
	static void tryAgain() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.netunused),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/**
	 * A missing next extra reads as 0 and so fails against any expected screen value.
	 */
	static void assertLogin(Intent next, int nextScreen) {
		assertEquals(LoginUI.class.getName(), next.getComponent().getClassName());
		assertEquals(nextScreen, next.getIntExtra("next", 0));
	}

	/**
	 * Counts the list's direct children; the paging checks compare this count before and after a
	 * scroll.
	 */
	static int rows(Activity activity, int list) {
		return ((ViewGroup) activity.findViewById(list)).getChildCount();
	}

	static void scrollDown(Activity activity) {
		// Running the main looper for 100 ms first lets pending layout and posted work finish, so
		// the content height is current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ScrollView scroll = (ScrollView) activity.findViewById(R.id.simpleScrollView);
		// Scrolling to the full content height puts the view at its end, since ScrollView clamps
		// the offset to its range.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}
}
