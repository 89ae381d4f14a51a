/*
 * Robolectric tests for the ways the account screens refuse or fail: empty fields, wrong or
 * mismatched passwords, unknown or taken names and mails, a stopped server, a wrong access key and
 * a Weibo account bound to another user. They reuse AccountJobsTest's helpers and compare each
 * screen's statusTxt or window text with string resources. Tests needing the network down stop
 * TestSupport's FakeServer and, in a finally block, start a new one on the same port and put it
 * into TestSupport's static server field by reflection, so later steps and tests still reach a
 * server.
 */
package com.eltatec.meishi;

import static com.eltatec.meishi.AccountJobsTest.click;
import static com.eltatec.meishi.AccountJobsTest.main;
import static com.eltatec.meishi.AccountJobsTest.next;
import static com.eltatec.meishi.AccountJobsTest.person;
import static com.eltatec.meishi.AccountJobsTest.says;
import static com.eltatec.meishi.AccountJobsTest.type;
import static com.eltatec.meishi.TestSupport.shows;
import static com.eltatec.meishi.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.eltatec.meishi.params.CacheConfig;

import fakeserver.FakeServer;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * setup takes LoginUI through create, start and resume, so it is ready for clicks; next goes
	 * to createIntent unchanged.
	 */
	static LoginUI loginScreen(int next) {
		return Robolectric.buildActivity(LoginUI.class,
				LoginUI.createIntent(RuntimeEnvironment.getApplication(), next)).setup().get();
	}

	/**
	 * Every screen checked here must have a statusTxt TextView; its text is compared with string
	 * resources.
	 */
	static String status(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.statusTxt)).getText().toString();
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndUnknownUser() throws Exception {
		String user = "acct_rules_login";
		TestSupport.register(user);
		TestSupport.session(null);
		final LoginUI login = loginScreen(1);
		// Empty fields are refused at once, so a plain assert follows the click; server refusals
		// below are awaited with waitUntil.
		click(login, R.id.loginBtn);
		assertEquals(login.getString(R.string.userNotFilled), status(login));
		type(login, R.id.userEdit, user);
		click(login, R.id.loginBtn);
		assertEquals(login.getString(R.string.passNotFilled), status(login));
		type(login, R.id.passEdit, "wrong");
		click(login, R.id.loginBtn);
		waitUntil(() -> login.getString(R.string.wrongpassword).equals(status(login)));
		// Only the name changes and the password still reads wrong; an unknown user must get
		// loginfailed rather than wrongpassword.
		type(login, R.id.userEdit, "acct_rules_nobody");
		click(login, R.id.loginBtn);
		waitUntil(() -> login.getString(R.string.loginfailed).equals(status(login)));
		assertFalse(CacheConfig.getInstance().isLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginNetworkDialogTriesAgain() throws Exception {
		String user = "acct_rules_retry";
		TestSupport.session(null);
		int port = TestSupport.server().port();
		final LoginUI login = loginScreen(1);
		type(login, R.id.userEdit, user);
		type(login, R.id.passEdit, "secret");
		// Stopped after the fields are filled, so the click's request finds no server.
		TestSupport.server().stop();
		try {
			click(login, R.id.loginBtn);
			waitUntil(() -> !login.progressDialog.isShowing());
		} finally {
			// A new server on the same port keeps the app's server_url reachable; finally restores
			// it even when the wait fails.
			ReflectionHelpers.setStaticField(TestSupport.class, "server", FakeServer.start(port));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.netunused), shadowOf(dialog).getMessage());
		// The user is created only while the network dialog is open, so the login that succeeds
		// comes from the negative button's retry.
		TestSupport.register(user);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> login.isFinishing());
		assertEquals(user, CacheConfig.getInstance().getUsername());
	}

	@Test
	public void weiboLoginWithWrongWeiboPasswordDoesNotLogIn() throws Exception {
		TestSupport.session(null);
		final LoginUI login = loginScreen(-1);
		click(login, R.id.radioWeibo);
		type(login, R.id.userEdit, "acct_rules@sina.example");
		// This password holds a space, '+' and '&' and must log in; the next one differs only in
		// its last character and must be refused with checkweibo.
		type(login, R.id.passEdit, "weibo pass+1&2");
		click(login, R.id.loginBtn);
		waitUntil(() -> CacheConfig.getInstance().isLoggedIn() && !login.progressDialog.isShowing());
		// Logged out directly in CacheConfig so the same screen can try the second password.
		CacheConfig.getInstance().logout();
		type(login, R.id.passEdit, "weibo pass+1&3");
		click(login, R.id.loginBtn);
		waitUntil(() -> login.getString(R.string.checkweibo).equals(status(login)));
		assertFalse(CacheConfig.getInstance().isLoggedIn());
	}

	@Test
	public void weiboLoginAndSinaBindWithoutNetworkSayTheyFailed() throws Exception {
		// Binding needs a logged-in user; both screens are built and filled while the server is
		// still up.
		AccountJobsTest.login("acct_rules_offline");
		final LoginUI login = loginScreen(-1);
		click(login, R.id.radioWeibo);
		type(login, R.id.userEdit, "acct_rules_offline@sina.example");
		type(login, R.id.passEdit, "weibopass");
		final SynchronousUI sina = Robolectric.buildActivity(SynchronousUI.class).setup().get();
		type(sina, R.id.username, "acct_rules_offline@sina.example");
		type(sina, R.id.password, "weibopass");
		int port = TestSupport.server().port();
		TestSupport.server().stop();
		try {
			click(login, R.id.loginBtn);
			waitUntil(() -> !login.progressDialog.isShowing());
			click(sina, R.id.synchronous);
			waitUntil(() -> !sina.progressDialog.isShowing());
		} finally {
			ReflectionHelpers.setStaticField(TestSupport.class, "server", FakeServer.start(port));
		}
		// For the same lost server, LoginUI reports inqfailed while SynchronousUI reports
		// checkweibo.
		assertEquals(login.getString(R.string.inqfailed), status(login));
		assertEquals(sina.getString(R.string.checkweibo), status(sina));
	}

	@Test
	public void registerRefusesEmptyFieldsTakenNameAndTakenEmail() throws Exception {
		TestSupport.register("acct_rules_taken");
		TestSupport.session(null);
		final RegisterUI register = Robolectric.buildActivity(RegisterUI.class).setup().get();
		// Fields are checked name, password, mail in turn, and each click reports the first empty
		// one.
		click(register, R.id.okBtn);
		assertEquals(register.getString(R.string.userNotFilled), status(register));
		type(register, R.id.username, "acct_rules_taken");
		click(register, R.id.okBtn);
		assertEquals(register.getString(R.string.passNotFilled), status(register));
		type(register, R.id.password, "secret");
		click(register, R.id.okBtn);
		assertEquals(register.getString(R.string.mailNotFilled), status(register));
		type(register, R.id.mail, "acct_rules_new@example.com");
		click(register, R.id.okBtn);
		// A taken name gets userexist; a new name with a taken mail then gets emailexist.
		waitUntil(() -> register.getString(R.string.userexist).equals(status(register)));
		type(register, R.id.username, "acct_rules_new");
		type(register, R.id.mail, "acct_rules_taken@example.com");
		click(register, R.id.okBtn);
		waitUntil(() -> register.getString(R.string.emailexist).equals(status(register)));
		assertFalse(CacheConfig.getInstance().isLoggedIn());
		assertFalse(register.isFinishing());
	}

	@Test
	public void resetPasswordRefusesEmptyUnknownMismatchedAndWrongTemporary() throws Exception {
		String user = "acct_rules_reset";
		TestSupport.register(user);
		TestSupport.session(null);
		final ResetPasswordUI reset = Robolectric.buildActivity(ResetPasswordUI.class).setup().get();
		click(reset, R.id.getpwd);
		assertEquals(reset.getString(R.string.usernameisnull), status(reset));
		type(reset, R.id.username, "acct_rules_nobody");
		click(reset, R.id.getpwd);
		waitUntil(() -> reset.getString(R.string.nouser).equals(status(reset)));
		type(reset, R.id.username, user);
		click(reset, R.id.getpwd);
		waitUntil(() -> reset.findViewById(R.id.resetpassword).isShown());
		// Checks run temporary password, new password, then whether the two new entries match.
		click(reset, R.id.resetpasswordBtn);
		assertEquals(reset.getString(R.string.temppwdisnull), status(reset));
		type(reset, R.id.password, "wrongtemp");
		click(reset, R.id.resetpasswordBtn);
		assertEquals(reset.getString(R.string.newpwdisnull), status(reset));
		type(reset, R.id.newpassword, "one");
		type(reset, R.id.alsonewpassword, "two");
		click(reset, R.id.resetpasswordBtn);
		assertEquals(reset.getString(R.string.pwdnotequals), status(reset));
		// A mismatch must clear the new password field.
		assertEquals("", ((TextView) reset.findViewById(R.id.newpassword)).getText().toString());
		type(reset, R.id.newpassword, "one");
		type(reset, R.id.alsonewpassword, "one");
		click(reset, R.id.resetpasswordBtn);
		// Matching entries with a wrong temporary password are refused by the server with
		// resetpwdfailture, and the screen stays open.
		waitUntil(() -> reset.getString(R.string.resetpwdfailture).equals(status(reset)));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void personScreenPagesSharedFoodsAndSaysWrongKey() throws Exception {
		String user = "acct_rules_pages";
		String key = TestSupport.register(user);
		// Eleven foods are posted; food 1, the first posted, must stay hidden until the list has
		// been scrolled down.
		for (int i = 1; i <= 11; i++) {
			TestSupport.postFood(user, key, "acct_rules food " + i, "acct_rules house", 39.9, 116.4);
		}
		TestSupport.session(user);
		MeiShiUI main = main();
		final PersonInfoUI person = person(main);
		final View screen = person.getWindow().getDecorView();
		waitUntil(() -> shows(screen, "acct_rules food 2"));
		assertFalse(shows(screen, "acct_rules food 1"));
		waitUntil(() -> {
			SocialRulesTest.scrollDown(person);
			return shows(screen, "acct_rules food 1");
		});

		// A wrong access key in the session makes the refresh fail with accesskeywrong on the
		// person screen.
		CacheConfig.getInstance().setAccessKey("wrong");
		person.onOptionsItemSelected(new RoboMenuItem(R.id.flush));
		waitUntil(() -> says(person, R.string.accesskeywrong));
	}

	@Test
	public void sinaBindShowsStateAndRefusesEmptyFieldsAndWrongWeiboPassword() throws Exception {
		AccountJobsTest.login("acct_rules_bind");
		final PersonInfoUI person = person(main());
		click(person, R.id.synchronous);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final SynchronousUI sina = next(person, SynchronousUI.class);
		// A fresh bind screen first reports nothing bound; after a bind, a new one shows
		// havebinded followed by the bound account name.
		assertEquals(sina.getString(R.string.havenotbinded), status(sina));
		click(sina, R.id.synchronous);
		assertEquals(sina.getString(R.string.userNotFilled), status(sina));
		type(sina, R.id.username, "acct_rules_bind@sina.example");
		// The first bind uses the same password with special characters that the Weibo login test
		// accepts.
		type(sina, R.id.password, "weibo pass+1&2");
		click(sina, R.id.synchronous);
		waitUntil(() -> sina.isFinishing());
		final SynchronousUI again = Robolectric.buildActivity(SynchronousUI.class).setup().get();
		assertEquals(again.getString(R.string.havebinded) + "acct_rules_bind@sina.example", status(again));
		type(again, R.id.username, "acct_rules_bind@sina.example");
		type(again, R.id.password, "weibo pass+1&3");
		click(again, R.id.synchronous);
		waitUntil(() -> again.getString(R.string.checkweibo).equals(status(again)));
		assertFalse(again.isFinishing());

		// the Weibo account is bound to another user: the server's refusal is shown
		AccountJobsTest.login("acct_rules_bind2");
		// Built after logging in as the second user, so its bind request goes out for that user.
		final SynchronousUI taken = Robolectric.buildActivity(SynchronousUI.class).setup().get();
		type(taken, R.id.username, "acct_rules_bind@sina.example");
		type(taken, R.id.password, "weibo pass+1&2");
		click(taken, R.id.synchronous);
		waitUntil(() -> says(taken, R.string.bindfailture));
	}
}
