/*
 * Shows a compact food card: setFoodItem fills the name, price, praise heart, restaurant name,
 * provider name and description, and loadImage fills the food picture and the provider avatar.
 * Taps on the heart start a SimpleFoodPraiseTask, taps on the provider open the user's own tab or
 * another user's page, and other handled taps open FoodInfoUI. showNetUnusedDialog offers give-up
 * and try-again choices through listener classes. The package-private fields are reachable from
 * those helper classes in this package.
 */
package com.eltatec.meishi.food;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.FoodInfoUI;
import com.eltatec.meishi.MeiShiUI;
import com.eltatec.meishi.R;
import com.eltatec.meishi.UserInfoUI;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

/**
 * Custom view for food in format of {@link FoodImages}
 */
public class SimpleFoodView extends LinearLayout implements OnClickListener,
		ImageLoadable {
	private ImageView foodImage;
	/**
	 * Package-private, like the fields below that have no modifier, so same-package classes can
	 * reach them.
	 */
	LinearLayout praisedLayout;
	TextView praisedText;
	private TextView foodNameText;
	private TextView foodPriceText;
	private TextView bdAndRestText;
	private TextView descriptionText;
	private TextView distanceText;
	private ImageView providerImage;
	private TextView providerNameText;
	private FoodImages foodItem;
	private boolean loaded;
	Food food;
	/**
	 * Stored by setPraisedListener.
	 */
	PraiseItemListener praisedListener;

	private int position = -1;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SimpleFoodView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// No image has been loaded until loadImage runs.
		loaded = false;
	}

	/**
	 * Show a dialog telling that the network is unavailable, offering to give
	 * up or to retry praising.
	 * 
	 * @param view
	 */
	static void showNetUnusedDialog(SimpleFoodView view) {
		// Static and takes the view, so the dialog uses that view's context and both button
		// listeners get the view.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(view.getContext().getString(R.string.warning));
		builder.setMessage(view.getContext().getString(R.string.netunused));
		builder.setPositiveButton(view.getContext().getString(R.string.giveup),
				new SimpleFoodGiveUpListener(view));
		builder.setNegativeButton(view.getContext().getString(R.string.tryagain),
				new SimpleFoodTryAgainListener(view));
		builder.create();
		builder.show();
	}

	/**
	 * Initialize views
	 */
	public final void initViews() {
		foodImage = (ImageView) findViewById(R.id.imgFood);
		// The food image, heart and provider image send their taps to onClick.
		foodImage.setOnClickListener(this);
		praisedLayout = (LinearLayout) findViewById(R.id.layoutPraised);
		praisedLayout.setOnClickListener(this);
		praisedText = (TextView) findViewById(R.id.txtPraised);
		foodNameText = (TextView) findViewById(R.id.txtFoodName);
		foodPriceText = (TextView) findViewById(R.id.txtFoodPrice);
		bdAndRestText = (TextView) findViewById(R.id.txtBdAndRest);
		providerImage = (ImageView) findViewById(R.id.imgProvider);
		providerImage.setOnClickListener(this);
		providerNameText = (TextView) findViewById(R.id.txtProviderName);
		descriptionText = (TextView) findViewById(R.id.txtDescription);
		distanceText = (TextView) findViewById(R.id.txtDistance);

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
	 * @param foodItem
	 */
	public final void setFoodItem(final FoodImages foodItem) {
		if (foodItem == null) {
			food = null;
			this.foodItem = null;
		} else {
			food = foodItem.getFood();
			this.foodItem = foodItem;
		}
		if (food != null && this.foodItem != null) {
			praisedText.setText(food.getPraised());
			foodNameText.setText(food.getName());
			descriptionText.setText(food.getDescription());
			String price = food.getPrice();
			// A null price or "0" leaves the price text as it was.
			if (price == null || price.equals("0")) {
				// do not show price
			} else {
				// For example, price "25" is shown as the rmb string followed by 25.
				foodPriceText.setText(getResources().getString(R.string.rmb)
						+ price);
			}
			// A praised food shows the red heart and stops taking taps; the gray branch leaves
			// clickability unchanged.
			if (food.isPraised()) {
				praisedLayout.setBackgroundResource(R.drawable.red_heart);
				praisedLayout.setClickable(false);
				
			} else {
				praisedLayout.setBackgroundResource(R.drawable.gray_heart);
			}
			bdAndRestText.setText(food.getRestName());
			providerNameText.setText(food.getProviderUsername());
			descriptionText.setText(food.getDescription());
		}
	}

	/**
	 * Set praise listener
	 * 
	 * @param simplePraisedItemListener
	 *            PraiseItemListener
	 */
	public final void setPraisedListener(
			final PraiseItemListener simplePraisedItemListener) {
		praisedListener = simplePraisedItemListener;
	}

	/**
	 * Return true if the picture url of the given category belongs to this view
	 */
	@Override
	public final boolean matchesPicture(final String url, final int cat) {
		if (food == null) {
			return false;
		}
		boolean rst = false;
		// The food picture matches in the bitmap-size category and the provider avatar in the
		// quality category.
		if (cat == CacheConfig.getInstance().getBitmapSize()) {
			rst = url.equals(food.getPicture());
		} else if (cat == CacheConfig.getInstance().getQuality()) {
			rst = url.equals(food.getProviderPicture());
		}

		return rst;
	}

	@Override
	public final int getPosition() {
		return position;
	}

	/**
	 * Set images for this view
	 */
	@Override
	public final void loadImage() {
		// Set before the null check, so it is true even without a bound item.
		loaded = true;
		if (foodItem != null) {
			// load image to this view
			foodItem.loadImages();

			Bitmap foodBmp = foodItem.getBitmap();
			if (foodBmp != null) {
				foodImage.setImageBitmap(foodBmp);
			}
			
			// A missing avatar falls back to the default picture.
			Bitmap avatarBitmap = foodItem.getProviderBitmap();
			if (avatarBitmap != null) {
				providerImage.setImageBitmap(avatarBitmap);
			} else {
				// set default image
				providerImage.setImageResource(R.drawable.boy);
			}
		}
	}

	@Override
	public final boolean isImageLoaded() {
		return loaded;
	}

	@Override
	public void onClick(final View v) {
		// Taps are ignored while no food is bound.
		if (food != null) {
			switch (v.getId()) {
			case R.id.layoutPraised: {
				// The task is given this view to work on.
				SimpleFoodPraiseTask praiseTask = new SimpleFoodPraiseTask(this);
				praiseTask.execute();
				break;
			}

			case R.id.imgProvider:
			case R.id.txtProviderName: {
				String username = food.getProviderUsername();
				// The current user's own food switches to the person tab instead of opening a user
				// page.
				if (CacheConfig.getInstance().getUsername().equals(username)) {
					MeiShiUI.switchToTab(getContext(), "persontab");
				} else {
					Intent intent = UserInfoUI
							.intentForUsername(getContext(), username);
					getContext().startActivity(intent);
				}
				break;
			}

			// The food image, and any other id that reaches here, opens FoodInfoUI for this food.
			default:
				// open food UI
				Intent intent = FoodInfoUI.createIntent(getContext(), food);
				getContext().startActivity(intent);
			}
		}
	}

}
