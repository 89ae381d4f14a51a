/*
 * Sends a praise request for the food shown in a SimpleFoodView and updates that view from the
 * reply. The background step returns only the reply code, or null when there is no reply. On the
 * UI thread, code 1 fills the heart, raises the shown and stored count, notifies the view's
 * listener and saves the food locally. Code 2 only notifies, code 3 fills the heart and notifies,
 * and null shows the view's network dialog. The view's praisedListener must be set, since it is
 * called without a null check.
 */
package com.eltatec.meishi.food;

import android.os.AsyncTask;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.params.CacheConfig;

import java.sql.SQLException;
import java.util.Map;

final class SimpleFoodPraiseTask extends AsyncTask
{
	/**
	 * The view whose food, heart layout, count text and listener are read and updated.
	 */
	final SimpleFoodView view;

	@Override
	protected final Object doInBackground(Object args[])
	{
		// Stays null when there is no response, which sends onPostExecute to the network dialog.
		Integer result_code = null;
		ClientApp ctx = (ClientApp) this.view.getContext().getApplicationContext();
		ApiClient api = ctx.getService();
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "41");
		params.put("food_id", this.view.food.getId());
		ApiResponse response = api.postInquiry("/food-praise.html", params);
		if (response != null)
		{
			result_code = Integer.valueOf(response.getInt("code"));
		}
		return result_code;
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Integer result_code = (Integer) result;
		if (result_code != null)
		{
			// The count text and the food both get the new value. For example, "7" becomes "8".
			// getPraised must hold a numeric string here.
			if (result_code.intValue() == 1)
			{
				// 变成实心红心
				this.view.praisedLayout.setBackgroundResource(R.drawable.red_heart);
				// 票数+1
				int praisedCount = Integer.parseInt(this.view.food.getPraised()) + 1;
				this.view.praisedText.setText(String.valueOf(praisedCount));
				this.view.food.setPraised(String.valueOf(praisedCount));
				this.view.food.setRelationShip("1");
				// 通知监听者
				this.view.praisedListener.onItemPraiseStateChanged(4);
				// The listener gets 4 and then the praised signal before the food is saved to the
				// database.
				this.view.praisedListener.onItemPraised();
				// 把Food加到本地数据库中
				this.view.food.setLastTime(System.currentTimeMillis());
				DatabaseHelper helper = new DatabaseHelper(this.view.getContext());
				try
				{
					helper.getLoveFoodDao().create(this.view.food);
				}
				catch (SQLException e)
				{
					// A database failure is only logged, after the view and the listener have
					// already been updated.
					Logger.error(e.getMessage(), e);
				}
			}
			else if (result_code.intValue() == 2)
			{
				// 通知监听者
				this.view.praisedListener.onItemPraiseStateChanged(3);
			}
			else if (result_code.intValue() == 3)
			{
				// 变成实心红心
				this.view.praisedLayout.setBackgroundResource(R.drawable.red_heart);
				// 通知监听者
				this.view.praisedListener.onItemPraiseStateChanged(5);
			}
		}
		else
		{
			// Reached only when the background step got no response.
			SimpleFoodView.showNetUnusedDialog(this.view);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		// 通知监听者
		this.view.praisedListener.onItemPraiseStateChanged(1);
	}

	@Override
	protected final void onProgressUpdate(Object values[])
	{
	}

	/**
	 * Binds the task to one view, which is read on both threads.
	 */
	SimpleFoodPraiseTask(SimpleFoodView simplefoodview)
	{
		super();
		view = simplefoodview;
	}
}
