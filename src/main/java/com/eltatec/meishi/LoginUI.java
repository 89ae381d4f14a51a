/*
 * Runs the login screen, which signs the user in with a name and password or through a QQ
 * authorization view, then returns to a main-screen tab. The "next" extra read in onCreate is
 * stored in nextAction, and onLoginResult uses it to pick the tab once a result of 1 arrives. The
 * login button checks both fields and starts PasswordLoginTask or WeiboLoginTask, depending on the
 * radio choice held in isWeiboSite. The QQ callback a(Object) fetches the user's profile and
 * either starts QqLoginTask or posts message 0 to the shared handler. The static helpers work on a
 * LoginUI instance they are given, building request maps and copying Oauth records onto an
 * AppUser.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.Oauth;
import com.eltatec.meishi.data.QQData;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.oauth.OAuthToken;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.b.c;
import com.tencent.tauth.b.d;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUI extends OrmLiteBaseActivity implements Handler.Callback, View.OnClickListener, RadioGroup.OnCheckedChangeListener, c {
    
	/**
	 * Stores the code under "next", which onCreate reads back; for example createIntent(ctx, 10)
	 * opens "resttab" after a successful login.
	 */
	public static Intent createIntent(Context from, int next){
		Intent intent = new Intent(from, LoginUI.class);		
		Bundle bundle = new Bundle();
		bundle.putInt("next", next);
		intent.putExtras(bundle);
		return intent;
		
	}

    /**
     * Copies the token, secret and key of each Oauth onto the user, choosing the target fields by
     * app type. A later record of the same type overwrites an earlier one, and an empty list
     * returns the user unchanged.
     */
    static AppUser applyOauths(AppUser user, List list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Oauth oauth = (Oauth) list.get(i);
            // 类型 "1" 的授权写入微博字段，其余写入 QQ 字段
            if (oauth.getAppType().equals("1")) {
                user.setToken(oauth.getToken());
                user.setTokenSecret(oauth.getTokenSecret());
                user.setAppKey(oauth.getAppKey());
            } else {
                user.setQqAccessToken(oauth.getToken());
                // The open id comes from the record's token-secret field.
                user.setOpenId(oauth.getTokenSecret());
                user.setQqAppKey(oauth.getAppKey());
            }
        }
        return user;
    }

    /**
     * Uses request id "21" and puts every argument into the map as given, null included, since
     * HashMap accepts null values.
     */
    static Map buildOauthParams(String appType, String appKey, String tokenKey, String tokenSecret, String oauthUsername,
            String oauthPassword, String oauthId, String oauthName, String imageUrl) {
        Map params = new HashMap();
        params.put("rid", "21");
        params.put("app_type", appType);
        params.put("app_key", appKey);
        params.put("oauth_token_key", tokenKey);
        params.put("oauth_token_secret", tokenSecret);
        params.put("oauth_username", oauthUsername);
        params.put("oauth_password", oauthPassword);
        params.put("oauth_name", oauthName);
        params.put("oauth_id", oauthId);
        params.put("oauth_image_url", imageUrl);
        params.put("version", CacheConfig.getInstance().getAppVersion());
        return params;
    }

    /**
     * Passes a result to the private onLoginResult for callers that hold only the instance.
     */
    static void handleLoginResult(LoginUI loginUi, Integer result) {
        loginUi.onLoginResult(result);
    }

    /**
     * Two-button dialog: give up or try again, with each listener given the activity.
     */
    static void showRetryDialog(LoginUI loginUi) {
        AlertDialog.Builder alert = new AlertDialog.Builder(loginUi);
        alert.setTitle(loginUi.getString(R.string.warning));
        alert.setMessage(loginUi.getString(R.string.netunused));
        alert.setPositiveButton(loginUi.getString(R.string.giveup), new LoginGiveUpListener(loginUi));
        alert.setNegativeButton(loginUi.getString(R.string.tryagain), new LoginTryAgainListener(loginUi));
        alert.create();
        alert.show();
    }

    /**
     * Sets loginUi.username to the trimmed name as a side effect, so later steps see the value
     * that was sent. Uses request id "12" and a fixed checksum of "0".
     */
    static HashMap buildLoginParams(LoginUI loginUi) {
        HashMap params = new HashMap();
        params.put("rid", "12");
        params.put("version", CacheConfig.getInstance().getAppVersion());
        loginUi.username = loginUi.userEdit.getText().toString().trim();
        params.put("username", loginUi.username);
        params.put("password", loginUi.passEdit.getText().toString().trim());
        params.put("checksum", "0");
        return params;
    }
    
    OAuthToken oauthToken;
    
    TextView statusText = null;
    EditText userEdit = null;
    EditText passEdit = null;
	private TextView registerButton = null;
    private TextView forgetPwdText = null;
    ProgressDialog progressDialog = null;
    String username = null;
    /**
     * False selects PasswordLoginTask and true selects WeiboLoginTask; onCheckedChanged sets it.
     */
    boolean isWeiboSite = false;
    
    /**
     * Stays -1 when "next" is absent, which matches no case in onLoginResult, so a successful
     * login leaves this screen open.
     */
    private int nextAction = -1;
    
    private static Handler handler;
    
    boolean loginPending = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	setContentView(R.layout.login);
    	Bundle sBundle = getIntent().getExtras();
    	// A missing "next" key leaves nextAction at its default.
    	if(sBundle.containsKey("next")){
    		nextAction = sBundle.getInt("next");
    	}
    	
    	statusText = (TextView) this.findViewById(R.id.statusTxt);
    	
    	userEdit = (EditText) this.findViewById(R.id.userEdit);
    	
    	passEdit = (EditText) this.findViewById(R.id.passEdit);
    	
    	Button loginButton = (Button) this.findViewById(R.id.loginBtn);
    	loginButton.setOnClickListener(this);
    	
    	RadioGroup radioSite = (RadioGroup) this.findViewById(R.id.radioGroupSite);
    	radioSite.setOnCheckedChangeListener(this);
    	
    	registerButton = (TextView)this.findViewById(R.id.register);
    	registerButton.setOnClickListener(this);
        
        forgetPwdText = (TextView)this.findViewById(R.id.forgetpwd);
        forgetPwdText.setOnClickListener(this);
                
        ImageView siteImage = (ImageView) this.findViewById(R.id.sinaimg);
        siteImage.setOnClickListener(this);
        
        siteImage = (ImageView) this.findViewById(R.id.qqimg);
        siteImage.setOnClickListener(this);
                
        siteImage = (ImageView) this.findViewById(R.id.sinanext);
        siteImage.setOnClickListener(this);
        
        siteImage = (ImageView) this.findViewById(R.id.qqnext);
        siteImage.setOnClickListener(this);
        
        TextView siteText = (TextView) this.findViewById(R.id.sinatxt);
        siteText.setOnClickListener(this);
        
        siteText = (TextView) this.findViewById(R.id.qqtxt);
        siteText.setOnClickListener(this);
        
        // The handler is created here on the UI thread, so handleMessage runs there even when a
        // message is posted from a callback.
        handler = new Handler(this);
        
        authReceiver = new LoginAuthReceiver(this);
        IntentFilter commFilter = new IntentFilter();
        commFilter.addAction("com.tencent.auth.BROWSER");
        // Only broadcasts from senders holding this permission are delivered. onDestroy
        // unregisters the receiver.
        registerReceiver(authReceiver, commFilter, "com.eltatec.meishi.permission.QQ_AUTH", null);
    }
    
    /**
     * Acts only when result is exactly 1; null or any other value does nothing. Codes 1, 12 and 14
     * go to "persontab", 0 to "sharetab", 10 to "resttab", 11 to "foodtab" and 13 to "searchtab".
     * Each case sets up the tabs before switching and then finishes.
     */
    private void onLoginResult(Integer result){
    	if(result!=null && result.intValue() == 1){    
    		switch(nextAction){
	    		case 1:
	    		case 12:
	    		case 14:
	    			MeiShiUI.sendSetupTabs(this);
	    			MeiShiUI.switchToTab(this, "persontab");
	    			finish();
	    			break;
	    		case 0:
	    			MeiShiUI.sendSetupTabs(this);
	    			MeiShiUI.switchToTab(this, "sharetab");
	    			finish();
	    			break;
	    		case 10:
	    			MeiShiUI.sendSetupTabs(this);
	    			MeiShiUI.switchToTab(this, "resttab");
	    			finish();
	    			break;
	    		case 11:
	    			MeiShiUI.sendSetupTabs(this);
	    			MeiShiUI.switchToTab(this, "foodtab");
	    			finish();
	    			break;
	    		case 13:
	    			MeiShiUI.sendSetupTabs(this);
	    			MeiShiUI.switchToTab(this, "searchtab");
	    			finish();
	    			break;
	    		default:break;
    		}
    	}
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// Any other id leaves isWeiboSite unchanged.
    	switch(checkedId){
    	case R.id.radioMeishi:
    		isWeiboSite = false;
    		break;
    	case R.id.radioWeibo:
    		isWeiboSite = true;
    		break;
    	}
    }
    
    @Override    
    public void onClick(View v) {  	
    	switch(v.getId()){
    	case R.id.loginBtn:
    		// The name is checked first, so when both fields are empty only the missing-user
    		// message shows.
    		if(userEdit.getText().toString().equals("")){
    			statusText.setText(R.string.userNotFilled);
    		}
    		else if(passEdit.getText().toString().equals("")){
    			statusText.setText(R.string.passNotFilled);
    		}
    		else{
	    		if(!isWeiboSite){
	    			PasswordLoginTask task = new PasswordLoginTask(this);
	    			// Both login tasks get the same path.
	    			task.execute(new String[]{"/user-login.html"});
	    		}
	    		else{
	    			WeiboLoginTask task = new WeiboLoginTask(this);
	    			task.execute(new String[]{"/user-login.html"});
	    		}
    		}
    		break;
    	case R.id.register:
    		// Request code 1000 is matched in onActivityResult.
    		startActivityForResult(new Intent(this, RegisterUI.class), 1000);
    		break;
    	case R.id.forgetpwd:
    		startActivity(new Intent(this, ResetPasswordUI.class));
    		break;
    	case R.id.sinanext:
    	case R.id.sinaimg:
    	case R.id.sinatxt:
    		break;
    	case R.id.qqnext:
    	case R.id.qqimg:
    	case R.id.qqtxt:
    	    // Opens the authorization view with a client id, a comma-separated scope list, target
    	    // "_self" and an empty callback.
    	    Intent intent = new Intent(this, TAuthView.class);
    	    intent.putExtra("client_id", "QQ_APP_ID"); 
    	    intent.putExtra("scope", "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album,get_info,add_t,add_pic_t,del_t,get_repost_list,get_other_info,get_fanslist,get_idolist,add_idol,del_idol");
    	    intent.putExtra("target", "_self");
    	    intent.putExtra("callback", "");
    	    startActivity(intent);
    		break;
    	}    	
    }

	
    String accessToken;
    String openId;

	/**
	 * Takes the open id from result.a() and sends the access token, consumer key and open id with
	 * the info URL to d.a. It reads the returned JSON's "data" object into QQData and keeps the
	 * nick, head URL and name. An empty or null name posts message 0, which shows a status
	 * message; otherwise it starts QqLoginTask.
	 */
	@Override        
	public final void a(Object obj) {
		// 取得openid
		com.tencent.tauth.a.a result = (com.tencent.tauth.a.a) obj;
		openId = result.a();
	    Bundle params = new Bundle();
		params.putString("access_token", accessToken);
		params.putString("oauth_consumer_key", "QQ_APP_ID");
		params.putString("openid", openId);
		String url = "https://graph.qq.com/user/get_info?";
		String json = null;
		try {
			json = d.a(url, "GET", params);
			String response = "RESPONSE: " + json;
			JSONObject jobj = new JSONObject(json);
			QQData data = new QQData();
			data.parseFromJson(jobj.getJSONObject("data"));
			nickName = data.getNick();
			headUrl = data.getHead();
			// A non-empty head URL such as ".../abc" becomes ".../abc/120"; a null or empty one is
			// kept as is.
			if(headUrl != null && !headUrl.equals("")){
				headUrl += "/120";
			}
			username = data.getName();
			if(username == null || username.equals("")){
				Message msg = new Message();
				msg.what = 0;
				// The handler is static and may be null before any onCreate has run, hence the
				// check.
				if(handler != null){
					handler.sendMessage(msg);
				}
			}
			else{
				QqLoginTask task = new QqLoginTask(this);
				task.execute();
			}
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
		} catch (JSONException e) {
			Logger.error(e.getMessage(), e);
		}
	}

	String nickName;
	String headUrl;
    private LoginAuthReceiver authReceiver;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String msg = new StringBuilder().append(requestCode).append("/").append(resultCode).append("/").append(data).toString();
    	// A registration that returns RESULT_OK is handled like a successful login.
    	if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
    		onLoginResult(1);
    	}
    }

	@Override
	public boolean handleMessage(Message msg) {
		// Only what == 0 is handled. Returning false lets the Handler run its own handleMessage as
		// well.
		if(msg.what == 0){
			statusText.setText(R.string.noopenqqweibo);
		}
		return false;
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregisters the receiver registered in onCreate.
    	if(authReceiver != null){
    	    unregisterReceiver(authReceiver);            
    	}
    }
}
