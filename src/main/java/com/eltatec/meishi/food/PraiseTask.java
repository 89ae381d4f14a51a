/*
 * Sends a praise request for one food on a background thread and handles the reply on the UI
 * thread. The listener is told state 1 before the request. Code 1 raises the food's praise count,
 * marks the relationship, stores the food in the local database and reports 4 then done. Code 2
 * reports 3 and code 3 reports 5. No response shows a dialog whose retry starts a new task with
 * the same food and listener.
 */
package com.eltatec.meishi.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.params.CacheConfig;

import java.sql.SQLException;
import java.util.Map;

public final class PraiseTask extends AsyncTask
{
	Food food = null;
	Activity activity = null;
	/**
	 * Optional: each notification checks for null.
	 */
	PraiseCallback listener = null;

	private void showToast(int resId)
	{
		String msg = activity.getString(resId);
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	public PraiseTask(Activity activity, Food food)
	{
		super();
		this.activity = activity;
		this.food = food;
	}

	public final void setListener(PraiseCallback listener)
	{
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object... values)
	{
		ClientApp ctx = (ClientApp) this.activity.getApplicationContext();
		ApiClient api = ctx.getService();
		// rid and food_id are added to the map that CacheConfig returns before it is posted.
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "41");
		params.put("food_id", this.food.getId());
		ApiResponse rsp = api.postInquiry("/food-praise.html", params);
		return rsp;
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		ApiResponse response = (ApiResponse) result;
		if (response == null)
		{
			// 给出提示
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.warning));
			builder.setMessage(activity.getString(R.string.netunused));
			builder.setPositiveButton(activity.getString(R.string.giveup), new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(activity.getString(R.string.tryagain), new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					// A new task is started because an AsyncTask instance can execute only once.
					PraiseTask task = new PraiseTask(activity, food);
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
			// Codes other than 1, 2 and 3 change nothing and notify no one.
			int result_code = response.getInt("code");
			if (result_code == 1)
			{
				this.food.setRelationShip("1");
				if (this.food.getPraised() != null)
				{
					// The praise count is stored as a string. For example, "7" becomes "8", a null
					// count becomes "1", and a non-numeric string makes parseInt throw.
					int praisedCount = Integer.parseInt(this.food.getPraised()) + 1;
					this.food.setPraised(String.valueOf(praisedCount));
				}
				else
				{
					this.food.setPraised("1");
				}
				showToast(R.string.praisesuccess);
				// 把Food加到本地数据库中
				DatabaseHelper helper = new DatabaseHelper(activity);
				try
				{
					// The time is stamped before the insert so that the stored row carries it.
					this.food.setLastTime(System.currentTimeMillis());
					helper.getLoveFoodDao().create(this.food);
				}
				catch (SQLException e)
				{
					// A database failure is only logged, and the listener is still notified
					// afterwards.
					Logger.error(e.getMessage(), e);
				}
				// 通知监听者
				if (this.listener != null)
				{
					this.listener.onPraiseStateChanged(4);
					this.listener.onPraiseDone();
				}
			}
			else if (result_code == 2)
			{
				// 收藏失败，请稍候再试
				showToast(R.string.lovefailture);
				// 通知监听者
				if (this.listener != null)
				{
					this.listener.onPraiseStateChanged(3);
				}
			}
			else if (result_code == 3)
			{
				// 重复收藏
				showToast(R.string.repeatlove);
				// 通知监听者
				if (this.listener != null)
				{
					this.listener.onPraiseStateChanged(5);
				}
			}
		}
	}

	@Override
	protected final void onPreExecute()
	{
		// 通知监听者
		if (this.listener != null)
		{
			// State 1 is reported before the request starts.
			this.listener.onPraiseStateChanged(1);
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values)
	{
	}

}
