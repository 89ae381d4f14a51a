/*
 * Loads a page of restaurants praised by a user and marks each one with the viewer's praise
 * status. performRestList fetches the list, joins the ids into one comma-separated string for a
 * second status query, and copies the statuses onto the restaurants by rest_id. The loading flag
 * is raised in onPreExecute and cleared both on completion and on cancel. A failed response, or
 * one whose code is not one, sets noMore, which onPostExecute turns into the end-of-list handler
 * instead of an error.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.data.RestPraiseStatus;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.net.ApiResponse;

import java.util.Iterator;
import java.util.List;

final class LoveRestTask extends AsyncTask
{

    final LoveRestUI ui;

    private List performRestList()
    {
        ApiResponse apiresponse = ((ClientApp)ui.getApplication()).getService().postInquiry("/restaurant-praisedby.html", LoveRestUI.buildPageParams(ui));
        List list;
        if(apiresponse != null && apiresponse.isCodeOne())
        {
            list = apiresponse.parseList("restaurant_list", new Restaurant());
            StringBuffer stringbuffer = new StringBuffer();
            if(list != null)
            {
                // Ids are joined with commas and no trailing comma, so ids 5, 8 and 13 give
                // "5,8,13".
                for(Iterator iterator = list.iterator(); iterator.hasNext();)
                {
                    stringbuffer.append(((Restaurant)iterator.next()).getId());
                    if(iterator.hasNext())
                        stringbuffer.append(",");
                }

                List statusList = LoveRestUI.requestPraiseStatus(ui, stringbuffer.toString());
                if(statusList != null)
                {
                    // Statuses are matched by rest_id: a status belongs to the restaurant with
                    // that id.
                    for(int i = 0; i < list.size(); i++)
                    {
                        for(int j = 0; j < statusList.size(); j++)
                        {
                            RestPraiseStatus restpraisestatus = (RestPraiseStatus)statusList.get(j);
                            if(((Restaurant)list.get(i)).getId().equals(restpraisestatus.getRestId()))
                                ((Restaurant)list.get(i)).setPraiseStatus(restpraisestatus.getStatus());
                        }
                    }
                }
            }
            // The total count is set even when parsing returned a null list.
            ui.adapter.setCount(apiresponse.getInt("count"));
        } else
        {
            ui.noMore = true;
            list = null;
        }
        return list;
    }

    LoveRestTask(LoveRestUI loverestui)
    {
        super();
    	ui=loverestui;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return performRestList();
    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
        ui.loading = false;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        List list = (List)obj;
        ui.loading = false;
        if(list != null)
        {
            ui.statusBar.showSuccess(R.string.inquiresuccess);
            LoveRestUI.showRestaurants(ui, list);
        } else
        if(ui.noMore)
            LoveRestUI.showRetryDialog(ui);
        else
            ui.statusBar.showError(R.string.nohotrest);
    }

    @Override
    protected final void onPreExecute()
    {
        ui.statusBar.showProgress(R.string.inquireinghotrest);
        ui.loading = true;
    }

    @Override
    protected final void onProgressUpdate(Object values[])
    {
    }
}
