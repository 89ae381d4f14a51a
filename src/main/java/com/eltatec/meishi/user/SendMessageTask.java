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
 
	final UserInfoTopView rowGroup;

    SendMessageTask(UserInfoTopView userInfoTopView) {
        super();
        rowGroup = userInfoTopView;
    }

    @Override
    protected final Object doInBackground(Object[] as) {
        String as1[] = (String[]) as;
        ApiClient apiClient = ((ClientApp) rowGroup.getContext().getApplicationContext()).getService();
        String s = as1[0];
        String s1 = as1[1];
        Map map = CacheConfig.getInstance().getParams();
        map.put("rid", "82");
        map.put("recipient", rowGroup.user.getUsername());
        map.put("content", s1);
        return apiClient.postInquiry(s, map);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ApiResponse apiresponse = (ApiResponse) obj;
        if (apiresponse != null) {
            int i = apiresponse.getInt("code");
            if (i == 1) {
                Toast.makeText(rowGroup.getContext(),
                        (new StringBuilder(String.valueOf(rowGroup.getContext().getString(R.string.sendsucceed))))
                                .append(rowGroup.user.getNickname()).toString(), 1).show();
            } else if (i == 2) {
                Toast.makeText(rowGroup.getContext(),
                        rowGroup.getContext().getString(R.string.sendfailure), 1).show();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] aobj) {

    }

    @Override
    protected final void onPreExecute() {
      
    }

    @Override
    protected final void onCancelled() {
      super.onCancelled();
    }

    
}
