/*
 * Loads a page of foods shared by the user shown in UserInfoUI; the request path comes in as the
 * first execute argument. doInBackground queues each food picture for loading, joins the food ids
 * into one comma-separated string to fetch praise status, and sets the adapter's total count.
 * onPostExecute appends the foods to the adapter, refreshes it and starts picture loading. A
 * failed request marks the activity, so a null result shows the network error dialog instead of
 * the no-foods message.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;

import java.util.Iterator;
import java.util.List;

final class LoadUserFoodTask extends AsyncTask {
	LoadUserFoodTask(UserInfoUI activity) {
		super();
		this.activity = activity;
	}

	final UserInfoUI activity;

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object o) {
		List foods = (List) o;
		if (foods != null) {
			activity.statusBar.showMessage(R.string.inquiresuccess);

			activity.userAdapter.addFoods(foods);
			activity.userAdapter.notifyDataSetChanged();
			
			activity.loadPicture();
		} else if (activity.loadFailed) {
			UserInfoUI.showNetErrorDialog(activity);
		} else {
			activity.statusBar.showMessage(R.string.nousersharefood);
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.statusBar.showProgress(R.string.inquireingusersharefood);
	}

	@Override
	protected final void onProgressUpdate(Object values[]) {
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		ApiClient service = ((ClientApp) activity.getApplication()).getService();
		ApiResponse res = service.postInquiry(((String[]) params)[0],
				UserInfoUI.buildFoodPageParams(activity));
		List foods = null;
		StringBuffer buf = new StringBuffer();
		if (res != null && res.isCodeOne()) {
			//将用户发布的美食都已集合
			foods = res.parseList("food_list", new Food());

			if(foods != null){
				// Ids are joined with commas only between items. For example, foods 7, 9 and 12
				// give 7,9,12.
				for(Iterator it = foods.iterator();it.hasNext();){
					Food food = (Food) it.next();
					activity.pictureLoader.addTextWithCount(food.getPicture(), 3);
					
					buf.append(food.getId());
					if(it.hasNext()){
						buf.append(",");
					}
				}
				
				//从服务器端获取美食关系
				List relationShips = UserInfoUI.loadPraiseStatus(activity,buf.toString());
				// Statuses are matched to foods by position, so the i-th relationship belongs to
				// the i-th food in the list.
				if(relationShips != null){
					int size = relationShips.size();
					for(int i = 0; i < size; i++){
						Food food = (Food) foods.get(i);
						food.setRelationShip(((RelationShip)relationShips.get(i)).getStatus());
					}
				}
			}
			activity.userAdapter.setTotal(res.getInt("count"));
			
		} else {
			UserInfoUI.markLoadFailed(activity);
			publishProgress(new String[] { 
					activity.getString(R.string.inqfailed) });
		}
		return foods;
	}
}
