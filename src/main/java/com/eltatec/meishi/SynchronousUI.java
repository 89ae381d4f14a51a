/*
 * Binds an app key typed by the user to an OAuth account and shows the current binding state.
 * onCreate wires the views and reads the stored AppUser through the OrmLite helper to show whether
 * a key is already bound. A click on the synchronous button checks that both inputs are filled,
 * then starts BindWeiboTask. The two static helpers take the activity as an argument and read its
 * views, so they only work after onCreate has assigned those fields. One builds the request map
 * and the other turns the server's code into toast, status bar and text feedback.
 */
package com.eltatec.meishi;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.StatusBarView;

import java.sql.SQLException;
import java.util.Map;

public class SynchronousUI extends OrmLiteBaseActivity<DatabaseHelper> implements View.OnClickListener, RefreshListener {
	
	/**
	 * Sent as app_type in every bind request; being static, it is shared by all instances.
	 */
	static String APP_TYPE = "1";
	StatusBarView statusBar;
	EditText appKeyInput;
	EditText passwordInput;
	TextView statusText;
	ProgressDialog progressDialog = null;
	
	// Builds the request parameters for binding the app key to an OAuth account.
	static Map buildBindParams(SynchronousUI ui, String tokenKey, String tokenSecret, String oauthId, String nickname, String imageUrl) {
		
		// Starts from the map returned by CacheConfig's getParams and adds the bind-specific
		// fields on top of it.
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "22");
		params.put("app_type", APP_TYPE);
		// The app key is sent exactly as typed, without trimming, while the success path below
		// trims it before showing it.
		params.put("app_key", ui.appKeyInput.getText().toString());
		params.put("oauth_token_key", tokenKey);
		params.put("oauth_token_secret", tokenSecret);
		params.put("oauth_id", oauthId);
		params.put("oauth_nickname", nickname);
		params.put("oauth_image_url", imageUrl);
		
		return params;
	}
	
	// Shows the outcome of a bind request.
	static void showBindResult(SynchronousUI ui, ApiResponse response) {
		
		// Only codes 1, 2 and 1002 produce feedback; any other code leaves the screen unchanged.
		if (response.getInt("code") == 1) {
			
			ui.statusBar.showSuccess(R.string.bind_success);
			String appKey = ui.appKeyInput.getText().toString().trim();
			ui.statusText.setText(ui.getString(R.string.bind_success) + appKey);
			ui.showToast(R.string.bindsuccess);
			// Success is the only outcome that closes the screen; the failure branches keep it
			// open so the user can change the key and try again.
			ui.finish();
		}
		else if (response.getInt("code") == 2) {
			
			ui.showToast(R.string.bindfailture);
			ui.statusBar.showError(R.string.bindfailture);
		}
		else if (response.getInt("code") == 1002) {
			
			ui.showToast(R.string.accesskeywrong);
			ui.statusBar.showError(R.string.accesskeywrong);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.synchronous:
			
            // The empty-field checks run in order, so with both fields empty only the app-key
            // message is shown, and break leaves the switch without starting the task.
            if (appKeyInput.getText().toString().equals("")) {
    			
    			statusText.setText(R.string.userNotFilled);
    			break;
    		}
    		if (passwordInput.getText().toString().equals("")) {
    			
    			statusText.setText(R.string.passNotFilled);
    			break;
    		}
            // The task gets an empty argument array and is handed this activity instead.
            new BindWeiboTask(this).execute(new String[0]);
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.synchronous);
        appKeyInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        statusText = (TextView) findViewById(R.id.statusTxt);
    	Button button = (Button) findViewById(R.id.synchronous);
		button.setOnClickListener(this);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
        statusBar.setRefreshListener(this);
        try {
        	
        	AppUser appUser = getHelper().getUser();
        	
        	String appKey = appUser.getAppKey();
        	
        	// A key that is blank or only whitespace counts as not bound.
        	if (appKey != null && appKey.trim().length() > 0)
        		statusText.setText(this.getString(R.string.havebinded) + appKey);
        	else
        		statusText.setText(this.getString(R.string.havenotbinded));
        	
        } catch (SQLException e) {
        
            // A database failure is only logged, so statusText keeps whatever text the layout
            // gives it.
            Logger.error(e.getMessage(), e);
        }
	}

	/**
	 * Refresh requests from the status bar are accepted but do nothing on this screen.
	 */
	@Override
	public final void onRefresh() {
	}
	
	/**
	 * Every bind outcome is reported with a long-duration toast.
	 */
	final void showToast(int resourceId) {
		
		Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
	}
}
