/*
 * Loads one page of fans or followed users for FriendUI. When the user is logged in, it fills in
 * each user's friendship state. It stores the total count on the UI and in the adapter for paging.
 * A failed or unsuccessful response marks a network error, and onPostExecute shows the error
 * dialog. A null list with a count of 0 produces the "no friend" warning and toast.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.FriendShip;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.params.CacheConfig;

import java.util.List;

final class FriendLoadTask extends AsyncTask {
	final FriendUI friendUI;

	FriendLoadTask(FriendUI ui) {
		super();
		friendUI = ui;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String url = ((String[]) params)[0];
		ApiResponse response = ((ClientApp) friendUI.getApplication()).getService().postInquiry(url, FriendUI.buildPageParams(friendUI));
		List data = null;
		if (response != null && response.isSuccess()) {
			// The same task serves both lists: fan_list is tried first, and follow_list only when
			// there is no fan list.
			data = response.parseList("fan_list", new User());
			if (data == null)
				data = response.parseList("follow_list", new User());
			String usernames = FriendUI.joinUsernames(data);
			// Friendship states are requested only for a logged-in user and are copied by
			// position, so entry i must belong to user i.
			if (data != null && CacheConfig.getInstance().isLoggedIn()) {
				List relShips = FriendUI.loadFriendShips(friendUI, usernames);
				if (relShips != null) {
					int size = relShips.size();
					for (int i = 0; i < size; i++)
						((User) data.get(i)).setFriendShip(((FriendShip) relShips.get(i)).getFriendShip());
				}
			}
			// Stored here so that onPostExecute can recognise an empty result by a count of 0.
			friendUI.totalCount = response.getInt("count");
			friendUI.friendAdapter.setTotalCount(friendUI.totalCount);
		} else {
			FriendUI.markNetError(friendUI);
			publishProgress(new String[] { friendUI
					.getString(R.string.inqfailed) });
		}
		return data;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object rawUsers) {
		List users = (List) rawUsers;
		if (users != null) {
			friendUI.statusBar.showSuccess(R.string.inquiresuccess);
			FriendUI.addFriends(friendUI, users);
		}
		else if (friendUI.netError) {
			FriendUI.showNetErrorDialog(friendUI);
		}
		else if (friendUI.totalCount == 0) {
			friendUI.statusBar.showWarning(R.string.nofriend);
			FriendUI.showNoFriendToast(friendUI);
		}
	}

	@Override
	protected final void onPreExecute() {
		friendUI.statusBar.showProgress(R.string.inquireingfriend);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
