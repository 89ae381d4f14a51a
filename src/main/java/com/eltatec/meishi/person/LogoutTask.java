/*
 * Sends a logout request to the path given to execute, with a progress dialog that is opened in
 * onPreExecute and closed in onPostExecute. The request parameters come from
 * PersonInfoTopView.buildRequestParams. A response goes to the view's static handler, and a null
 * response opens a network error dialog.
 */
package com.eltatec.meishi.person;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;

final class LogoutTask extends AsyncTask
{
    final PersonInfoTopView topView;

    LogoutTask(final PersonInfoTopView topView)
    {
        super();
        this.topView = topView;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        final ClientApp clientApp = (ClientApp) topView.getContext().getApplicationContext();
        final ApiClient service = clientApp.getService();
        // params[0] must be the logout path string.
        final ApiResponse response = service.postInquiry((String) params[0], PersonInfoTopView.buildRequestParams(topView));
        return response;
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
        // Dismissed before either branch, so the dialog closes whether or not a response arrived.
        topView.progressDialog.dismiss();
        if (response != null)
        {
            PersonInfoTopView.handleLogoutResult(topView, response);
        }
        else
        {
            PersonInfoTopView.showNetworkErrorDialog(topView);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // Stored on topView so onPostExecute can dismiss it; the final true makes it
        // indeterminate.
        topView.progressDialog = ProgressDialog.show(topView.getContext(), "", topView.getContext().getString(
                R.string.islogout), true);
        topView.progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(final Object... values)
    {
    }
}
