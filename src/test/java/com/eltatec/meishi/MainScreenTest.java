/*
 * Runs the MeiShiUI main screen under Robolectric and checks three behaviours: an unread message
 * reaching the badge and a notification, the update check reporting the current version, and the
 * back key asking before exit. Each test first sets the session and server through TestSupport. It
 * then calls start, which waits until the tab host holds all five tabs, so no test touches a tab
 * too early.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.eltatec.meishi.service.CheckNewMessageService;
import com.eltatec.meishi.update.FireUpdate;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static MeiShiUI start() throws InterruptedException {
		final MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class).setup().get();
		waitUntil(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
		return main;
	}

	@Test
	public void unreadMessagesShowOnTheBadgeAndAsANotification() throws Exception {
		TestSupport.session("main_reader");
		TestSupport.server().addMessage("main_reader", "1", "hello");
		MeiShiUI main = start();
		// Robolectric records started services instead of running them, so the test takes the
		// intent the main screen sent, checks that its command extra is 2, and starts
		// CheckNewMessageService itself with that intent.
		Intent command = shadowOf((Activity) main).getNextStartedService();
		assertEquals(2, command.getIntExtra("command", 0));
		Robolectric.buildService(CheckNewMessageService.class, command).create().startCommand(0, 1);

		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.string.new_message_notification; the screen
		// must then show 1 for the single message added for main_reader.
		waitUntil(() -> shadowOf(manager).getNotification(R.string.new_message_notification) != null);
		final View screen = main.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "1"));
		Notification notification = shadowOf(manager).getNotification(R.string.new_message_notification);
		// Tapping the notification must open MessageUI with new_message set, as the intent saved
		// inside its PendingIntent shows.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageUI.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("new_message", false));
	}

	@Test
	public void updateCheckTellsThisVersionIsCurrent() throws Exception {
		TestSupport.session(null);
		TestSupport.server();
		MeiShiUI main = start();
		MeiShiUI.sendStartUpdate(main);
		Intent update = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(FireUpdate.class.getName(), update.getComponent().getClassName());
		// Started activities are only recorded, so the FireUpdate screen is built by hand from the
		// intent that sendStartUpdate produced.
		final FireUpdate screen = Robolectric.buildActivity(FireUpdate.class, update).setup().get();
		waitUntil(() -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.version_current)));
	}

	@Test
	public void backOnTheFirstTabAsksBeforeExiting() throws Exception {
		TestSupport.session(null);
		TestSupport.server();
		MeiShiUI main = start();
		Activity shown = FoodJobsTest.child(FoodJobsTest.child(main));
		// A full press is sent, down then up. The dialog must appear while neither main nor the
		// nested tab activity is finishing, and only the positive button ends main.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exittitle), shadowOf(dialog).getTitle());
		assertFalse(main.isFinishing() || shown.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> main.isFinishing());
	}
}
