/*
 * Runs a user search for FriendSearchUI against a fixed server path. For a logged-in user it adds
 * each result's friendship state. The response code is kept on the UI, and onPostExecute uses it
 * together with the network-error flag to pick a message. A null response marks a network error
 * instead.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.FriendShip;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Iterator;
import java.util.List;

final class FriendSearchTask extends AsyncTask {
	final FriendSearchUI friendSearchUI;

	FriendSearchTask(FriendSearchUI ui) {
		super();
		friendSearchUI = ui;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ApiResponse response = ((ClientApp) friendSearchUI
				.getApplication()).getService().postInquiry(
				"/user-inquire.html",
				friendSearchUI.buildSearchParams());
		List data = null;
		if (response != null) {
			// Stored before the success check so that a failure code such as 2 or 1001 reaches
			// onPostExecute.
			friendSearchUI.resultCode = response.getInt("code");
			if (response.isSuccess()) {
				data = response.parseList("user_list", new User());
				// The adapter's total count comes from the response even when the user list cannot
				// be parsed.
				friendSearchUI.friendAdapter.setTotalCount(response.getInt("count"));
				if (data != null && CacheConfig.getInstance().isLoggedIn()) {
					StringBuffer usernames = new StringBuffer();
					User user;
					// Joins the usernames with commas, for example "amy,bob", for one friendship
					// lookup; the states come back matched to users by position.
					for (Iterator iter = data.iterator(); iter.hasNext();) {
						user = (User) iter.next();
						usernames.append(user.getUsername());
						if (iter.hasNext())
							usernames.append(",");
					}

					List relShips = friendSearchUI.loadFriendship(
							usernames.toString());
					if (relShips != null) {
						int size = relShips.size();
						for (int i = 0; i < size; i++)
							((User) data.get(i))
									.setFriendShip(((FriendShip) relShips
											.get(i)).getFriendShip());
					}
				}
			} else {
				// Returns null with resultCode set, so onPostExecute chooses among the 1001, 2 and
				// default messages.
				return data;
			}
		} else {
			friendSearchUI.markNetError();
			publishProgress(new String[] { friendSearchUI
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
			// Results are appended only when the stored code is 1; a list under any other code is
			// dropped without a message.
			if (friendSearchUI.resultCode == 1) {
				friendSearchUI.statusBar.showSuccess(R.string.inquiresuccess);
				friendSearchUI.appendUsers(users);
			}
		}
		else if (friendSearchUI.netError) {
			friendSearchUI.showNetworkErrorDialog();
		}
		else if (friendSearchUI.resultCode == 1001) {
			friendSearchUI.statusBar.showError(R.string.paramwrong);
		}
		else if (friendSearchUI.resultCode == 2) {
			friendSearchUI.statusBar.showError(R.string.friendsearchfailture);
		} else {
			friendSearchUI.statusBar.showWarning(R.string.nosearchfriend);
		}
	}

	@Override
	protected final void onPreExecute() {
		friendSearchUI.statusBar.showProgress(R.string.inquireingfriend);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
