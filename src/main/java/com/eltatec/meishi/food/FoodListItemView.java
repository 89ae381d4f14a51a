package com.eltatec.meishi.food;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

/**
 * View to be displayed in a {@link FoodListUI} object
 * 
 */
public class FoodListItemView extends LinearLayout implements OnClickListener,
		ImageLoadable {
	
	private ImageView foodImage;
	private TextView foodName;
	private TextView restName;
	private Button followButton;
	private Food food;
	private FoodListItem itemData;
	private int position = -1;
	private FoodItemClickListener clickListener = null;
	private boolean loaded = false;

	/**
	 * Constructor
	 */
	public FoodListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Initialize views
	 */
	public final void initViews() {
		foodImage = (ImageView) findViewById(R.id.foodlistimage);
		foodName = (TextView) findViewById(R.id.foodlistname);
		restName = (TextView) findViewById(R.id.foodlistrest);
		followButton = (Button) findViewById(R.id.btnFollow);
		followButton.setOnClickListener(this);
		setOnClickListener(this);
	}

	/**
	 * Set position of this view in list
	 * @param position
	 */
	public final void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * Set FoodListItem for this view to display this item
	 * @param foodListItem 
	 */
	public final void setItemData(final FoodListItem foodListItem) {
		if (foodListItem == null) {
			food = null;
			itemData = null;
		} else {
			food = foodListItem.getFood();
			itemData = foodListItem;
		}

		if (food != null && itemData != null) {
			foodName.setText(food.getName());
			restName.setText(food.getRestName());
		}
	}

	/**
	 * Set View click listener
	 * @param listener
	 */
	public final void setClickListener(final FoodItemClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Return true if this view matches picture url of a particular category
	 * @param url
	 * @param cat
	 * @return true if this view matches picture url
	 */
	@Override
	public final boolean matchesPicture(final String url,
			final int cat) {
		if (food == null) {
			return false;
		}

		return cat == CacheConfig.getInstance().getQuality()
				&& (url.equals(food.getPicture()) || url
						.equals(food.getProviderPicture()));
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
			itemData.loadImages();
			Bitmap tmpBitmap = itemData.getBitmap();
			if (tmpBitmap != null) {
				foodImage.setImageBitmap(tmpBitmap);
			}			
		}
	}

	@Override
	public final boolean isImageLoaded() {
		return loaded;
	}


}
