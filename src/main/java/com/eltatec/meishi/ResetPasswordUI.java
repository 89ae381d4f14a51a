/*
 * Lets a user recover a password in two steps: first requesting a temporary password for a
 * username, then entering that temporary password with a new one typed twice. Both buttons go
 * through onClick to requestTempPassword or resetPassword, which check the fields and start
 * ResetPasswordEmailTask or RecoverPasswordTask. showResetResult turns the reply code into closing
 * the screen or a status message. showNetworkErrorDialog offers to give up or retry.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.net.ApiResponse;

public class ResetPasswordUI extends Activity implements
		android.view.View.OnClickListener {
	TextView statusText;
	EditText usernameField;
	EditText tempPwdField;
	EditText newPwdField;
	private EditText confirmPwdField;
	LinearLayout resetLayout;
	LinearLayout emailLayout;
	Button getPwdButton;
	// chooses which request the "try again" button repeats
	boolean codeMode = false;

	/**
	 * Only checks that a username was typed before starting the task, which is given no arguments.
	 */
	final void requestTempPassword() {
		String name = usernameField.getText().toString();

		if (name == null || name.equals(""))
			statusText.setText(getString(R.string.usernameisnull));
		else
			new ResetPasswordEmailTask(this)
					.execute(new String[] {});
	}

	/**
	 * Code 1 closes the screen, 2 shows the reset failure and 1101 says the user does not exist.
	 * Any other code leaves the screen unchanged.
	 */
	static void showResetResult(ResetPasswordUI ui, ApiResponse response) {
		int code = response.getInt("code");

		if (code == 1)
			ui.finish();
		else if (code == 2)
			ui.statusText.setText(ui.getString(R.string.resetpwdfailture));
		else if (code == 1101)
			ui.statusText.setText(ui.getString(R.string.nouser));
	}

	/**
	 * Checks run in field order and stop at the first problem, so only one message shows. Example:
	 * username and temporary password filled, new "abc", confirm "abd". The mismatch text shows
	 * and both new-password fields are cleared, while the temporary password stays.
	 */
	final void resetPassword() {
		String name = usernameField.getText().toString();
		String oldPassword = tempPwdField.getText().toString();
		String newPassword = newPwdField.getText().toString();
		String alsoNewPassword = confirmPwdField.getText().toString();

		if (name == null || name.equals(""))
			statusText.setText(getString(R.string.usernameisnull));
		else if (oldPassword == null || oldPassword.equals(""))
			statusText.setText(getString(R.string.temppwdisnull));
		else if (newPassword == null || newPassword.equals(""))
			statusText.setText(getString(R.string.newpwdisnull));
		else if (alsoNewPassword == null || alsoNewPassword.equals(""))
			statusText.setText(getString(R.string.alsonewpwdisnull));
		else if (!newPassword.equals(alsoNewPassword)) {
			statusText.setText(getString(R.string.pwdnotequals));
			newPwdField.setText(null);
			confirmPwdField.setText(null);
		} else {
			new RecoverPasswordTask(this).execute(new String[] { });
		}
	}

	/**
	 * Give up finishes the activity; try again reruns whichever request codeMode selects.
	 */
	static void showNetworkErrorDialog(ResetPasswordUI ui) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ui);
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		builder.setPositiveButton(ui.getString(R.string.giveup),
				new ResetPasswordGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain),
				new ResetPasswordTryAgainListener(ui));
		builder.create();
		builder.show();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.getpwd:
			requestTempPassword();
			break;
		case R.id.resetpasswordBtn:
			resetPassword();
			break;
		}
	}

	/**
	 * Views are bound here before any click can reach the request methods, which read them.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.resetpassword);
		statusText = (TextView) findViewById(R.id.statusTxt);
		usernameField = (EditText) findViewById(R.id.username);
		tempPwdField = (EditText) findViewById(R.id.password);
		newPwdField = (EditText) findViewById(R.id.newpassword);
		confirmPwdField = (EditText) findViewById(R.id.alsonewpassword);
		resetLayout = (LinearLayout) findViewById(R.id.resetpassword);
		emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
		getPwdButton = (Button) findViewById(R.id.getpwd);
		getPwdButton.setOnClickListener(this);
		
		((Button) findViewById(R.id.resetpasswordBtn)).setOnClickListener(this);
	}
}
