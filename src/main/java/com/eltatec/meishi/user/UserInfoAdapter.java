/*
 * Feeds a user profile list. Row 0 is a header view for the user, and the following rows show that
 * user's foods in the order they were added. One extra trailing row appears while the server total
 * exceeds the foods loaded so far. Foods are kept in two parallel lists: the Food objects, and
 * FoodPictureHolder wrappers that own their bitmaps. Rendering the trailing row calls the
 * load-more listener, so callers append pages with addFoods and report the total with setTotal.
 */
package com.eltatec.meishi.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.food.FoodPictureHolder;
import com.eltatec.meishi.food.FoodViewClickListener;
import com.eltatec.meishi.food.UserFoodListItemView;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoAdapter extends BaseAdapter implements ImageCacheable {

    private LayoutInflater    inflater;
    private LoadMoreListener  listener;
    private FoodViewClickListener foodListener;
    /**
     * Count the server reports for this user's foods; compared with foods.size() to decide whether
     * the load-more row exists.
     */
    private int               total; 
    private User              user;
    private UserInfoHolder    infoHolder;
    private List              foods;
    private List              items;

    public UserInfoAdapter(Context context) {
        total = 0;
        inflater = LayoutInflater.from(context);
        foods = new ArrayList();
        items = new ArrayList();
    }

    /**
     * Row numbers are shifted by the header, so row 1 maps to items[0]; row 0 and rows past the
     * last food give null.
     */
    private FoodPictureHolder getItemHolder(int i) {
        if (i <= 0 || i > items.size()) {
            return null;
        } else {
            return (FoodPictureHolder) items.get(i - 1);
        }
    }

    public final void setTotal(int i) {
        total = i;
    }

    public final void setUser(User userinfo) {
        // A null user is ignored, keeping any earlier user and header holder.
        if (userinfo != null) {
            user = userinfo;
            infoHolder = new UserInfoHolder(user);
        }
    }

    public final void setFoodListener(FoodViewClickListener foodviewclicklistener) {
        foodListener = foodviewclicklistener;
    }

    public final void setListener(LoadMoreListener loadmorelistener) {
        listener = loadmorelistener;
    }

    public final void addFoods(List list) {
        // Each food gets a new holder at the same index in items, so foods and items always have
        // the same size.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                foods.add((Food) list.get(i));
                items.add(new FoodPictureHolder((Food) list.get(i)));
            }

        }
    }

    public final boolean hasMore() {
        return total > foods.size();
    }

    public final void clear() {
        // Bitmaps are released first, because the holders can no longer be reached once items is
        // cleared.
        clearAllImages();
        foods.clear();
        items.clear();
        // With total at 0 and no foods, getCount drops to just the header row, or to 0 if no user
        // was ever set.
        total = 0;
    }

    @Override
    public final void clearImageCache(int i) {
        (new StringBuilder("UserInfoAdapter.clearImageCache: "))
            .append(i)
            .toString();
        FoodPictureHolder foodpictureholder = getItemHolder(i);
        if (foodpictureholder != null) {
            foodpictureholder.releaseBitmap();
        }
    }

    @Override
    public final void clearAllImages() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                FoodPictureHolder foodpictureholder = (FoodPictureHolder) items.get(i);
                if (foodpictureholder != null) {
                    foodpictureholder.releaseBitmap();
                }
            }

        }
    }

    @Override
    public final int getCount() {
        if (user == null) {
            return 0;
        }
        // Example: total 25 with 10 foods loaded gives 12 rows (the header, ten foods and the
        // load-more row at position 11); with all 25 loaded it gives 26.
        if (total > foods.size()) {
            return 2 + foods.size();
        } else {
            return 1 + foods.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        if (i < 0 || i >= foods.size()) {
            return null;
        } else {
            return foods.get(i);
        }
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        (new StringBuilder("UserInfoAdapter.getView: ")).append(i).toString();
        Object obj;
        // A fresh view is inflated on every call and the recycled view argument is ignored.
        // initViews must come before setUserInfo and refreshInfo, because those write to the child
        // views it looks up.
        if (i == 0) {
            UserInfoTopView userinfotopview = (UserInfoTopView) inflater.inflate(R.layout.userinfotop, null);
            obj = userinfotopview;
            userinfotopview.setPosition(i);
            userinfotopview.initViews();
            userinfotopview.setUserInfo(infoHolder);
            userinfotopview.refreshInfo();
        } else {
        	UserFoodListItemView userfoodlistitemview = (UserFoodListItemView) inflater.inflate(R.layout.fooditem, null);
        	obj = userfoodlistitemview;
        	userfoodlistitemview.setClickListener(foodListener);
            userfoodlistitemview.setPosition(i);
            userfoodlistitemview.initViews();
            if (i < 1 + foods.size()) {
                userfoodlistitemview.setItemData(getItemHolder(i));
            } else {
                // Reached only for the trailing row, so a listener must be set before the list can
                // show more than the loaded foods.
                listener.onLoadMore();
            }
        }
        return ((View) (obj));
    }

}
