/*
 * Posts the third-party account fields held by a PersonInfoTopView to the bind endpoint on a
 * background thread, and on success writes the token fields into the locally stored user. The
 * background step returns the server's code, -1 when the local database update throws, or null
 * when the request fails. onPostExecute on the UI thread then shows a network error dialog,
 * publishes a string resource as progress, or passes the code to the view's listener.
 */
package com.eltatec.meishi.person;

import android.os.AsyncTask;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.params.CacheConfig;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

final class BindOauthTask extends AsyncTask
{
    /**
     * Source of the context, token fields, database helper, failure flag and listener used on both
     * threads.
     */
    final PersonInfoTopView topView;

    BindOauthTask(final PersonInfoTopView topView)
    {
        super();
        this.topView = topView;
    }

    /**
     * Runs on the background thread. It adds the token fields to the shared cache parameters,
     * posts them, and touches the database only when the response reports success.
     */
    private Integer bindOauth()
    {
        ClientApp clientApp;
        ApiClient service;
        Map<String, String> params;
        ApiResponse response;
        Integer returnValue;

        clientApp = (ClientApp) topView.context.getApplicationContext();
        service = clientApp.getService();
        // 后台绑定
        params = CacheConfig.getInstance().getParams();
        params.put("rid", "22");
        params.put("app_type", "2");
        params.put("app_key", "YOUR_QQ_APP_KEY");
        params.put("oauth_token_key", topView.accessToken);
        params.put("oauth_token_secret", topView.openId);
        params.put("oauth_id", topView.qqScreenName);
        params.put("oauth_nickname", topView.nickName);
        params.put("oauth_image_url", topView.avatarUrl);
        response = service.postInquiry("/user-bindoauth.html", params);

        if (response != null && response.isSuccess())
        {
            // Read before the database write, so the server's code can be returned once the local
            // save succeeds.
            final int code = response.getInt("code");
            // store the bound account locally; -1 signals a local failure
            try
            {
                final AppUser user = topView.dbHelper.getUser();
                user.setQqAccessToken(topView.accessToken);
                user.setOpenId(topView.openId);
                user.setQqAppKey(topView.qqScreenName);
                user.setLastUpdateDate(new Date());
                // Saves the token fields and a fresh update time into the user row through the
                // DAO.
                topView.dbHelper.getUserDao().update(user);
            }
            catch (final SQLException e)
            {
                Logger.error(e.getMessage(), e);
                return -1;
            }
            returnValue = code;
        }
        else
        {
            // On a network or server failure the view is told through markBindFailed and null is
            // returned, so the listener is not called.
            PersonInfoTopView.markBindFailed(topView);
            returnValue = null;
        }

        return returnValue;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        return bindOauth();
    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(final Object obj)
    {
        final Integer code = (Integer) obj;

        // The view's failure flag is checked before the code, so when it is set the network dialog
        // shows whatever the code is.
        if (topView.bindFailed)
        {
            PersonInfoTopView.showNetworkErrorDialog(topView);
        }
        else if (code == null)
        {
            // the request failed, nothing to pass on
        }
        else if (code == -1)
        {
            publishProgress(new String[] { topView.getContext().getString(R.string.checkweibo) });
        }
        else
        {
            // Any other code, such as 0 or 1, goes straight to the listener as its position
            // argument.
            topView.listener.onPositionChanged(code);
        }
    }

    @Override
    protected final void onPreExecute()
    {
    }

    @Override
    protected final void onProgressUpdate(final Object... values)
    {
    }
}
