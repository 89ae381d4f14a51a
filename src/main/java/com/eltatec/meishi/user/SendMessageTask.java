/*
 * Posts a private message to the user shown in a UserInfoTopView and reports the result with a
 * toast. execute must receive a String array holding the request path and the message text. The
 * background step builds the parameter map and posts it, and onPostExecute reads the response's
 * "code" on the UI thread.
 */
package com.eltatec.meishi.user;

import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

 final  class SendMessageTask extends AsyncTask {
 
	final UserInfoTopView topView;

    SendMessageTask(UserInfoTopView userInfoTopView) {
        super();
        topView = userInfoTopView;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Index 0 is the path and index 1 the content, matching the array built by the send
        // dialog; a shorter array fails here with an index error.
        String args[] = (String[]) params;
        ApiClient apiClient = ((ClientApp) topView.getContext().getApplicationContext()).getService();
        String url = args[0];
        String content = args[1];
        Map map = CacheConfig.getInstance().getParams();
        map.put("rid", "82");
        // The recipient is read from the view's user when the task runs, not when the dialog was
        // opened.
        map.put("recipient", topView.user.getUsername());
        map.put("content", content);
        return apiClient.postInquiry(url, map);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ApiResponse apiresponse = (ApiResponse) obj;
        // A null response, or a code other than 1 or 2, shows no toast.
        if (apiresponse != null) {
            int code = apiresponse.getInt("code");
            if (code == 1) {
                // On success the toast text is the sendsucceed string with the recipient's
                // nickname appended directly, with no separator added here.
                Toast.makeText(topView.getContext(),
                        (new StringBuilder(String.valueOf(topView.getContext().getString(R.string.sendsucceed))))
                                .append(topView.user.getNickname()).toString(), Toast.LENGTH_LONG).show();
            } else if (code == 2) {
                Toast.makeText(topView.getContext(),
                        topView.getContext().getString(R.string.sendfailure), Toast.LENGTH_LONG).show();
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
