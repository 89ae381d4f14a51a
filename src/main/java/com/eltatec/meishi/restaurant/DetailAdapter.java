package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.food.CommentItem;
import com.eltatec.meishi.food.FoodPictureHolder;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐厅详细列表: 餐厅信息一行, 食物各行, "更多食物"一行, 评论各行;
 * 还有更多评论时最后多一行, 显示时通知 FooterListener.onListEnd 加载下一页评论.
 */
public final class DetailAdapter extends BaseAdapter implements ImageCacheable
{
    private LayoutInflater inflater = null;
    private Restaurant restaurant = null;
    private FoodClickListener foodListener = null;
    // 更多食物; "更多食物"一行通过 FooterListener.onLoadMore 调用同一动作
    private LoadMoreListener loadMoreListener = null;
    private CommentListener commentListener = null;
    private FooterListener footerListener = null;
    private List<FoodPictureHolder> foods = new ArrayList<FoodPictureHolder>();
    private List<CommentItem> comments = new ArrayList<CommentItem>();
    private int foodTotal = 0;
    // 评论总数, 第一页取回前未知
    private int commentTotal = -1;
    // 已请求下一页评论, 等待结果
    private boolean complete = false;
    // 正在加载食物, 此时不显示"更多食物"
    private boolean foodLoading = false;

    public DetailAdapter(final Context context, final Restaurant restaurant)
    {
        super();
        this.inflater = LayoutInflater.from(context);
        this.restaurant = restaurant;
    }

    public final void setFoodListener(final FoodClickListener listener)
    {
        this.foodListener = listener;
    }

    public final void setLoadMoreListener(final LoadMoreListener listener)
    {
        this.loadMoreListener = listener;
    }

    public final void setCommentListener(final CommentListener listener)
    {
        this.commentListener = listener;
    }

    public final void setFooterListener(final FooterListener listener)
    {
        this.footerListener = listener;
    }

    public final void setFoodTotal(final int total)
    {
        this.foodTotal = total;
    }

    public final void setCommentTotal(final int total)
    {
        this.commentTotal = total;
    }

    public final void addItems(final List objs)
    {
        for (int i = 0; i < objs.size(); i++)
        {
            this.foods.add(new FoodPictureHolder((Food) objs.get(i)));
        }
        this.foodLoading = false;
    }

    public final void addComments(final List objs)
    {
        for (int i = 0; i < objs.size(); i++)
        {
            this.comments.add(new CommentItem((Comment) objs.get(i)));
        }
        this.complete = false;
    }

    public final boolean hasMoreFoods()
    {
        return this.foodTotal > this.foods.size();
    }

    public final boolean hasMoreComments()
    {
        return !this.complete && (this.commentTotal < 0 || this.commentTotal > this.comments.size());
    }

    public final void markComplete()
    {
        this.complete = true;
    }

    public final void startLoading()
    {
        this.foodLoading = true;
    }

    public final void clear()
    {
        clearAllImages();
        this.foods.clear();
        this.comments.clear();
        this.foodTotal = 0;
        this.commentTotal = -1;
        this.complete = false;
        this.foodLoading = false;
    }

    // 第一条评论的位置
    private int commentStart()
    {
        return this.foodLoading ? this.foods.size() + 1 : this.foods.size() + 2;
    }

    @Override
    public final void clearImageCache(final int position)
    {
        final Object holder = getHolder(position);
        if (holder instanceof FoodPictureHolder)
        {
            ((FoodPictureHolder) holder).releaseBitmap();
        }
        else if (holder instanceof CommentItem)
        {
            ((CommentItem) holder).recycleAvatar();
        }
    }

    @Override
    public final void clearAllImages()
    {
        for (int i = 0; i < this.foods.size(); i++)
        {
            this.foods.get(i).releaseBitmap();
        }
        for (int i = 0; i < this.comments.size(); i++)
        {
            this.comments.get(i).recycleAvatar();
        }
    }

    private Object getHolder(final int position)
    {
        if (position >= 1 && position <= this.foods.size())
        {
            return this.foods.get(position - 1);
        }
        final int index = position - commentStart();
        if (index >= 0 && index < this.comments.size())
        {
            return this.comments.get(index);
        }
        return null;
    }

    @Override
    public final int getCount()
    {
        final int count = commentStart() + this.comments.size();
        return hasMoreComments() ? count + 1 : count;
    }

    @Override
    public final Object getItem(final int position)
    {
        if (position == 0)
        {
            return this.restaurant;
        }
        final Object holder = getHolder(position);
        if (holder instanceof FoodPictureHolder)
        {
            return ((FoodPictureHolder) holder).getFood();
        }
        else if (holder instanceof CommentItem)
        {
            return ((CommentItem) holder).getComment();
        }
        return null;
    }

    @Override
    public final long getItemId(final int position)
    {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        if (position == 0)
        {
            final RestDetailInnerTopView topView = (RestDetailInnerTopView) this.inflater.inflate(R.layout.restdetailtop, null);
            topView.bindViews();
            topView.setPosition(position);
            topView.bindRestaurant(this.restaurant);
            return topView;
        }
        if (position <= this.foods.size())
        {
            final RestFoodListItemView foodView = (RestFoodListItemView) this.inflater.inflate(R.layout.restfooditem, null);
            foodView.bindViews();
            foodView.setPosition(position);
            foodView.setListener(this.foodListener);
            foodView.setFoodHolder(this.foods.get(position - 1));
            return foodView;
        }
        if (position < commentStart())
        {
            final RestDetailInnerBottomView bottomView = (RestDetailInnerBottomView) this.inflater.inflate(R.layout.restdetailbottom, null);
            bottomView.bindViews();
            bottomView.setListener(this.footerListener);
            return bottomView;
        }
        final RestCommentView commentView = (RestCommentView) this.inflater.inflate(R.layout.restcommentitem, null);
        commentView.setPosition(position);
        final int index = position - commentStart();
        if (index < this.comments.size())
        {
            commentView.bindViews();
            commentView.setReplyListener(this.commentListener);
            commentView.setCommentHolder(this.comments.get(index));
        }
        else
        {
            // 列表到底: 加载下一页评论
            this.footerListener.onListEnd();
        }
        return commentView;
    }
}
