/*
 * Shows the full detail of one food: the provider's avatar and fan, follow and post counts, the
 * main picture, description, praise heart, price, tag, restaurant contact lines and a grid of
 * fans' avatars. After inflation, initFansViews binds the child views and click listeners;
 * setActivity, setFood, setFansAdapter and the listener setters then configure it. onClick routes
 * each tapped child by id to a praise task, the restaurant screen, the dialer, a user page, a
 * friend list, the provider's food list or the follow listener. The praise task reports back
 * through onPraiseStateChanged, and the ImageLoadable methods let image loading match URLs and
 * fill the main and provider pictures.
 */
package com.eltatec.meishi.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltatec.meishi.FoodListUI;
import com.eltatec.meishi.FriendTabUI;
import com.eltatec.meishi.R;
import com.eltatec.meishi.RestaurantUI;
import com.eltatec.meishi.UserInfoUI;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

/**
 * Custom View for {@link Food} details
 * 
 */
public class FoodDetailView extends LinearLayout implements OnClickListener,
		OnItemClickListener, PraiseCallback, ImageLoadable {

	private ImageView providerImage;
	private ImageView mainImage;
	private TextView providerName;
	private TextView descriptionView;
	private LinearLayout praisedLayout;
	private TextView praisedText;
	private TextView priceText;
	private TextView tagText;
	// showing fans of provider
	private TextView fansLabel;
	private TextView followsLabel;
	private TextView postNumLabel;
	private TextView fansNumText;
	private TextView followsNumText;
	private TextView postNumText;

	// avatars of the provider's fans
	private GridView gridFansAvatars;

	private TextView restNameText;
	private TextView restPhoneText;
	private TextView restAddressText;
	private LinearLayout restDetailsLayout;
	private ImageView phoneImage;

	private Button followButton;
	private Food food;
	/**
	 * Holds the food and its bitmaps; setFood derives food from it, so the two are null together.
	 */
	private FoodDetailImages foodImages;
	private ProviderFollowListener followListener;

	private int position = -1;
	private boolean loaded = false;

	/**
	 * Used as the context for PraiseTask, the phone dialog and the direct call intent, so
	 * setActivity must be called before those clicks.
	 */
	Activity activity;
	/**
	 * Receives every praise result from onPraiseStateChanged.
	 */
	private CommentListener itemClickListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public FoodDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Return true if the picture url of the given category belongs to this view
	 */
	@Override
	public final boolean matchesPicture(final String url, final int cat) {
		// With no food bound, no URL matches.
		if (food == null) {
			return false;
		}
		boolean rst = false;
		// The main picture matches only in the bitmap-size category; the provider and fan avatars
		// match only in the quality category. If both configured values are equal, the first
		// branch wins and only the main picture is checked.
		if (cat == CacheConfig.getInstance().getBitmapSize()) {
			rst = url.equals(food.getPicture());
		} else if (cat == CacheConfig.getInstance().getQuality()) {
			rst = url.equals(food.getProviderPicture());
			// 粉丝头像
			for (int i = 0; !rst && foodImages.getUsers() != null && i < foodImages.getUsers().size(); i++) {
				// Elements of the user list are cast to User.
				rst = url.equals(((User) foodImages.getUsers().get(i)).getPicture());
			}
		}

		return rst;
	}

	@Override
	public final int getPosition() {
		return position;
	}

	public final void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * Initialize views
	 */
	public final void initFansViews() {

		// Both the label and the number of each count get this listener, and onClick sends each
		// pair to the same target.
		fansLabel = (TextView) findViewById(R.id.lblfans);
		fansLabel.setOnClickListener(this);
		fansNumText = (TextView) findViewById(R.id.privoderfans);
		fansNumText.setOnClickListener(this);
		followsLabel = (TextView) findViewById(R.id.lblfollows);
		followsLabel.setOnClickListener(this);
		followsNumText = (TextView) findViewById(R.id.privoderfollows);
		followsNumText.setOnClickListener(this);
		postNumLabel = (TextView) findViewById(R.id.lblpostnum);
		postNumLabel.setOnClickListener(this);
		postNumText = (TextView) findViewById(R.id.privoderfoodpost);
		postNumText.setOnClickListener(this);

		providerImage = (ImageView) findViewById(R.id.imgProvider);
		providerImage.setOnClickListener(this);
		mainImage = (ImageView) findViewById(R.id.imgMain);
		providerName = (TextView) findViewById(R.id.txtProviderName);
		descriptionView = (TextView) findViewById(R.id.description);
		praisedLayout = (LinearLayout) findViewById(R.id.layoutPraised);
		praisedLayout.setOnClickListener(this);
		praisedText = (TextView) findViewById(R.id.txtPraised);
		priceText = (TextView) findViewById(R.id.txtPrice);
		gridFansAvatars = (GridView) findViewById(R.id.gridFansAvatar);
		// Taps on a fan avatar go to onItemClick.
		gridFansAvatars.setOnItemClickListener(this);
		tagText = (TextView) findViewById(R.id.txtTag);
		restNameText = (TextView) findViewById(R.id.txtRestName);
		restPhoneText = (TextView) findViewById(R.id.txtRestTel);
		restAddressText = (TextView) findViewById(R.id.txtRestAddress);
		restDetailsLayout = (LinearLayout) findViewById(R.id.layoutToRestDetails);
		restDetailsLayout.setOnClickListener(this);

		phoneImage = (ImageView) findViewById(R.id.telimg);
		phoneImage.setOnClickListener(this);
		followButton = (Button) findViewById(R.id.followuser);
		followButton.setOnClickListener(this);
	}

	/**
	 * Open friend list UI.
	 * 
	 * @param type
	 *            1 for the fans list, 0 for the follows list.
	 */
	private void openFriendList(int type) {
		// The type goes straight to FriendTabUI; callers pass 1 for fans and 0 for follows.
		Intent intent = FriendTabUI.createIntent(getContext(), type,
				food.getProviderUsername());
		getContext().startActivity(intent);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.layoutPraised: {
			// The task is given the activity and the food, and reports back to this view through
			// PraiseCallback.
			final PraiseTask praiseTask = new PraiseTask(activity, food);
			praiseTask.setListener(this);
			praiseTask.execute();
			break;
		}
		case R.id.layoutToRestDetails: {
			Bundle data = new Bundle();
			// Copies the restaurant fields carried on the food into a new Restaurant for
			// RestaurantUI.
			Restaurant restaurant = new Restaurant();
			restaurant.setId(food.getRestId());
			restaurant.setName(food.getRestName());
			restaurant.setBd(food.getRestBd());
			restaurant.setPhone(food.getRestPhone());
			restaurant.setAddress(food.getRestAddress());
			restaurant.setRoute(food.getRestRoute());
			restaurant.setFanNum(food.getRestFanNum());
			restaurant.setPraise(food.getRestPraised());
			restaurant.setLat(food.getRestLat());
			restaurant.setLng(food.getRestLng());
			
			Intent intent = RestaurantUI.newIntent(getContext(), restaurant);
			intent.putExtras(data);
			getContext().startActivity(intent);
			break;
		}
		case R.id.telimg: {
			// Empty phone text makes the tap do nothing.
			if (restPhoneText.getText().length() > 0) {

				String phoneNumberString = restPhoneText.getText().toString();
				// Comma-separated text holds several numbers; for example, "123,456" becomes a
				// two-entry list, and FoodDetailCallListener handles the chosen number.
				if (phoneNumberString.contains(",")) {
					// display phone list
					ContextThemeWrapper ctw = new ContextThemeWrapper(activity,
							android.R.style.Theme_Light);
					final String[] phoneNumber = restPhoneText.getText()
							.toString().split(",");
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ctw, android.R.layout.simple_list_item_1,
							phoneNumber);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
					builder.setTitle(R.string.select_tel_dialog);
					// Passing -1 leaves no entry pre-checked.
					builder.setSingleChoiceItems(adapter, -1,
							new FoodDetailCallListener(this, phoneNumber));
					builder.setNegativeButton(R.string.go_back,
							new FoodDetailGoBackListener(this));
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					// only have one number
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phoneNumberString));
					activity.startActivity(intent);
				}
			}
			break;
		}
		case R.id.imgProvider: {
			Intent userInfo = UserInfoUI.intentForUsername(getContext(), food
					.getProviderUsername());
			getContext().startActivity(userInfo);
			break;
		}
		case R.id.privoderfans:
		case R.id.lblfans: {
			// open fan list
			openFriendList(1);
			break;
		}
		case R.id.privoderfollows:
		case R.id.lblfollows: {
			// open follow list
			openFriendList(0);
			break;
		}
		case R.id.privoderfoodpost:
		case R.id.lblpostnum: {

			// Opens FoodListUI for the provider's posts, passing the provider's username and a
			// "do" value of 2 as extras.
			Intent intent = new Intent(getContext(), FoodListUI.class);
			Bundle data = new Bundle();
			data.putString("target_username", food.getProviderUsername());
			data.putInt("do", 2);
			intent.putExtras(data);
			getContext().startActivity(intent);
			break;
		}
		case R.id.followuser: {
			// Without a follow listener, the button does nothing.
			if (followListener != null) {
				food.getProviderUsername();
				followListener.followProvider();
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Set FoodImages for this view
	 * 
	 * @param foodImages
	 */
	public final void setFood(final FoodDetailImages foodImages) {
		// A null argument clears both fields, and then none of the texts below are touched.
		if (foodImages == null) {
			food = null;
			this.foodImages = null;
		} else {
			food = foodImages.getFood();
			this.foodImages = foodImages;
		}

		if (food != null) {

			// set fansview data
			if (food.getPrivoderFansNum() != null) {
				fansNumText.setText(food.getPrivoderFansNum());
			}
			if (food.getPrivoderFollowsNum() != null) {
				followsNumText.setText(food.getPrivoderFollowsNum());
			}
			if (food.getPrivoderFoodPostNum() != null) {
				postNumText.setText(food.getPrivoderFoodPostNum());
			}

			providerName.setText(food.getProviderUsername());
			// A null or empty description hides the view rather than showing a blank line.
			if (TextUtils.isEmpty(food.getDescription())) {
				descriptionView.setVisibility(View.GONE);
			} else {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(food.getDescription());
			}
			
			praisedText.setText(food.getPraised());
			// A null price or "0" shows the no-price string instead of a number.
			if (food.getPrice() == null || food.getPrice().equals("0")) {
				priceText.setText(getContext().getString(R.string.noprice));
			} else {
				priceText.setText(food.getPrice());
			}
			tagText.setText(food.getTag());
			restNameText.setText(food.getRestName());
			restPhoneText.setText(food.getRestPhone());
			restAddressText.setText(food.getRestAddress());
			// praised
			if (food.isPraised()) {
				praisedLayout.setBackgroundResource(R.drawable.red_heart);
				praisedLayout.setClickable(false);
			} else {
				praisedLayout.setBackgroundResource(R.drawable.gray_heart);
			}
		}
	}
	
	/**
	 * Set follow button listener
	 * @param listener
	 */
	public final void setFollowListener(final ProviderFollowListener listener) {
		followListener = listener;
	}
	
	/**
	 * Set comment item click listener
	 * @param listener
	 */
	public final void setItemClickListener(final CommentListener listener) {
		itemClickListener = listener;
	}

	
	/**
	 * Set activity for this view
	 * @param acv
	 */
	public final void setActivity(final Activity acv) {
		activity = acv;
	}
	
	/**
	 * Set adapter for provider's fans
	 * @param adapter
	 */
	public final void setFansAdapter(final ListAdapter adapter) {
		// A null adapter leaves the grid's visibility and contents unchanged.
		if (adapter != null) {
			gridFansAvatars.setVisibility(View.VISIBLE);
			gridFansAvatars.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent,
			final View view, final int pos, final long id) {
		// The adapter's items are cast to User, and that user's page is opened.
		User user = (User) ((Adapter)parent.getAdapter()).getItem(pos);

		// open user info page
		Intent intent = UserInfoUI.intentForUsername(getContext(), user.getUsername());
		getContext().startActivity(intent);

	}

	@Override
	public final void onPraiseStateChanged(final int result) {
		// Result 4 sets the red heart and refreshes the count from the food, result 5 sets only
		// the red heart, and any other value leaves the view alone; every result is then forwarded
		// to itemClickListener.
		if (result == 4) {
			praisedLayout.setBackgroundResource(R.drawable.red_heart);
			praisedText.setText(food.getPraised());
		} else if (result == 5) {
			praisedLayout.setBackgroundResource(R.drawable.red_heart);
		}
		this.itemClickListener.onCommentSelected(result);
	}

	@Override
	public final void onPraiseDone() {
		// do nothing here
	}

	/**
	 * Load all images in pictures
	 */
	@Override
	public final void loadImage() {
		// Marked loaded even when no images are bound.
		loaded = true;
		if (foodImages != null) {
			// load image to this view
			foodImages.loadImages();
			// A null bitmap leaves whatever image the view already shows.
			Bitmap mainBitmap = foodImages.getBitmap();
			if (mainBitmap != null) {
				mainImage.setImageBitmap(mainBitmap);
			}
			Bitmap providerBmp = foodImages.getProviderBitmap();
			if (providerBmp != null) {
				providerImage.setImageBitmap(providerBmp);
			}
		}
	}

	@Override
	public final boolean isImageLoaded() {
		return loaded;
	}

}
