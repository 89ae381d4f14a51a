/*
 * Sends a praise for one restaurant on a background thread and handles the result on the UI
 * thread. A null response opens a dialog whose retry button starts a fresh task with the same
 * listener. Otherwise the server code is turned into a toast, a local change to the restaurant's
 * praise fields and a status number sent to the optional listener. The listener must be set before
 * execute for onPreExecute to report status 1.
 */
package com.eltatec.meishi.restaurant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

public final class PraiseTask extends AsyncTask
{
    /**
     * Optional; every callback is skipped when it is null.
     */
    PraiseListener listener = null;
    Activity activity;
    Restaurant restaurant;

    public PraiseTask(final Activity activity, final Restaurant restaurant)
    {
        this.activity = activity;
        this.restaurant = restaurant;
    }

    private void showToast(final int s)
    {
        final Toast toast = Toast.makeText(activity, activity.getString(s), Toast.LENGTH_LONG);
        toast.show();
    }

    public final void setListener(final PraiseListener l)
    {
        listener = l;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        final ClientApp clientApp = (ClientApp) activity.getApplicationContext();
        final ApiClient service = clientApp.getService();
        // 给餐厅点赞
        final Map<String, String> localParams = CacheConfig.getInstance().getParams();
        localParams.put("rid", "71");
        localParams.put("rest_id", restaurant.getId());
        // Returns the raw response, or null, which onPostExecute treats as no network.
        return service.postInquiry("/restaurant-praise.html", localParams);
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

        if(response == null)
        {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.warning));
            builder.setMessage(activity.getString(R.string.netunused));
            builder.setPositiveButton(activity.getString(R.string.giveup),new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(activity.getString(R.string.tryagain),new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // A new task is built because an AsyncTask instance can run only once; the
                    // listener carries over so status updates continue.
                    PraiseTask task = new PraiseTask(activity, restaurant);
                    task.setListener(listener);
                    task.execute(new String[0]);
                    dialog.dismiss();
                }
            });

            builder.create();
            builder.show();
        }
        else
        {
            // Codes 1, 2 and 3 are handled; any other code does nothing.
            final int code = response.getInt("code");
            if (code == 1)
            {
                // The praise status is set even without a listener, but the count below is only
                // increased when a listener exists.
                restaurant.setPraiseStatus("1");
                showToast(R.string.praisesuccess);
                if (listener != null)
                {
                    if (restaurant.getPraise() != null)
                    {
                        // The count is stored as a string: "4" becomes "5". A non-numeric value
                        // makes parseInt throw NumberFormatException.
                        final int count = Integer.parseInt(restaurant.getPraise());
                        restaurant.setPraise(String.valueOf(count + 1));
                    }
                    else
                    {
                        // With no count yet, this praise makes it "1".
                        restaurant.setPraise("1");
                    }
                    // Success reports 4, then asks for a refresh so the new count can be shown.
                    listener.updateStatus(4);
                    listener.refresh();
                }
            }
            else if (code == 2)
            {
                showToast(R.string.lovefailture);
                if (listener != null)
                {
                    // Code 2 reports status 3.
                    listener.updateStatus(3);
                }
            }
            else if (code == 3)
            {
                showToast(R.string.repeatlove);
                if (listener != null)
                {
                    // Code 3 shows the repeat message and reports status 5.
                    listener.updateStatus(5);
                }
            }
        }

    }

    @Override
    protected final void onPreExecute()
    {
        if (listener != null)
        {
            // Status 1 is sent before the request starts.
            listener.updateStatus(1);
        }
    }

    @Override
    protected final void onProgressUpdate(final Object... values)
    {
    }

}
