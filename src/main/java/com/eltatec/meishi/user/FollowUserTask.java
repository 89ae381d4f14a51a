/*
 * Sends a follow request for the user shown in a UserInfoTopView and reports the outcome with a
 * toast. The request is built and posted on AsyncTask's background thread, and the returned
 * ApiResponse is handed to onPostExecute on the UI thread, where its "code" field picks the
 * message.
 */
package com.eltatec.meishi.user;

import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class FollowUserTask extends AsyncTask {

    /**
     * Source of both the target username and the Context used to reach the application's service
     * and to show the toasts.
     */
    final UserInfoTopView topView;

    FollowUserTask(UserInfoTopView userInfoTopView) {
        super();
        topView = userInfoTopView;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast holds only because the caller passes a String array to execute; element 0 is
        // the request path.
        String url = ((String[]) params)[0];
        Map map = CacheConfig.getInstance().getParams();
        map.put("rid", "17");
        map.put("target_username", topView.user.getUsername());
        // The target is read from the view's user while the task runs, so it follows whatever user
        // the view holds at that moment.
        return ((ClientApp) topView.getContext().getApplicationContext()).getService().postInquiry(url, map);

    }

    @Override
    protected final void onPostExecute(Object obj) {
        ApiResponse apiresponse = (ApiResponse) obj;
        // A null response shows nothing, and so does any code other than 1, 2 or 3.
        if (apiresponse != null) {
            int code = apiresponse.getInt("code");
            if (code == 1) {
                Toast.makeText(topView.getContext(),
                        topView.getContext().getString(R.string.followsuccess), Toast.LENGTH_LONG).show();
            } else if (code == 2) {
                Toast.makeText(topView.getContext(),
                        topView.getContext().getString(R.string.followfailture), Toast.LENGTH_LONG).show();
            } else if (code == 3) {
                Toast.makeText(topView.getContext(),
                    topView.getContext().getString(R.string.followed), Toast.LENGTH_LONG).show();
        }
        }

    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
      
    }

    @Override
    protected final void onPreExecute() {
      
    }

    @Override
    protected final void onCancelled() {
      super.onCancelled();
    }
}
