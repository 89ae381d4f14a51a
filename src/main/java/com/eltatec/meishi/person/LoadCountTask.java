/*
 * Asks the server on a background thread for a count at the path passed to execute, and shows it
 * in the view's message badge on the UI thread. A failed response publishes a failure string as
 * progress, and any exception leaves the result null.
 */
package com.eltatec.meishi.person;

import android.os.AsyncTask;
import android.view.View;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class LoadCountTask extends AsyncTask
{
    final PersonInfoTopView topView;

    LoadCountTask(final PersonInfoTopView topView)
    {
        super();
        this.topView = topView;
    }

    /**
     * params[0] is the request path; the request id is added to the shared cache parameters before
     * posting.
     */
    private Integer queryCount(final String... params)
    {
        Integer count = null;
        try
        {
            final ClientApp clientApp = (ClientApp) topView.context.getApplicationContext();
            ApiResponse response;
            final ApiClient service = clientApp.getService();
            final String path = params[0];
            final Map<String, String> localParams = CacheConfig.getInstance().getParams();
            localParams.put("rid", "84");
            response = service.postInquiry(path, localParams);
            if (response != null && response.isSuccess())
            {
                count = response.getInt("count");
            }
            else
            {
                publishProgress(new String[] { topView.context.getString(R.string.inqfailed) });
            }
        }
        catch (final Exception e)
        {
            // Any exception, including a missing path argument, ends here and the method returns a
            // null count.
            e.getMessage();
        }
        return count;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        return queryCount((String) params[0]);
    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(final Object obj)
    {
        final Integer unreadCount = (Integer) obj;

        // Only positive counts change the badge: 3 sets the text "3" and makes it visible, while
        // null or 0 leave the view as it was.
        if (unreadCount != null && unreadCount > 0)
        {
            topView.messageCountView.setText("" + unreadCount);
            topView.messageCountView.setVisibility(View.VISIBLE);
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
