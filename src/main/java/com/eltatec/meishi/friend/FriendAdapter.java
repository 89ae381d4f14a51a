/*
 * Backs a list of users with one FriendItem per user, kept in the same order so that a row
 * position indexes both lists. addUsers appends a page of users to both lists. When the total set
 * by setTotalCount is larger than the loaded count, getCount adds one extra row, and building that
 * row calls the load-more listener instead of binding a user. As an ImageCacheable it recycles
 * item bitmaps one at a time or all at once, and reset does so before it drops the data.
 */
package com.eltatec.meishi.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter: special adapter for image and text
 */
public final class FriendAdapter extends BaseAdapter implements ImageCacheable {

	private FriendClickListener clickListener;
	private LayoutInflater inflater;
	private LoadMoreListener moreListener;
	private List<FriendItem> items;
	private List<User> users;
	/**
	 * The number of users expected in total; it is compared with the loaded count to decide
	 * whether the load-more row exists.
	 */
	private int totalCount;

	public FriendAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	private void buildItems(List<User> users) {
		if (items == null) {
			this.items = new ArrayList<FriendItem>();
		}
		int i = 0;
		while (i < users.size()) {
			this.items.add(new FriendItem(users.get(i)));
			i++;
		}
	}

	private FriendItem getItemAt(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setClickListener(FriendClickListener listener) {
		clickListener = listener;
	}

	public void setMoreListener(LoadMoreListener listener) {
		moreListener = listener;
	}

	/**
	 * A null list is ignored; otherwise users and their items are appended in the same order, so
	 * both lists keep the same length.
	 */
	public void addUsers(List<User> users) {
		if (users == null) {
			return;
		}
		if (this.users == null) {
			this.users = new ArrayList<User>();
		}
		for (int i = 0; i < users.size(); i++) {
			this.users.add(users.get(i));
		}
		buildItems(users);
	}

	public boolean hasMore() {
		// Needs at least one addUsers call first, since users is only created there.
		return totalCount > users.size();
	}

	public void reset() {
		// Bitmaps are recycled while the items are still reachable, before the item list is
		// dropped.
		clearAllImages();
		this.users = null;
		if (this.users == null)
			this.items = null;
		else {
			this.items = new ArrayList<FriendItem>();
			for (int i = 0; i < this.users.size(); i++)
				this.items.add(new FriendItem(this.users.get(i)));
		}
	}

	@Override
	public void clearImageCache(int position) {
		String TAG = "FriendAdapter.clearImageCache: " + position;
		FriendItem item = getItemAt(position);
		if (item != null) {
			item.recycleBitmap();
		}
	}

	@Override
	public void clearAllImages() {
		if (items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				FriendItem item = items.get(i);
				if (item != null) {
					item.recycleBitmap();
				}
			}
		}

	}

	@Override
	public int getCount() {
		// With 20 users loaded and a total of 35 this returns 21, and row 20 is the load-more row;
		// with no users yet it returns 0.
		if (users != null) {
			if (totalCount > users.size()) {// more to load
				return users.size() + 1; // extra row that triggers loading
			} else {
				return users.size();
			}
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the User, not the FriendItem; the load-more row gets null.
		if (position >= 0 && position < users.size()) {
			return users.get(position);
		} else {
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String TAG = "FriendAdapter.getView: " + position;
		
		// item
		FriendView itemView = (FriendView) inflater.inflate(
				R.layout.frienditem, null);
		itemView.setClickListener(clickListener); // click listener
		itemView.setPosition(position); // position of the item
		// findViews wires the buttons and must come before bind, which writes to them; every call
		// inflates a fresh view and does not reuse convertView.
		itemView.findViews();
		if (position < users.size()) { // normal data
			itemView.bind(getItemAt(position));
		} else { // search for more
			// The load-more row binds no user and calls onLoadMore every time it is built, so
			// moreListener must be set whenever totalCount is larger than the loaded count.
			moreListener.onLoadMore();
		}
		return itemView;
	}
}
