package com.eltatec.meishi.user;

import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class FollowUserTask extends AsyncTask {

    final UserInfoTopView rowGroup;

    FollowUserTask(UserInfoTopView userInfoTopView) {
        super();
        rowGroup = userInfoTopView;
    }

    @Override
    protected final Object doInBackground(Object[] as) {
        String as1[] = (String[]) as;
        String s = as1[0];
        Map map = CacheConfig.getInstance().getParams();
        map.put("rid", "17");
        map.put("target_username", rowGroup.user.getUsername());
        return ((ClientApp) rowGroup.getContext().getApplicationContext()).getService().postInquiry(s, map);

    }

    @Override
    protected final void onPostExecute(Object obj) {
        ApiResponse apiresponse = (ApiResponse) obj;
        if (apiresponse != null) {
            int i = apiresponse.getInt("code");
            if (i == 1) {
                Toast.makeText(rowGroup.getContext(),
                        rowGroup.getContext().getString(R.string.followsuccess), 1).show();
            } else if (i == 2) {
                Toast.makeText(rowGroup.getContext(),
                        rowGroup.getContext().getString(R.string.followfailture), 1).show();
            } else if (i == 3) {
                Toast.makeText(rowGroup.getContext(),
                    rowGroup.getContext().getString(R.string.followed), 1).show();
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
