/*
 * Feeds a list with one food's detail page. Row 0 is a header built from the Food and its
 * FoodDetailImages, and the rows after it are comments. When the server's total exceeds the loaded
 * comments, one extra row follows them, and drawing that row requests the next page. The comments
 * list and the commentItems list grow together, so that row p maps to index p - 1 in both. The
 * ImageCacheable methods free the header bitmaps or a comment's avatar by row. setFood must run
 * with a non-null food before setFans, because the image holder is created there.
 */
package com.eltatec.meishi.food;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FoodDetailAdapter extends BaseAdapter implements ImageCacheable
{
	private Context context = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	// 滚动监听
	private LoadMoreListener loadMoreListener = null;
	// 评价监听
	private CommentListener commentListener = null;
	// 关注菜肴提供者监听
	private ProviderFollowListener followListener = null;
	// 菜肴详情显示项
	private Food food = null;
	/**
	 * Bitmap holder for the header row. It is created only by setFood and is shared with the
	 * FoodImageAdapter built for each header view.
	 */
	private FoodDetailImages images = null;
	// 评论列表显示项
	private List comments = null;
	/**
	 * CommentItem wrappers parallel to comments, in the same order, so that avatar bitmaps can be
	 * released per row.
	 */
	private List commentItems = null;
	// 记录总数
	private int totalCount = 0;

	/**
	 * The context is kept to build the fans image adapter, and the activity is handed to each
	 * header view.
	 */
	public FoodDetailAdapter(Context context, Activity activity)
	{
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Wraps each new Comment in a CommentItem and appends it, creating the list on first use so
	 * that its order keeps matching comments.
	 */
	private void addCommentItems(List objs)
	{
		if (this.commentItems == null)
		{
			this.commentItems = new ArrayList();
		}
		for (int i = 0; i < objs.size(); i++)
		{
			Comment comment = (Comment) objs.get(i);
			CommentItem commentItem = new CommentItem(comment);
			this.commentItems.add(commentItem);
		}
	}
	
	/**
	 * Converts an adapter row to a comment item by skipping the header. For example, with 3 items,
	 * rows 1 to 3 give indexes 0 to 2, while row 0, row 4 or a null list give null.
	 */
	private CommentItem getCommentItem(int position)
	{
		if (this.commentItems != null && position > 0 && position < this.commentItems.size() + 1)
		{
			return (CommentItem) this.commentItems.get(position - 1);
		}
		else
		{
			return null;
		}
	}

	public final void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	/**
	 * A null food is ignored and the previous one is kept. Each non-null call builds a new image
	 * holder whose users start out null, so fans must be set again after it.
	 */
	public final void setFood(Food food)
	{
		if (food != null)
		{
			this.food = food;
			this.images = new FoodDetailImages(food);
		}
	}

	public final void setFans(List users)
	{
		this.images.setUsers(users);
	}

	public final void setFollowListener(ProviderFollowListener listener)
	{
		this.followListener = listener;
	}
	
	public final void setCommentListener(CommentListener listener)
	{
		this.commentListener = listener;
	}

	public final void setLoadMoreListener(LoadMoreListener listener)
	{
		this.loadMoreListener = listener;
	}

	/**
	 * Appends to comments and, through addCommentItems, to commentItems, keeping the two aligned.
	 * A null list is ignored and duplicates are not filtered.
	 */
	public final void addComments(List objs)
	{
		if (objs != null)
		{
			if (comments == null)
			{
				this.comments = new ArrayList();
			}
			for (int i = 0; i < objs.size(); i++)
			{
				Comment comment = (Comment) objs.get(i);
				this.comments.add(comment);
			}
			addCommentItems(objs);
		}
	}

	/**
	 * Compares the server total with the loaded count; for example, a total of 25 with 20 loaded
	 * gives true. It expects addComments to have run at least once, so that comments exists.
	 */
	public final boolean hasMoreComments()
	{
		return (this.totalCount > this.comments.size());
	}

	/**
	 * Drops both comment lists, so that getCount falls back to the header row only until comments
	 * are added again.
	 */
	public final void resetComments()
	{
		this.comments = null;
		if (this.comments == null)
		{
			this.commentItems = null;
		}
		else
		{
			this.commentItems = new ArrayList();
			for (int i = 0; i < this.comments.size(); i++)
			{
				Comment comment = (Comment) this.comments.get(i);
				CommentItem commentItem = new CommentItem(comment);
				this.commentItems.add(commentItem);
			}
		}
	}

	@Override
	public final void clearImageCache(int position)
	{
		String msg = "FoodInfoAdapter.clearImageCache: " + position;
		// Row 0 releases all header bitmaps. Any other row recycles that comment's avatar, and
		// rows with no matching item do nothing.
		if (position == 0)
		{
			if (this.images != null)
			{
				this.images.releaseImages();
			}
		}
		else
		{
			CommentItem commentItem = getCommentItem(position);
			if (commentItem != null)
			{
				commentItem.recycleAvatar();
			}
		}
	}

	@Override
	public final void clearAllImages()
	{
		if (this.images != null)
		{
			this.images.releaseImages();
		}
		if (this.commentItems != null && !this.commentItems.isEmpty())
		{
			for (Iterator iter = this.commentItems.iterator(); iter.hasNext();)
			{
				CommentItem commentItem = (CommentItem) iter.next();
				if (commentItem != null)
				{
					commentItem.recycleAvatar();
				}
			}
		}
	}

	/**
	 * Counts the header, the loaded comments and, if more exist on the server, one load-more row.
	 * For example, with 10 comments loaded out of 15 it returns 12; with 10 out of 10 it returns
	 * 11. It returns 0 before a food is set.
	 */
	@Override
	public final int getCount()
	{
		if (this.food == null)
		{
			return 0;
		}
		else if (comments == null)
		{
			return 1;
		}
		else if (this.totalCount > comments.size())
		{
			return comments.size() + 2;
		}
		else
		{
			return comments.size() + 1;
		}
	}

	/**
	 * Returns the Food for the header, a Comment for a comment row, and null for the load-more row
	 * or when nothing is loaded.
	 */
	@Override
	public final Object getItem(int position)
	{
		if (this.food == null)
		{
			return null;
		}
		else if (position == 0)
		{
			return this.food;
		}
		else if (comments == null)
		{
			return null;
		}
		else if (position > 0 && position < comments.size() + 1)
		{
			return comments.get(position - 1);
		}
		else
		{
			return null;
		}
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	/**
	 * Inflates a new view on every call and ignores convertView, so each row is built fresh from
	 * the current state.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout vwItem = null;

		String msg = "FoodInfoAdapter.getView: " + position;
		if (position == 0)
		{
			FoodDetailView fdView = (FoodDetailView) this.inflater.inflate(R.layout.fooddetail, null);
			vwItem = fdView;
			fdView.setActivity(activity);
			fdView.setPosition(position);
			fdView.setItemClickListener(this.commentListener);
			fdView.setFollowListener(this.followListener);
			fdView.initFansViews();
			FoodImageAdapter imageAdpt = new FoodImageAdapter(this.context);
			imageAdpt.setImages(this.images);
			// The fans adapter is attached only when the holder has at least one user.
			if (imageAdpt.getCount() > 0)
			{
				fdView.setFansAdapter(imageAdpt);
			}
			fdView.setFood(this.images);
		}
		else if (position == this.totalCount + 1)
		{
			LinearLayout bottomView = (LinearLayout) this.inflater.inflate(R.layout.commentbottom, null);
			vwItem = bottomView;
		}
		else
		{
			FoodCommentView commentItemView = (FoodCommentView) this.inflater.inflate(R.layout.foodcommentitem, null);
			vwItem = commentItemView;
			commentItemView.setPosition(position);
			commentItemView.setReplyListener(this.commentListener);
			commentItemView.initViews();
			// Rows past the loaded comments are the load-more row. Drawing that row calls
			// onLoadMore, so the next page is fetched when it comes into view, and
			// loadMoreListener must be set whenever more comments remain.
			if (position < comments.size() + 1)
			{
				commentItemView.setCommentItem(getCommentItem(position));
			}
			else
			{
				this.loadMoreListener.onLoadMore();
			}
		}

		return vwItem;
	}
}
