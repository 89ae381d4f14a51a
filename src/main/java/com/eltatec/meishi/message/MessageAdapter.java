/*
 * Feeds a list view with message rows, keeping the Message list and a parallel list of MessageItem
 * wrappers, which hold avatars, aligned by index. When totalCount exceeds the loaded messages, one
 * extra trailing row is reported, and building that row calls the load-more callback. Avatar
 * bitmaps are released per row through clearImageCache, or all at once when the list is replaced.
 */
package com.eltatec.meishi.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Message;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public final class MessageAdapter extends BaseAdapter implements
		ImageCacheable {

	private LayoutInflater inflater;
	private List messages;
	private List items;
	private OnOperationListener operationListener;
	private int totalCount = 0;
	private LoadMoreListener loadMoreCallback;

	public MessageAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

	private MessageItem getItemAt(int i) {
		return i >= 0 && i < items.size() ? (MessageItem) items.get(i) : null;
	}

	private void appendItems(List messages) {
		if (items == null) {
			items = new ArrayList();
		}
		for (int i = 0; i < messages.size(); i++) {
			items.add(new MessageItem((Message) messages.get(i)));
		}
	}

	public final void setTotalCount(int count) {
		totalCount = count;
	}

	public final void setOperationListener(OnOperationListener listener) {
		operationListener = listener;
	}

	public final void setLoadMoreCallback(LoadMoreListener callback) {
		loadMoreCallback = callback;
	}

	/**
	 * Releases the old items' bitmaps before dropping them; a null list leaves both lists null and
	 * the count at 0.
	 */
	public final void setMessages(List messages) {
		clearAllImages();
		this.messages = messages;
		if (this.messages == null) {
			items = null;
		} else {
			items = new ArrayList();
			for (int i = 0; i < this.messages.size(); i++) {
				items.add(new MessageItem((Message) this.messages.get(i)));
			}
		}
	}

	/**
	 * Requires messages to be set; e.g. totalCount 25 with 20 loaded gives true.
	 */
	public final boolean hasMore() {
		return totalCount > messages.size();
	}

	public final List getMessages() {
		return messages;
	}

	@Override
	public final void clearImageCache(int pos) {
		String logMessage = "MessageAdapter.clearImageCache: " + pos;
		MessageItem item = getItemAt(pos);
		if (item != null) {
			item.releaseAvatar();
		}
	}

	/**
	 * Appends to messages and items in the same order, so index i still matches in both lists; a
	 * null batch is ignored.
	 */
	public final void addMessages(List messages) {
		if (messages != null) {
			if (this.messages == null) {
				this.messages = new ArrayList();
			}
			for (int i = 0; i < messages.size(); i++) {
				this.messages.add((Message) messages.get(i));
			}
			appendItems(messages);
		}
	}

	@Override
	public final void clearAllImages() {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				MessageItem item = (MessageItem) items.get(i);
				if (item != null) {
					item.releaseAvatar();
				}
			}
		}
	}

	@Override
	public final int getCount() {
		if (messages == null) {
			return 0;
		} else if (totalCount > messages.size()) {
			return messages.size() + 1;
		} else {
			return messages.size();
		}
	}

	@Override
	public final Object getItem(int pos) {
		// The footer position lies past the end of messages, so it yields null.
		return pos >= 0 && pos < messages.size() ? (Message) messages.get(pos)
				: null;
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String logMessage = "MessageAdapter.getView: " + position;
		MessageView view = (MessageView) inflater.inflate(R.layout.messageitem, null);
		view.setListener(operationListener);
		view.setPosition(position);
		view.initViews();
		// Positions past the loaded messages are the footer: the view stays unbound and building
		// it triggers onLoadMore.
		if (position < messages.size()) {
			view.bind(getItemAt(position));
		} else {
			loadMoreCallback.onLoadMore();
		}

		return view;
	}

}
