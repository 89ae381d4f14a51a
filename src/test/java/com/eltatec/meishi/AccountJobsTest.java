/*
 * Robolectric tests that drive the account screens end to end against the fake server TestSupport
 * holds: own, Weibo and QQ login, registering with an avatar, resetting a forgotten password, the
 * profile screen and its editing, binding other accounts and logging out. Static helpers build the
 * main screen, open the person tab, log in, follow each started Intent into the next screen and
 * query the server on a separate ApiClient to check what was stored. Asynchronous work is awaited
 * with waitUntil, and the static started field carries each launch Intent so a screen's result can
 * be fed back with receiveResult.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.eltatec.meishi.food.UserFoodListItemView;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.person.PersonInfoTopView;
import com.tencent.tauth.TAuthView;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** The main screen with its five tabs, as the launcher opens it. */
	static MeiShiUI main() throws Exception {
		TestSupport.server();
		final MeiShiUI main = Robolectric.buildActivity(MeiShiUI.class).setup().get();
		// Tabs may not all exist right after setup, so the helper waits for five before any test
		// switches tabs by tag.
		waitUntil(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
		return main;
	}

	/** The person tab's screen once it shows the profile of the session user. */
	static PersonInfoUI person(MeiShiUI main) throws Exception {
		main.getTabHost().setCurrentTabByTag("persontab");
		// The tab's content is a child activity of MeiShiUI's LocalActivityManager; the cast holds
		// only when a session user is set, since without one the tab starts LoginUI instead.
		final PersonInfoUI person = (PersonInfoUI) main.getLocalActivityManager().getCurrentActivity();
		waitUntil(() -> person.findViewById(R.id.nickNameTxt) != null && person.findViewById(R.id.nickNameTxt).isShown());
		return person;
	}

	/**
	 * Logs in a new user through LoginUI, which also keeps the user's row in the app's database
	 * (the bind and logout code read it).
	 */
	static void login(String user) throws Exception {
		// Clears the session, then creates the account on the server, so the login below goes
		// through LoginUI's own request rather than a preset session.
		TestSupport.session(null);
		TestSupport.register(user);
		ActivityController<LoginUI> screen = Robolectric.buildActivity(LoginUI.class,
				LoginUI.createIntent(RuntimeEnvironment.getApplication(), -1)).setup();
		final LoginUI login = screen.get();
		type(login, R.id.userEdit, user);
		type(login, R.id.passEdit, "secret");
		click(login, R.id.loginBtn);
		// The progress dialog closing marks the end of the login request, so isLoggedIn is checked
		// only afterwards.
		waitUntil(() -> !login.progressDialog.isShowing());
		assertTrue(CacheConfig.getInstance().isLoggedIn());
		screen.pause().stop().destroy();
	}

	/**
	 * Intent of the screen next() last followed; callers copy it right away when they must hand a
	 * result back, because the next call to next() overwrites it.
	 */
	static Intent started;

	/** Builds the screen the app started next, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent from Robolectric's queue, so each start can be
		// read only once.
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// The new screen is built from the Intent the app sent, so its extras reach the activity
		// as they would in the app.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The shown TextView under the view holding the text, or null. */
	static TextView find(View view, String text) {
		// Only an exact, whole-text match on a shown TextView counts; the search is depth-first
		// and returns the first match in child order.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// The loop condition also guards the cast: for a view that is not a ViewGroup the body
		// never runs.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean says(Activity a, int text) {
		// Resolves the string resource and searches the whole window, so the status bar or any
		// other view can match.
		return shows(a.getWindow().getDecorView(), a.getString(text));
	}

	/** Asks the server on a connection of its own, as the app's may be busy with its own work. */
	static ApiResponse ask(String path, Map params) {
		return new ApiClient(RuntimeEnvironment.getApplication().getString(R.string.server_url),
				RuntimeEnvironment.getApplication()).postInquiry(path, params);
	}

	static ApiResponse info(String user) {
		// Starts from the session's parameters in CacheConfig and adds the target name; tests read
		// nickname, picture, mobile or code from the answer.
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "14");
		params.put("target_username", user);
		return ask("/user-info.html", params);
	}

	static int loginCode(String user, String password) {
		// A fresh map, so no session parameters go with this login; tests expect code 1 after a
		// password change.
		Map params = new HashMap();
		params.put("rid", "12");
		params.put("username", user);
		params.put("password", password);
		return ask("/user-login.html", params).getInt("code");
	}

	static Bitmap picture() {
		// 40 by 30 and solid blue; since width and height differ, a quarter turn shows up as width
		// 30, which editInfoSavesAndShowsOnReturn checks.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		return bitmap;
	}

	/** Android's media store as far as a camera Intent with a file to write asks it (a scan). */
	public static class MediaStand extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * UserPicUI as the caller started it: takes the picture from the gallery, or from the camera
	 * through the crop screen and turned clockwise, and returns it.
	 */
	static void pickAvatar(Activity caller, boolean camera) throws Exception {
		UserPicUI pic = next(caller, UserPicUI.class);
		Intent request = started;
		if (camera) {
			// Registered before the click, so any media store call the camera button makes reaches
			// MediaStand.
			Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		}
		click(pic, camera ? R.id.createpic : R.id.selectpic);
		Intent chooser = shadowOf(pic).getNextStartedActivity();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, chooser.getAction());
			// The camera result carries no data; the app must then start the crop screen, whose
			// result carries the bitmap as the data extra.
			shadowOf(pic).receiveResult(chooser, Activity.RESULT_OK, null);
			Intent crop = shadowOf(pic).getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
			click(pic, R.id.cRotateBtn);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
			// The gallery path writes the picture as a PNG file in the app's cache and answers
			// with that file's Uri.
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
			FileOutputStream out = new FileOutputStream(file);
			picture().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			shadowOf(pic).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		}
		click(pic, R.id.okBtn);
		assertTrue(pic.isFinishing());
		// Feeds UserPicUI's result code and Intent back under the original request Intent, which
		// Robolectric maps to the request code the caller used.
		shadowOf(caller).receiveResult(request, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
	}

	/**
	 * With no session, choosing the person tab starts LoginUI; after logging in, the tab must stay
	 * on persontab with PersonInfoUI as its content.
	 */
	@Test
	public void ownLoginFromPersonTabOpensPersonScreen() throws Exception {
		String user = "acct_login";
		TestSupport.register(user);
		TestSupport.session(null);
		MeiShiUI main = main();
		final TabHost tabs = main.getTabHost();
		tabs.setCurrentTabByTag("persontab");
		final LoginUI login = next(main, LoginUI.class);
		type(login, R.id.userEdit, user);
		type(login, R.id.passEdit, "secret");
		click(login, R.id.loginBtn);
		waitUntil(() -> login.isFinishing());
		assertEquals(user, CacheConfig.getInstance().getUsername());
		assertEquals("persontab", tabs.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof PersonInfoUI);
	}

	@Test
	public void weiboLoginFromShareTabUploadsWeiboAvatar() throws Exception {
		TestSupport.session(null);
		MeiShiUI main = main();
		main.getTabHost().setCurrentTabByTag("sharetab");
		final LoginUI login = next(main, LoginUI.class);
		click(login, R.id.radioWeibo);
		// The account name holds a comma and must come back unchanged as the nickname.
		type(login, R.id.userEdit, "acct,weibo@sina.example");
		type(login, R.id.passEdit, "weibopass");
		click(login, R.id.loginBtn);
		waitUntil(() -> login.isFinishing());
		String user = CacheConfig.getInstance().getUsername();
		// The user name the app stores must carry the prefix checked here, and the server must
		// hold a picture for that user.
		assertTrue(user, user.startsWith("sina_"));
		ApiResponse info = info(user);
		assertEquals("acct,weibo@sina.example", info.getString("nickname"));
		assertFalse(info.getString("picture").isEmpty());
	}

	@Test
	public void qqLoginFromFoodScreen() throws Exception {
		TestSupport.session(null);
		main();
		// LoginUI is built directly with 11 for createIntent; the test does nothing on TAuthView
		// and only waits for LoginUI to finish.
		final LoginUI login = Robolectric.buildActivity(LoginUI.class,
				LoginUI.createIntent(RuntimeEnvironment.getApplication(), 11)).setup().get();
		click(login, R.id.qqimg);
		next(login, TAuthView.class);
		waitUntil(() -> login.isFinishing());
		String user = CacheConfig.getInstance().getUsername();
		assertTrue(user, user.startsWith("qq_"));
		assertEquals(1, info(user).getInt("code"));
	}

	@Test
	public void registerWithAvatarThenLoggedIn() throws Exception {
		String user = "acct_register";
		TestSupport.session(null);
		MeiShiUI main = main();
		final LoginUI login = Robolectric.buildActivity(LoginUI.class,
				LoginUI.createIntent(main, 1)).setup().get();
		click(login, R.id.register);
		final RegisterUI register = next(login, RegisterUI.class);
		// Copied now because pickAvatar calls next() again and overwrites started.
		Intent request = started;
		click(register, R.id.userpic);
		// The avatar comes from the gallery path; the server must then hold a picture for the new
		// user.
		pickAvatar(register, false);
		type(register, R.id.username, user);
		type(register, R.id.password, "secret");
		type(register, R.id.mail, user + "@example.com");
		click(register, R.id.register);
		waitUntil(() -> register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The RegisterUI result is handed to LoginUI under its request Intent, after which LoginUI
		// must finish with the new user logged in.
		shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(user, CacheConfig.getInstance().getUsername());
		assertFalse(info(user).getString("picture").isEmpty());
	}

	@Test
	public void forgotPasswordMailsTemporaryPasswordThenResets() throws Exception {
		String user = "acct_forgot";
		TestSupport.register(user);
		TestSupport.session(null);
		LoginUI login = Robolectric.buildActivity(LoginUI.class,
				LoginUI.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
		click(login, R.id.forgetpwd);
		final ResetPasswordUI reset = next(login, ResetPasswordUI.class);
		type(reset, R.id.username, user);
		click(reset, R.id.getpwd);
		// The reset section appears once the mail is sent; the mail entry section must then be
		// hidden.
		waitUntil(() -> reset.findViewById(R.id.resetpassword).isShown());
		assertFalse(reset.findViewById(R.id.emailLayout).isShown());
		String status = ((TextView) reset.findViewById(R.id.statusTxt)).getText().toString();
		assertTrue(status, status.contains(user + "@example.com"));
		String mail = TestSupport.server().lastMail();
		assertTrue(mail, mail.contains(user + "@example.com"));
		// (?s) lets .* cross line breaks and $1 keeps the first non-space run after the phrase;
		// with no match replaceAll returns the whole mail unchanged.
		String temp = mail.replaceAll("(?s).*temporary password is (\\S+).*", "$1");
		type(reset, R.id.password, temp);
		type(reset, R.id.newpassword, "newsecret");
		type(reset, R.id.alsonewpassword, "newsecret");
		click(reset, R.id.resetpasswordBtn);
		waitUntil(() -> reset.isFinishing());
		assertEquals(1, loginCode(user, "newsecret"));
	}

	@Test
	public void personScreenShowsProfileBadgeFoodsAndOpensLists() throws Exception {
		String user = "acct_person";
		String key = TestSupport.register(user);
		TestSupport.postFood(user, key, "acct_person dumpling", "acct_person house", 39.9, 116.4);
		TestSupport.server().addMessage(user, "1", "hello");
		// A second registered user follows the profile user so the fan count is not zero.
		Map follow = new HashMap();
		follow.put("rid", "17");
		follow.put("username", "acct_person_fan");
		follow.put("access_key", "debug");
		follow.put("target_username", user);
		TestSupport.register("acct_person_fan");
		TestSupport.api().postInquiry("/user-addfollow.html", follow);
		TestSupport.session(user);
		final PersonInfoUI person = person(main());
		final View screen = person.getWindow().getDecorView();
		assertTrue(shows(screen, user));
		waitUntil(() -> shows(screen, "acct_person dumpling"));
		// "1" may match any shown count, such as the single unread message or the single fan.
		waitUntil(() -> shows(screen, "1"));
		// a refresh loads page 1 once and ends on "Loaded"
		person.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		// Each poll scrolls down, letting the deferred last row and further loading run until the
		// food and the success status both show.
		waitUntil(() -> {
			SocialRulesTest.scrollDown(person);
			return shows(screen, "acct_person dumpling") && says(person, R.string.inquiresuccess);
		});
		// The sleep and the looper drain give a late second load time to replace the status; it
		// must still read the success text.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(says(person, R.string.inquiresuccess));
		click(person, R.id.btnlovefood);
		// Started Intents are read right after each click; the extras do 1 and 2, targetUserName
		// and ISFANS 1 tell the opened lists apart.
		assertEquals(1, shadowOf(person).getNextStartedActivity().getIntExtra("do", 0));
		click(person, R.id.btnsharefood);
		assertEquals(2, shadowOf(person).getNextStartedActivity().getIntExtra("do", 0));
		click(person, R.id.btnrestaurant);
		assertEquals(user, shadowOf(person).getNextStartedActivity().getStringExtra("targetUserName"));
		click(person, R.id.btnfans);
		assertEquals(1, shadowOf(person).getNextStartedActivity().getIntExtra("ISFANS", -1));
		click(person, R.id.msgBtn);
		assertEquals(MessageUI.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		assertFalse(person.findViewById(R.id.messagecount).isShown());
		View row = find(screen, "acct_person dumpling");
		// Climbs from the matched text to the enclosing UserFoodListItemView, whose click must
		// open FoodInfoUI.
		while (!(row instanceof UserFoodListItemView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent food = shadowOf(person).getNextStartedActivity();
		assertEquals(FoodInfoUI.class.getName(), food.getComponent().getClassName());
		person.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		person.onOptionsItemSelected(new RoboMenuItem(R.id.appUpdate));
		assertEquals(com.eltatec.meishi.update.FireUpdate.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		// the header bound to no user, as before a profile loads, keeps its texts
		View top = person.findViewById(R.id.nickNameTxt);
		while (!(top instanceof PersonInfoTopView)) {
			top = (View) top.getParent();
		}
		((PersonInfoTopView) top).bindUser(null);
		assertTrue(shows(screen, user));
		person.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
		assertTrue(person.isFinishing());
	}

	@Test
	public void editInfoSavesAndShowsOnReturn() throws Exception {
		String user = "acct_edit";
		TestSupport.session(user);
		final PersonInfoUI person = person(main());
		click(person, R.id.alterinfo);
		final ResetPersonInfoUI edit = next(person, ResetPersonInfoUI.class);
		Intent request = started;
		// The edit screen must open with the stored mail filled in.
		assertEquals(user + "@example.com", ((EditText) edit.findViewById(R.id.mail)).getText().toString());
		click(edit, R.id.userpic);
		// Camera path: the 40 by 30 picture is cropped and turned, so the width checked next is
		// 30.
		pickAvatar(edit, true);
		assertEquals(30, edit.avatarBitmap.getWidth());
		type(edit, R.id.nickname, "Acct Eater");
		type(edit, R.id.mood, "hungry");
		type(edit, R.id.phone, "12345");
		type(edit, R.id.password, "edited");
		click(edit, R.id.save);
		waitUntil(() -> edit.isFinishing());
		// The edit result goes back to PersonInfoUI under its request Intent, which must then show
		// the new nickname and mood.
		shadowOf(person).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		final View screen = person.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "Acct Eater") && shows(screen, "hungry"));
		ApiResponse info = info(user);
		assertEquals("12345", info.getString("mobile"));
		assertFalse(info.getString("picture").isEmpty());
		final ImageView avatar = (ImageView) person.findViewById(R.id.persionpic);
		// Constant states are compared: the avatar must stop being the default boy drawable once
		// the uploaded picture loads.
		final Object boy = person.getResources().getDrawable(R.drawable.boy).getConstantState();
		waitUntil(() -> avatar.getDrawable() != null && avatar.getDrawable().getConstantState() != boy);
		// The password typed on the edit screen must now log in.
		assertEquals(1, loginCode(user, "edited"));
	}

	@Test
	public void bindAndUnbindSinaAndQqFromBindDialog() throws Exception {
		login("acct_bind");
		final PersonInfoUI person = person(main());
		click(person, R.id.synchronous);
		// Item 0 of the bind dialog opens the Weibo bind screen; item 1 starts TAuthView.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final SynchronousUI sina = next(person, SynchronousUI.class);
		type(sina, R.id.username, "acct_bind@sina.example");
		type(sina, R.id.password, "weibopass");
		click(sina, R.id.synchronous);
		waitUntil(() -> sina.isFinishing());

		click(person, R.id.synchronous);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		next(person, TAuthView.class);
		waitUntil(() -> says(person, R.string.bindsuccess));

		click(person, R.id.synchronous);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With both bound, the same dialog must list the unbind entries in the same two positions.
		assertEquals(person.getString(R.string.unbindsinaweibo), dialog.getListView().getAdapter().getItem(0));
		assertEquals(person.getString(R.string.unbindQQweibo), dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(0);
		// Unbinding finishes later, so each poll opens the dialog again until item 0 reads the
		// bind entry.
		waitUntil(() -> {
			click(person, R.id.synchronous);
			return person.getString(R.string.bindsinaweibo)
					.equals(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		});
	}

	@Test
	public void logoutStopsKeyAndRebuildsTabsLoggedOut() throws Exception {
		String user = "acct_logout";
		login(user);
		MeiShiUI main = main();
		final PersonInfoUI person = person(main);
		String key = CacheConfig.getInstance().getAccessKey();
		click(person, R.id.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !CacheConfig.getInstance().isLoggedIn());
		// After logout the main screen switches back to foodtab, and choosing persontab again
		// starts LoginUI.
		assertEquals("foodtab", main.getTabHost().getCurrentTabTag());
		main.getTabHost().setCurrentTabByTag("persontab");
		assertEquals(LoginUI.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		Map params = new HashMap();
		params.put("rid", "84");
		params.put("username", user);
		params.put("access_key", key);
		// The key held before logout is sent with a server query, which must now answer code 1002.
		assertEquals(1002, ask("/message-unreadcount.html", params).getInt("code"));
	}
}
