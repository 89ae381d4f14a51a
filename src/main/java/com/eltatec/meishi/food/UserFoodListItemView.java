package com.eltatec.meishi.food;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

/**
 * Custom View for {@link Food} Object in a list.
 */
public class UserFoodListItemView extends LinearLayout implements
		OnClickListener, ImageLoadable {

	private ImageView foodImage;
	private TextView foodName;
	private TextView restName;
	
	private Food food;
	private FoodPictureHolder itemData;

	private boolean loaded;

	private int position = -1;
	private FoodViewClickListener clickListener = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public UserFoodListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loaded = false;
	}

	/**
	 * Initialize views
	 */
	public final void initViews() {
		foodImage = (ImageView) this.findViewById(R.id.foodimage);
		foodName = (TextView) this.findViewById(R.id.foodname);
		restName = (TextView) this.findViewById(R.id.restname);
		this.setOnClickListener(this);
	}

	/**
	 * Set position of this viewObject in list
	 * 
	 * @param position
	 */
	public final void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * Set FoodItem Object for this view and update views.
	 * 
	 * @param foodItemData
	 */
	public final void setItemData(final FoodPictureHolder foodItemData) {

		if (foodItemData == null) {
			this.food = null;
			this.itemData = null;
		} else {
			this.food = foodItemData.getFood();
			this.itemData = foodItemData;
		}

		if (food != null && itemData != null) {
			foodName.setText(food.getName());
			restName.setText(food.getRestName());
		}
	}

	/**
	 * Set click listener
	 * 
	 * @param listener
	 *            FoodViewClickListener
	 */
	public final void setClickListener(
			final FoodViewClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Return true if the picture url of the given category belongs to this view
	 */
	@Override
	public final boolean matchesPicture(final String url, final int cat) {
		if (food == null) {
			return false;
		}

		return cat == CacheConfig.getInstance().getQuality()
				&& url.equals(food.getPicture());
	}

	@Override
	public final int getPosition() {
		return position;
	}

	@Override
	public void onClick(final View v) {
		if (clickListener != null) {
			clickListener.onFoodClick(v, food);
		}
	}

	@Override
	public final void loadImage() {
		loaded = true;
		if (itemData != null) {
			itemData.loadBitmap();

			Bitmap foodBmp = itemData.getBitmap();
			if (foodBmp != null) {
				foodImage.setImageBitmap(foodBmp);
			}
		}
	}

	@Override
	public final boolean isImageLoaded() {
		return loaded;
	}


}
