/*
 * Registers a new account from username, password and email fields, with an optional avatar picked
 * through UserPicUI. onClick checks the fields and starts a RegisterTask on "/user-register.html".
 * buildRegisterParams, login and onRegisterResult are package-visible steps for that request.
 * login stores a successful session in CacheConfig, the preferences and the ORMLite user table,
 * and sets loginOk. onRegisterResult reads loginOk to decide whether to return RESULT_OK or switch
 * to the person tab. A network error dialog offers either giving up, which finishes the screen, or
 * retrying the request.
 */
package com.eltatec.meishi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.eltatec.meishi.util.FileStore;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Oauth;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterUI extends OrmLiteBaseActivity implements View.OnClickListener {
	EditText usernameEdit;
	EditText passwordEdit;
	EditText mailEdit;
	private ImageView avatarView;
	TextView statusText;
	FileStore imageChooser;
	Bitmap avatarBitmap;

	String username;
	/**
	 * Set to true by the try-again listener before it sends the register request again.
	 */
	boolean retried = false;
	boolean requestFailed = false;
	/**
	 * Set only by login; onRegisterResult reads it after a successful registration.
	 */
	boolean loginOk = false;
	ProgressDialog progressDialog = null;

	/**
	 * Builds the parameters of the register request.
	 */
	final Map buildRegisterParams(final String picture) {
		// A raw-typed map of request parameters. Every text field is trimmed, and picture is added
		// only when it is non-null and has content.
		Map map = new HashMap();
		map.put("rid", "11");
		map.put("username", this.usernameEdit.getText().toString().trim());
		map.put("password", this.passwordEdit.getText().toString().trim());
		map.put("email", this.mailEdit.getText().toString().trim());
		if (picture != null && !picture.equals("")) {
			map.put("picture", picture);
		}
		// version comes from CacheConfig, the same value that login sends.
		map.put("version", CacheConfig.getInstance().getAppVersion());
		return map;
	}

	final void showMessage(final int messageId) {
		Toast.makeText(this, this.getString(messageId), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Logs in with the entered account and stores the session locally.
	 */
	final void login(final ApiClient client) {
		// loginOk is cleared first, so a failed or null response leaves it false.
		this.loginOk = false;
		HashMap map = new HashMap();
		map.put("rid", "12");
		map.put("version", CacheConfig.getInstance().getAppVersion());
		this.username = this.usernameEdit.getText().toString().trim();
		map.put("username", this.username);
		map.put("password", this.passwordEdit.getText().toString().trim());
		map.put("checksum", "0");
		// The request goes through the client passed in, and its return value is used directly, so
		// a null response counts as a failure.
		ApiResponse response = client.postInquiry("/user-login.html", map);
		if (response != null && response.isCodeOne()) {
			this.loginOk = true;
			String timestamp = response.getString("timestamp");
			String accessKey = response.getString("access_key");
			// On success the username and access key go both to CacheConfig and to the private
			// "meishi" preferences.
			CacheConfig.getInstance().setUsername(this.username);
			CacheConfig.getInstance().setAccessKey(accessKey);
			SharedPreferences.Editor editor = this.getSharedPreferences("meishi", MODE_PRIVATE).edit();
			editor.putString("username", this.username);
			editor.putString("user_access_key", accessKey);
			int oauthSize = response.getInt("oauth_size");
			List list;
			String token;
			String tokenSecret;
			String appKey;
			// Only the first entry of oauth_list is used. When oauth_size is zero, or the list is
			// missing or empty, all three values are null.
			if (oauthSize > 0 && (list = response.parseList("oauth_list", new Oauth())) != null && !list.isEmpty()) {
				Oauth oauth = (Oauth) list.get(0);
				token = oauth.getToken();
				tokenSecret = oauth.getTokenSecret();
				appKey = oauth.getAppKey();
			} else {
				appKey = null;
				tokenSecret = null;
				token = null;
			}
			// The preferences are committed before the database write, so a SQLException below
			// leaves the preferences and CacheConfig updated while the stored AppUser is not.
			editor.commit();
			try {
				// One stored user record is maintained: a new AppUser is created when getUser
				// returns null, otherwise the existing one is updated.
				AppUser appUser = ((DatabaseHelper) this.getHelper()).getUser();
				if (appUser == null) {
					AppUser newUser = new AppUser();
					newUser.setUsername(this.username);
					newUser.setAccessKey(accessKey);
					newUser.setTimestamp(timestamp);
					if (oauthSize > 0) {
						newUser.setToken(token);
						newUser.setTokenSecret(tokenSecret);
						newUser.setAppKey(appKey);
					}
					newUser.setLastUpdateDate(new Date());
					((DatabaseHelper) this.getHelper()).getUserDao().create(newUser);
				} else {
					// An update keeps the stored username; only the access key, timestamp, tokens
					// and update date change.
					appUser.setAccessKey(accessKey);
					appUser.setTimestamp(timestamp);
					// Token fields are written only when oauth_size is positive. For example,
					// oauth_size 1 with an empty oauth_list writes nulls, while oauth_size 0
					// leaves the existing tokens untouched.
					if (oauthSize > 0) {
						appUser.setToken(token);
						appUser.setTokenSecret(tokenSecret);
						appUser.setAppKey(appKey);
					}
					appUser.setLastUpdateDate(new Date());
					((DatabaseHelper) this.getHelper()).getUserDao().update(appUser);
				}
			} catch (SQLException e) {
				// Database failures are logged and swallowed, and the login still counts as
				// successful.
				Logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Handles the result code of the register request.
	 */
	final void onRegisterResult(final ApiResponse response) {
		// Each code is compared separately. Code 1 finishes the screen, 2 shows a toast, 3 to 8
		// put a message in statusText, 1001 shows the server's msg text, and any other code shows
		// nothing.
		if (response.getInt("code") == 1) {
			this.showMessage(R.string.registersucceed);
			// After a successful login the caller gets RESULT_OK; otherwise the app switches to
			// "persontab" before this screen finishes.
			if (this.loginOk) {
				this.setResult(RESULT_OK, new Intent());
			} else {
				MeiShiUI.switchToTab(this, "persontab");
			}
			this.finish();
		}
		if (response.getInt("code") == 2) {
			this.showMessage(R.string.update_new_version_upgrade_confirm);
		}
		if (response.getInt("code") == 3) {
			this.statusText.setText(this.getString(R.string.versionNotSupport));
		}
		if (response.getInt("code") == 4) {
			this.statusText.setText(this.getString(R.string.simplepassword));
		}
		if (response.getInt("code") == 5) {
			this.statusText.setText(this.getString(R.string.need_invitation_code));
		}
		if (response.getInt("code") == 6) {
			this.statusText.setText(this.getString(R.string.emailexist));
		}
		if (response.getInt("code") == 7) {
			this.statusText.setText(this.getString(R.string.userexist));
		}
		if (response.getInt("code") == 8) {
			this.statusText.setText(this.getString(R.string.protect_server));
		}
		if (response.getInt("code") == 1001) {
			this.statusText.setText(response.getString("msg"));
		}
	}

	/**
	 * Shows the dialog offered when the network can not be used.
	 */
	final void showNetErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.warning));
		builder.setMessage(this.getString(R.string.netunused));
		builder.setPositiveButton(this.getString(R.string.giveup),
				new RegisterGiveUpListener(this));
		builder.setNegativeButton(this.getString(R.string.tryagain),
				new RegisterTryAgainListener(this));
		builder.create();
		builder.show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		new StringBuilder(String.valueOf(requestCode)).append("/")
				.append(resultCode).append("/").append(data).toString();
		switch (requestCode) {
			case 1 :
				// Request code 1 is the avatar picker opened from the userpic click; a missing
				// intent or bitmap leaves the current avatar in place.
				if (resultCode == RESULT_OK && data != null) {
					final Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
					if(bitmap != null){
						this.avatarView.setImageBitmap(bitmap);
						this.avatarView.setVisibility(View.VISIBLE);
						// The previous bitmap is recycled only after the view has switched to the
						// new one, so the view never draws a recycled bitmap.
						if(this.avatarBitmap != null){
							this.avatarBitmap.recycle();
						}
						this.avatarBitmap = bitmap;
					}
				}
				break;
		}
	}

	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.back :
				this.finish();
				break;
			// The register and ok buttons both run the same checks and request.
			case R.id.register :
			case R.id.okBtn :
				// get input
				if (this.usernameEdit.getText().toString().trim().equals("")) {
					this.statusText.setText(R.string.userNotFilled);
				} else if (this.passwordEdit.getText().toString().trim().equals(
						"")) {
					this.statusText.setText(R.string.passNotFilled);
				} else if (this.mailEdit.getText().toString().trim().equals("")) {
					this.statusText.setText(R.string.mailNotFilled);
				} else {
					new RegisterTask(this).execute("/user-register.html");
				}
				break;
			case R.id.userpic :
				// UserPicUI is opened with isFood set to false and request code 1, which
				// onActivityResult handles.
				Intent cameraIntent = new Intent(this, UserPicUI.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFood", false);
				cameraIntent.putExtras(bundle);
				this.startActivityForResult(cameraIntent, 1);
				break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.register);
		
		this.usernameEdit = (EditText) this.findViewById(R.id.username);
		this.passwordEdit = (EditText) this.findViewById(R.id.password);
		this.mailEdit = (EditText) this.findViewById(R.id.mail);
		final Button register = (Button) this.findViewById(R.id.register);
		register.setOnClickListener(this);
		final Button ok = (Button) this.findViewById(R.id.okBtn);
		ok.setOnClickListener(this);
		
		Button backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		this.statusText = (TextView) this.findViewById(R.id.statusTxt);
		this.avatarView = (ImageView) this.findViewById(R.id.userpic);
		// Tapping the avatar image opens the picture picker through onClick.
		this.avatarView.setOnClickListener(this);
		
		this.imageChooser = new FileStore(this);
	}

}
