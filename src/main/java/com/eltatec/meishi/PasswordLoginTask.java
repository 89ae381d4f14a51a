/*
 * Runs a login request off the main thread and records the outcome. performLogin posts to the path
 * passed as the first argument, using parameters from LoginUI. On success it stores the username
 * and access key in CacheConfig, in the meishi preferences and in the local AppUser row, creating
 * the row on first login. Failure messages reach the status text through publishProgress. A
 * missing response sets loginPending on the activity, and onPostExecute checks that flag to choose
 * between the two LoginUI result handlers.
 */
package com.eltatec.meishi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Oauth;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.Logger;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

final class PasswordLoginTask extends AsyncTask
{

    /**
     * All reads and writes of login state go through this activity instance.
     */
    final LoginUI loginUi;

    PasswordLoginTask(LoginUI ui)
    {
        super();
        loginUi = ui;
    }

    private Integer performLogin(String paths[])
    {
        ApiResponse apiresponse = ((ClientApp)loginUi.getApplication()).getService().postInquiry(paths[0], LoginUI.buildLoginParams(loginUi));
        Integer integer;
        if(apiresponse == null)
        {
            // A null response leaves no code to report, so the pending flag tells onPostExecute to
            // take the other handler.
            loginUi.loginPending = true;
            integer = null;
        } else
        if(apiresponse.isCodeOne())
        {
            String timestamp = apiresponse.getString("timestamp");
            String accessKey = apiresponse.getString("access_key");
            CacheConfig.getInstance().setUsername(loginUi.username);
            CacheConfig.getInstance().setAccessKey(accessKey);
            // commit writes synchronously on this background thread.
            SharedPreferences.Editor editor = loginUi.getSharedPreferences("meishi", Context.MODE_PRIVATE).edit();
            editor.putString("username", loginUi.username);
            editor.putString("user_access_key", accessKey);
            editor.commit();
            // Oauth entries are parsed only when the server reports a positive count.
            int oauthSize = apiresponse.getInt("oauth_size");
            try
            {
                AppUser appuser = ((DatabaseHelper)loginUi.getHelper()).getUser();
                // With no stored user, a new row is built; otherwise the existing row gets the new
                // key and timestamp but keeps its username.
                if(appuser == null)
                {
                    AppUser newUser = new AppUser();
                    newUser.setUsername(loginUi.username);
                    newUser.setAccessKey(accessKey);
                    newUser.setTimestamp(timestamp);
                    if(oauthSize > 0)
                    {
                        List list = apiresponse.parseList("oauth_list", new Oauth());
                        newUser = LoginUI.applyOauths(newUser, list);
                    }
                    newUser.setLastUpdateDate(new Date());
                    ((DatabaseHelper)loginUi.getHelper()).getUserDao().create(newUser);
                } else
                {
                    appuser.setAccessKey(accessKey);
                    appuser.setTimestamp(timestamp);
                    if(oauthSize > 0)
                    {
                        List list = apiresponse.parseList("oauth_list", new Oauth());
                        appuser = LoginUI.applyOauths(appuser, list);
                    }
                    appuser.setLastUpdateDate(new Date());
                    ((DatabaseHelper)loginUi.getHelper()).getUserDao().update(appuser);
                }
            }
            catch(SQLException sqlexception)
            {
                Logger.error(sqlexception.getMessage(), sqlexception);
            }
            // The code is returned even if saving the user failed, so the caller still sees the
            // success code.
            integer = apiresponse.getInt("code");
        } else
        {
            // Codes 4 and 3 have their own messages; any other failure code shows the generic one.
            if(apiresponse.getInt("code") == 4)
                publishProgress(new String[] {
                    loginUi.getString(R.string.wrongpassword)
                });
            else
            if(apiresponse.getInt("code") == 3)
                publishProgress(new String[] {
                    loginUi.getString(R.string.versionNotSupport)
                });
            else
                publishProgress(new String[] {
                    loginUi.getString(R.string.loginfailed)
                });
            integer = apiresponse.getInt("code");
        }
        return integer;
    }
	
	@Override
	protected final Object doInBackground(Object params[])
	{
		return performLogin((String[])params);
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Integer integer = (Integer)obj;
        // Runs on the main thread; the dialog opened in onPreExecute is always dismissed before
        // either handler runs.
        loginUi.progressDialog.dismiss();
        if(loginUi.loginPending)
            LoginUI.showRetryDialog(loginUi);
        else
            LoginUI.handleLoginResult(loginUi, integer);
	}

	@Override
	protected final void onPreExecute()
	{
		loginUi.statusText.setText(R.string.inqprogress);
		// The dialog is indeterminate and is stored on the activity so that onPostExecute can
		// close it.
		loginUi.progressDialog = ProgressDialog.show(loginUi, "", loginUi.getString(R.string.loging), true);
		loginUi.progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object values[])
	{
		String messages[] = (String[])values;
		// Only the first published string is shown.
		loginUi.statusText.setText(messages[0]);
	}
}
