/*
 * Removes the third-party account binding whose type is stored in topView.bindType, with a
 * progress dialog shown while the request runs. onPreExecute picks the label from the type, the
 * background step posts the unbind request, and a non-null response goes to
 * PersonInfoTopView.handleUnbindResult.
 */
package com.eltatec.meishi.person;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class UnbindOauthTask extends AsyncTask
{
    final PersonInfoTopView topView;

    UnbindOauthTask(final PersonInfoTopView topView)
    {
        super();
        this.topView = topView;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        final ClientApp clientApp = (ClientApp) topView.context.getApplicationContext();
        final ApiClient service = clientApp.getService();
        // 取消绑定
        final Map<String, String> localParams = CacheConfig.getInstance().getParams();
        localParams.put("rid", "23");
        // bindType is sent as app_type, so it must be set before execute.
        localParams.put("app_type", topView.bindType);
        return service.postInquiry("/user-unbindoauth.html", localParams);
    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(final Object obj)
    {
        final ApiResponse response = (ApiResponse) obj;
        topView.progressDialog.dismiss();
        // A null response only closes the dialog; no message is shown.
        if (response != null)
        {
            PersonInfoTopView.handleUnbindResult(topView, response);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // bindType "1" selects the first label and any other value, such as "2", selects the QQ
        // label; bindType must not be null here.
        final String typeString = topView.bindType.equals("1") ? topView.getContext().getString(R.string.unbindsinaweibo) : topView
                .getContext().getString(R.string.unbindQQweibo);
        topView.progressDialog = ProgressDialog.show(topView.getContext(), "", typeString, true);
    }

    @Override
    protected final void onProgressUpdate(final Object... values)
    {
    }
}
