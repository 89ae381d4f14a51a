package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.food.CommentItem;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public final class CommentAdapter extends BaseAdapter implements ImageCacheable
{
    private LayoutInflater inflater = null;
    // 滚动到底时加载下一页
    private LoadMoreListener loadMoreListener = null;
    // 回复监听
    private CommentListener commentListener = null;
    private List<CommentItem> items = new ArrayList<CommentItem>();
    // 记录总数
    private int total = 0;

    public CommentAdapter(final Context context)
    {
        super();
        this.inflater = LayoutInflater.from(context);
    }

    public final void setLoadMoreListener(final LoadMoreListener listener)
    {
        this.loadMoreListener = listener;
    }

    public final void setCommentListener(final CommentListener listener)
    {
        this.commentListener = listener;
    }

    public final void setTotal(final int total)
    {
        this.total = total;
    }

    public final void addComments(final List comments)
    {
        for (int i = 0; i < comments.size(); i++)
        {
            this.items.add(new CommentItem((Comment) comments.get(i)));
        }
    }

    public final boolean hasMore()
    {
        return this.total > this.items.size();
    }

    public final void reset()
    {
        clearAllImages();
        this.items.clear();
        this.total = 0;
    }

    @Override
    public final void clearImageCache(final int position)
    {
        if (position >= 0 && position < this.items.size())
        {
            this.items.get(position).recycleAvatar();
        }
    }

    @Override
    public final void clearAllImages()
    {
        for (int i = 0; i < this.items.size(); i++)
        {
            this.items.get(i).recycleAvatar();
        }
    }

    @Override
    public final int getCount()
    {
        // 还有更多时多一行, 显示时加载下一页
        return hasMore() ? this.items.size() + 1 : this.items.size();
    }

    @Override
    public final Object getItem(final int position)
    {
        return position < this.items.size() ? this.items.get(position).getComment() : null;
    }

    @Override
    public final long getItemId(final int position)
    {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final RestCommentView view = (RestCommentView) this.inflater.inflate(R.layout.restcommentitem, null);
        view.setPosition(position);
        if (position < this.items.size())
        {
            view.bindViews();
            view.setReplyListener(this.commentListener);
            view.setCommentHolder(this.items.get(position));
        }
        else
        {
            this.loadMoreListener.onLoadMore();
        }
        return view;
    }
}
