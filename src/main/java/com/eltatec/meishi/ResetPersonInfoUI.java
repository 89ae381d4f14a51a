/*
 * Edits a user's profile. createIntent packs a User into the launching intent, and onCreate reads
 * it back, fills the nickname, mood, email and phone fields, and starts loading the avatar
 * picture. Tapping the avatar opens UserPicUI for a result with request code 1, and
 * onActivityResult swaps in the returned bitmap. Save or OK starts a ResetPersonInfoTask against
 * "/user-update.html", and showUpdateResult reacts to the reply code.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.util.FileStore;

public class ResetPersonInfoUI extends Activity implements
		android.view.View.OnClickListener, TextView.OnEditorActionListener {
	FileStore profileHelper;
	/**
	 * Last avatar returned by the picture screen; the previous one is recycled when a new one
	 * arrives.
	 */
	Bitmap avatarBitmap;
	EditText nicknameField;
	EditText moodField;
	EditText passwordField;
	private EditText checkPasswordField;
	EditText emailField;
	EditText phoneField;
	ImageView avatarView;
	TextView statusText;
	ProgressDialog progressDialog = null;
	String emptyText = "";
	User user = null;

	/**
	 * The "user" key must match the one onCreate reads with getSerializableExtra.
	 */
	public static Intent createIntent(Context context, User user) {
		android.content.Intent intent = new Intent(context,
				ResetPersonInfoUI.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Code 1 shows success, hands RESULT_OK back to the caller and closes. Code 2 only
	 * shows the failure text, and any other code changes nothing.
	 */
	static void showUpdateResult(ResetPersonInfoUI ui, ApiResponse response) {
		if (response.getInt("code") == 1) {
			ui.statusText.setText(ui.getString(R.string.updatesuccess));
			Toast.makeText(ui, ui.getString(R.string.updatesuccess), Toast.LENGTH_SHORT).show();
			ui.setResult(RESULT_OK, new Intent());
			ui.finish();
		}
		if (response.getInt("code") == 2)
			ui.statusText.setText(ui.getString(R.string.updatefailture));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		(new StringBuilder(String.valueOf(requestCode))).append("/")
				.append(resultCode).append("/").append(data).toString();
		// Handles only request code 1, the one onClick uses for the avatar, with RESULT_OK and a
		// non-null intent; the bitmap is read from the "data" extra.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			Bitmap avatar = (Bitmap) data.getParcelableExtra("data");
			if (avatar != null) {
				avatarView.setImageBitmap(avatar);
				avatarView.setVisibility(View.VISIBLE);
				// The old bitmap is recycled only after the view has been given the new one, so
				// the recycled bitmap is never the one on screen.
				if (avatarBitmap != null)
					avatarBitmap.recycle();
				avatarBitmap = avatar;
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.userpic:
			// Request code 1 ties the reply to the check in onActivityResult.
			startActivityForResult(
					UserPicUI.intentForPicture(this, user.getPicture()), 1);
			return;
		// OK and save both post the same update request.
		case R.id.okBtn: 
		case R.id.save:
			new ResetPersonInfoTask(this)
					.execute(new String[] { "/user-update.html" });
			break;
		case R.id.back: 
			finish();
			break;
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.resetpersoninfo);
		nicknameField = (EditText) findViewById(R.id.nickname);
		moodField = (EditText) findViewById(R.id.mood);
		passwordField = (EditText) findViewById(R.id.password);
		checkPasswordField = (EditText) findViewById(R.id.checkpassword);
		checkPasswordField.setOnEditorActionListener(this);
		emailField = (EditText) findViewById(R.id.mail);
		phoneField = (EditText) findViewById(R.id.phone);
		avatarView = (ImageView) findViewById(R.id.userpic);
		avatarView.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.statusTxt);
		user = (User) getIntent().getSerializableExtra("user");
		
		((Button) findViewById(R.id.okBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.save)).setOnClickListener(this);
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		profileHelper = new FileStore(this);
		// Without a user extra the fields stay empty and no picture load starts.
		if (user != null) {
			nicknameField.setText(user.getNickname());
			moodField.setText(user.getMood());
			emailField.setText(user.getEmail());
			phoneField.setText(user.getMobile());
			ResetPersonInfoEventListener pictureLoader = new ResetPersonInfoEventListener(
					this);
			pictureLoader.addText(user.getPicture());
			pictureLoader.load(this);
		}
	}

	/**
	 * Runs when the confirm field fires an editor action, comparing both passwords after trimming.
	 * Example: "abc" and "abc " match. "abc" and "abd" clear both fields, show the mismatch text
	 * and return false.
	 */
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean ret = true;
		String password = passwordField.getText().toString().trim();
		String confirmation = checkPasswordField.getText().toString().trim();
		if (!password.equals(confirmation)) {
			passwordField.setText(null);
			checkPasswordField.setText(null);
			statusText.setText(getString(R.string.pwdnotequals));
			ret = false;
		}
		return ret;
	}
}
